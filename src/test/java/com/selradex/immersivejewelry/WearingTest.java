/*
 * Exercises jewelry worn in the built-in slots against one shared host: equipping by use, by key
 * and by the inventory button; keeping and dropping on respawn; re-equip events on reload; one
 * effect per mechanism; the client profile; and wear up to breakage. start registers an effect
 * contributor that reads a JSON expression from the ring's wearing_test tag, so each effect test
 * can attach its effect to a ring without a data file. reset empties the inventory and every
 * built-in slot and restores health before each test. wear is the common way to give and equip a
 * ring.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.event.JewelryBrokenEvent;
import com.selradex.immersivejewelry.api.event.JewelryEquipEvent;
import com.selradex.immersivejewelry.api.integration.IJewelryEffectContributor.ContributedEffect;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.effect.ClientProfile;
import com.selradex.immersivejewelry.equipment.builtin.BuiltinSlots;
import com.selradex.immersivejewelry.equipment.builtin.JewelrySlotsMenu;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Jobs 24–26 with the built-in slots (Curios left out): equipping, the worn effects on their
 * events, the profile on the client, and wear. Besides the shipped trait's effect, a ring's effect
 * under test is added by another mod's effect contributor (the public API) from an expression kept
 * in the ring's own tag.
 */
class WearingTest {
    static Host host;

