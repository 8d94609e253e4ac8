/*
 * Runs the /immersivejewelry subcommands and checks their integer results, the items they leave in
 * the player's inventory and the lines they report into host.told. The static block sets
 * immersivejewelry.mods to none before the host starts, so jewelry is worn in the built-in slots
 * and a right-click equips what worn then lists. The first test also checks that definitions load
 * on the server, that a broken gem file is skipped, and that the client receives the same raw
 * definitions.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2-12: the definitions as loaded and synced, and the /immersivejewelry command. */
class CommandTest {
    static {
        // The built-in slots, so that worn lists what a right-click equips.
        System.setProperty("immersivejewelry.mods", "none");
    }

    /**
     * An instance field, so Host.start() is called again for every test instance JUnit creates.
     */
    private final Host host = Host.start();

    @BeforeEach
    void clear() {
        host.player.m_150109_().m_6211_();
        host.told.clear();
    }

    /**
     * Unlike give in ClientTest, it returns ItemStack.f_41583_ when no slot matches instead of
     * failing, so a missing item surfaces as an orElseThrow failure on the data lookup that
     * follows.
     */
    private ItemStack find(net.minecraft.world.item.Item item) {
        var inventory = host.player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return inventory.m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    @Test
    void definitionsLoadSkipBrokenFilesAndReachTheClient() {
        JewelryDefinitions server = JewelryDefinitions.server();
        assertTrue(server.gem(ImmersiveJewelry.id("diamond")) != null);
        assertTrue(server.cut(ImmersiveJewelry.id("round")) != null);
        assertTrue(server.finish(ImmersiveJewelry.id("polished")) != null);
        assertTrue(server.form(ImmersiveJewelry.id("ring")) != null);
        assertTrue(server.trait(ImmersiveJewelry.id("resonance")) != null);
        assertTrue(server.metalDefinition(new ResourceLocation("minecraft:gold")) != null);
        // The test data's broken gem file is skipped; the rest still load.
        assertTrue(server.gem(ImmersiveJewelry.id("broken")) == null);
        // Equal raw data shows the client received exactly what the server loaded.
        assertEquals(server.raw(), JewelryDefinitions.client().raw());
    }

    @Test
    void giveInspectAndSetQuality() {
        // Commands return 1 on success and 0 on failure, as the checks below rely on.
        assertEquals(1, host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond"));
        ItemStack ring = find(ModItems.RING.get());
        JewelryData data = JewelryData.get(ring).orElseThrow();
        assertEquals(ImmersiveJewelry.id("ring"), data.form());
        assertEquals(ImmersiveJewelry.id("diamond"), data.gems().get(0).gem());
        // A copy goes into the hand, so inspect and setquality act on the held stack.
        host.hold(ring.m_41777_());
        host.told.clear();
        assertEquals(1, host.command("/immersivejewelry inspect"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:ring") && l.contains("minecraft:gold")), host.told::toString);
        assertTrue(host.told.size() >= 4, "piece, quality, power, stone and effect lines: " + host.told);

        float before = JewelryData.get(host.player.m_21205_()).orElseThrow().workmanship();
        // The setting aspect is accepted and changes the workmanship read back from the held ring,
        // while the polish aspect is refused with 0.
        assertEquals(1, host.command("/immersivejewelry setquality setting 0.1"));
        assertNotEquals(before, JewelryData.get(host.player.m_21205_()).orElseThrow().workmanship());
        assertEquals(0, host.command("/immersivejewelry setquality polish 0.5"));

        // An unknown gem id fails the give, and the reply names the id it could not find.
        assertEquals(0, host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:nope"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("nope")), host.told::toString);
    }

    @Test
    void giveGemRoughAndCut() {
        // With only a gem id, givegem yields a rough gem; adding a cut id and a quality of 0.9
        // yields a cut gem carrying that cut and quality.
        assertEquals(1, host.command("/immersivejewelry givegem @s immersive_jewelry:emerald"));
        GemData rough = RoughGemItem.data(find(ModItems.ROUGH_GEM.get())).orElseThrow();
        assertEquals(ImmersiveJewelry.id("emerald"), rough.gem());
        assertEquals(1, host.command("/immersivejewelry givegem @s immersive_jewelry:emerald immersive_jewelry:emerald 0.9"));
        GemData cut = CutGemItem.data(find(ModItems.CUT_GEM.get())).orElseThrow();
        assertEquals(ImmersiveJewelry.id("emerald"), cut.cut());
        assertEquals(0.9f, cut.cutQuality(), 1e-4);
    }

    @Test
    void appraiseTurnsAHeldDiamondIntoARoughGem() {
        // Two diamonds in hand: appraising takes one, leaving one held and putting one rough
        // diamond in the inventory.
        host.hold(new ItemStack(Items.f_42415_, 2));
        assertEquals(1, host.command("/immersivejewelry appraise"));
        assertEquals(1, host.player.m_21205_().m_41613_());
        assertEquals(ImmersiveJewelry.id("diamond"),
                RoughGemItem.data(find(ModItems.ROUGH_GEM.get())).orElseThrow().gem());
        host.hold(new ItemStack(Items.f_42416_));
        // An item that is no gem source is refused with 0 and its held count stays 1.
        assertEquals(0, host.command("/immersivejewelry appraise"));
        assertEquals(1, host.player.m_21205_().m_41613_());
    }

    @Test
    void listsReloadAndLearn() {
        // The list commands return how many entries they listed, which must equal the server's gem
        // and cut counts.
        assertEquals(JewelryDefinitions.server().gems().size(), host.command("/immersivejewelry listgems"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:sapphire")), host.told::toString);
        host.told.clear();
        assertEquals(JewelryDefinitions.server().cuts().size(), host.command("/immersivejewelry listcuts"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("immersive_jewelry:brilliant")), host.told::toString);
        var before = JewelryDefinitions.server();
        // reloaddebug replaces the server definitions object, yet the raw data on the client still
        // equals what was loaded before.
        assertEquals(1, host.command("/immersivejewelry reloaddebug"));
        assertNotEquals(before, JewelryDefinitions.server());
        assertEquals(before.raw(), JewelryDefinitions.client().raw());

        ResourceLocation sketch = ImmersiveJewelry.id("designs/trilogy_ring");
        // Looks the design up by id in the server's recipe manager; the player must not know it
        // yet.
        assertFalse(DesignKnowledge.knows(host.player, host.server.m_129894_().m_44043_(sketch)
                .map(r -> (JewelryDesignRecipe) r).orElseThrow()));
        assertEquals(1, host.command("/immersivejewelry learn @s " + sketch));
        // Learning a design already known returns 0, while learning all still returns a positive
        // count.
        assertEquals(0, host.command("/immersivejewelry learn @s " + sketch));
        assertTrue(host.command("/immersivejewelry learn @s all") > 0);
    }

    @Test
    void wornAndSessionsReport() {
        // Dev is the test player's name; with nothing worn, worn returns 0.
        assertEquals(0, host.command("/immersivejewelry worn Dev"));
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        host.hold(find(ModItems.RING.get()).m_41777_());
        // Right-clicking the held ring equips it into the built-in slots chosen by the static
        // block.
        host.useItem();
        host.told.clear();
        assertEquals(1, host.command("/immersivejewelry worn Dev"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("Diamond Ring")), host.told::toString);

        assertEquals(0, host.command("/immersivejewelry sessions"));
        BlockPos pos = new BlockPos(4, 1, 0);
        host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        host.hold(ItemStack.f_41583_);
        // Using the wheel with an empty hand opens a session, which sessions reports with the
        // player's name and dimension.
        host.use(pos);
        host.told.clear();
        assertEquals(1, host.command("/immersivejewelry sessions"));
        assertTrue(host.told.stream().anyMatch(l -> l.contains("Dev") && l.contains("minecraft:overworld")), host.told::toString);
        // Breaking the wheel ends its session, so the count falls back to 0.
        host.breakBlock(pos);
        assertEquals(0, host.command("/immersivejewelry sessions"));
    }
}