    @BeforeAll
    static void start() {
        System.setProperty("immersivejewelry.mods", "none");
        host = Host.start();
        // Registered once for the whole class; stacks without the wearing_test key contribute
        // nothing, so plain rings carry only their shipped trait.
        ImmersiveJewelryAPI.registerEffectContributor((stack, data) -> {
            if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("wearing_test")) return List.of();
            // The tag holds JSON text. Its type names an effect type whose own parser reads the
            // rest of the object, and the effect is returned with category UTILITY and 1.0F.
            JsonObject json = JsonParser.parseString(stack.m_41783_().m_128461_("wearing_test")).getAsJsonObject();
            ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
            return List.of(new ContributedEffect(type, EffectCategory.UTILITY,
                    ImmersiveJewelryAPI.effectType(type).parse(json), 1.0F));
        });
    }

    @BeforeEach
    void reset() {
        // Empties the inventory and every built-in slot so each test starts with nothing worn.
        host.player.m_150109_().m_6211_();
        BuiltinSlots.get(host.player).ifPresent(slots -> {
            for (int i = 0; i < slots.getSlots(); i++) slots.setStackInSlot(i, ItemStack.f_41583_);
        });
        // Health is restored and f_19802_ zeroed, the same reset the damage tests repeat between
        // hits.
        host.player.m_21153_(host.player.m_21233_());
        host.player.f_19802_ = 0;
        // Ticks so that removals from the emptied slots are applied; attributeWhileWorn shows that
        // a tick is needed for that.
        host.tick(2);
    }

    /** Gives a gold ring with a diamond, tagged with an effect expression, and right-clicks it on. */
    static ItemStack wear(String expression) {
        // The give command puts the ring in the main hand, which the next line reads; if the
        // command is refused, the told log becomes the failure message.
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        ItemStack ring = host.player.m_21205_();
        assertTrue(JewelryData.get(ring).isPresent(), host.told.toString());
        // The expression is written before the ring is equipped, so the contributor sees it when
        // the worn effects are gathered.
        if (expression != null) ring.m_41784_().m_128359_("wearing_test", expression);
        host.hold(ring);
        host.useItem();
        host.tick(1);
        // Returns slot 0, which is not always the ring just equipped: on a second call the new
        // ring goes to slot 1.
        return slot(0);
    }

    static ItemStack slot(int i) {
        // Throws IllegalStateException when the player has no built-in slots.
        return BuiltinSlots.get(host.player).orElseThrow(IllegalStateException::new).getStackInSlot(i);
    }

    // ---- 24 equip ----

    @Test
    void rightClickEquipsAndTheKeyOpensTheSlots() {
        ItemStack worn = wear(null);
        assertTrue(JewelryData.get(worn).isPresent());
        assertTrue(host.player.m_21205_().m_41619_());
        // A second ring fills slot 1, leaving no free ring slot for the third.
        wear(null);
        assertFalse(slot(1).m_41619_());
        // A third ring finds no free ring slot and stays in the hand.
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        host.useItem();
        assertFalse(host.player.m_21205_().m_41619_());
        assertTrue(slot(2).m_41619_());

        // Presses J on the client; the server player must then hold a JewelrySlotsMenu and the
        // client must have a screen open.
        host.asClient(() -> host.mc.f_91068_.m_90893_(0L, GLFW.GLFW_KEY_J, 0, 1, 0));
        assertTrue(host.player.f_36096_ instanceof JewelrySlotsMenu);
        assertTrue(host.mc.f_91080_ != null);
        host.asClient(() -> host.localPlayer.m_6915_());
        // The inventory screen's button does the same.
        host.asClient(() -> host.mc.m_91152_(new InventoryScreen(host.localPlayer)));
        // Presses the first Button found on the inventory screen, which the test takes to be the
        // slots button.
        host.asClient(() -> host.mc.f_91080_.f_169369_.stream().filter(Button.class::isInstance)
                .map(Button.class::cast).findFirst().orElseThrow().m_5691_());
        assertTrue(host.player.f_36096_ instanceof JewelrySlotsMenu);
        host.asClient(() -> host.localPlayer.m_6915_());
    }

    @Test
    void slotsSurviveRespawnAndDropOnDeath() {
        wear(null);
        // keepInventory is changed on the live game rules and set back to false within this test,
        // before the second respawn.
        GameRules.BooleanValue keepInventory = host.level.m_46469_().m_46170_(GameRules.f_46133_);
        keepInventory.m_46246_(true, host.server);
        respawn();
        assertFalse(slot(0).m_41619_(), "kept with keepInventory");
        // Luck above 0.5 shows the kept ring's trait applies again to the new player object.
        assertTrue(host.player.m_21133_(Attributes.f_22286_) > 0.5, "the kept ring's luck applies");
        keepInventory.m_46246_(false, host.server);
        respawn();
        assertTrue(slot(0).m_41619_(), "dropped without keepInventory");
        // Without keepInventory the ring must lie in the level as an item entity.
        assertTrue(host.level.allEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.m_32055_().m_41720_() == ModItems.RING.get()));
    }

    /**
     * Replaces host.player with the object returned for the respawn, since every later call must
     * act on the new player; one tick then lets the slots settle.
     */
    static void respawn() {
        ServerPlayer old = host.player;
        old.m_6074_();
        host.player = host.server.m_6846_().m_11236_(old, false);
        host.tick(1);
    }

    @Test
    void aReloadAnnouncesTheReequip() {
        wear(null);
        wear(null);
        List<String> events = new ArrayList<>();
        // The listener records event class names and is added after both rings are worn, so their
        // first equip events are not counted; the reload must unequip both rings and equip both
        // again.
        MinecraftForge.EVENT_BUS.addListener((JewelryEquipEvent e) -> events.add(e.getClass().getSimpleName()));
        host.command("/immersivejewelry reloaddebug");
        host.tick(1);
        assertEquals(2, events.stream().filter("Unequipped"::equals).count(), events::toString);
        assertEquals(2, events.stream().filter("Equipped"::equals).count(), events::toString);
    }

    // ---- 25 effects, one per mechanism ----

    @Test
    void attributeWhileWorn() {
        // The shipped trait (resonance) gives a ring luck.
        wear(null);
        // With no expression the ring carries only the shipped trait, so all the luck comes from
        // it.
        assertTrue(host.player.m_21133_(Attributes.f_22286_) > 0.5);
        // Emptying the slot directly, then one tick, must remove the luck completely.
        BuiltinSlots.get(host.player).ifPresent(s -> s.setStackInSlot(0, ItemStack.f_41583_));
        host.tick(1);
        assertEquals(0.0, host.player.m_21133_(Attributes.f_22286_), 1e-6);
    }

    @Test
    void incomingDamageIsReduced() {
        // Halves generic damage: a hit of 4 costs 2 health, as the assertion below checks.
        wear("{type:'immersive_jewelry:damage_reduction',damage_types:['minecraft:generic'],reduction:0.5}");
        host.hurt(host.player, host.level.m_269111_().generic(), 4);
        assertEquals(host.player.m_21233_() - 2, host.player.m_21223_(), 1e-4);
        // Other damage types pass unreduced.
        host.player.f_19802_ = 0;
        // Fall damage is not listed, so the full 4 lands: 2 from the first hit plus 4 gives
        // maximum health minus 6.
        host.hurt(host.player, host.level.m_269111_().fall(), 4);
        assertEquals(host.player.m_21233_() - 6, host.player.m_21223_(), 1e-4);
    }

    @Test
    void outgoingHitMarksTheTarget() {
        // An on-hit effect naming glowing; a player attack on the spawned pig must apply it to the
        // pig.
        wear("{type:'immersive_jewelry:on_hit',effects:[{effect:'glowing'}]}");
        Pig pig = new Pig(EntityType.f_20510_, host.level);
        host.level.m_7967_(pig);
        host.hurt(pig, host.level.m_269111_().playerAttack(host.player), 1);
        assertTrue(pig.m_21023_(MobEffects.f_19619_));
    }

    @Test
    void tickHeals() {
        // Heals 2 every 10 ticks with no out-of-combat wait. Health is set to 10 before 20 ticks,
        // so at least one pulse must land, giving 12 or more.
        wear("{type:'immersive_jewelry:regeneration_pulse',heal:2,period:10,out_of_combat:0}");
        host.player.m_36324_().m_38705_(1);
        host.player.m_21153_(10);
        host.tick(20);
        assertTrue(host.player.m_21223_() >= 12, "health " + host.player.m_21223_());
    }

    @Test
    void harvestingFeeds() {
        // Restores 4 food with no cooldown: breaking one crop, starting from the 10 set below,
        // must end at exactly 14.
        wear("{type:'immersive_jewelry:harvest_restore',food:4,cooldown:0}");
        host.player.m_36324_().m_38705_(10);
        BlockPos pos = new BlockPos(3, 1, 3);
        // The crop is placed at 7, its fully grown stage, so the break is a harvest.
        host.level.m_7731_(pos, ((CropBlock) Blocks.f_50092_).m_52289_(7), 3);
        host.breakBlock(pos);
        assertEquals(14, host.player.m_36324_().m_38702_());
    }

    @Test
    void profileReachesTheClient() {
        // The mining bonus of 0.5 must appear in the client profile; the client break-speed event
        // then raises 2.0 by half, to 3.0.
        wear("{type:'immersive_jewelry:mining_focus',mode:'any',bonus:0.5}");
        assertEquals(0.5F, ClientProfile.get("mining_speed"), 1e-4);
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(host.localPlayer,
                Blocks.f_50069_.m_49966_(), 2.0F, BlockPos.f_121853_);
        // Posted on the client side so the client profile, not server data, supplies the bonus.
        EffectiveSide.runOn(LogicalSide.CLIENT, () -> MinecraftForge.EVENT_BUS.post(speed));
        assertEquals(3.0F, speed.getNewSpeed(), 1e-4);
    }

    // ---- 26 wear ----

    @Test
    void severeHitsWearThePieceUntilItBreaks() {
        List<JewelryBrokenEvent> broken = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((JewelryBrokenEvent e) -> broken.add(e));
        wear(null);
        float before = JewelryData.get(slot(0)).orElseThrow().integrity();
        // A hit of 1 is too light to wear the piece, so integrity must stay exactly the same.
        host.hurt(host.player, host.level.m_269111_().generic(), 1);
        assertEquals(before, JewelryData.get(slot(0)).orElseThrow().integrity(), "a light hit wears nothing");
        // Up to 100 hits of 10, each after restoring health and f_19802_ so the player survives
        // and every hit lands, stopping once a break event arrives; the first heavy hit must
        // already lower integrity.
        for (int i = 0; i < 100 && broken.isEmpty(); i++) {
            host.player.m_21153_(host.player.m_21233_());
            host.player.f_19802_ = 0;
            host.hurt(host.player, host.level.m_269111_().generic(), 10);
            if (i == 0) assertTrue(JewelryData.get(slot(0)).orElseThrow().integrity() < before);
        }
        // Exactly one break event, and the piece stays in its slot, marked broken.
        assertEquals(1, broken.size());
        assertTrue(JewelryData.get(slot(0)).orElseThrow().isBroken());
    }
}
