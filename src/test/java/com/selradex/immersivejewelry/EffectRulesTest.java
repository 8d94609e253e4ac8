/*
 * Checks the rules of the worn-jewelry effect system against a live game host: grade cutoffs,
 * built-in slot placement, per-form active limits, amplifier caps, cooldown survival, wear on
 * severe hits and the numeric caps of each effect type. Setup registers one extra equipment
 * provider fed from the EXTRA map and one effect contributor that turns a ring's "rules" tag into
 * a parsed effect, so each test writes its effect as a JSON expression. Before every test, reset()
 * empties EXTRA and the five built-in slots and restores the player, so tests share the host but
 * not state. Helpers equip pieces, land hits and post events, then read back health, absorption or
 * event fields.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.effect.EffectUnavailableException;
import com.selradex.immersivejewelry.api.integration.IJewelryEffectContributor.ContributedEffect;
import com.selradex.immersivejewelry.api.integration.IJewelryWearGate;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.equipment.builtin.BuiltinSlots;
import com.selradex.immersivejewelry.equipment.builtin.JewelrySlotsMenu;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.quality.CutGrade;
import com.selradex.immersivejewelry.quality.MetalworkGrade;
import com.selradex.immersivejewelry.quality.StoneTraits;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.quality.WorkmanshipGrade;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the worn-effect system, the built-in slots and the quality grades: limits, caps,
 * thresholds, cooldowns and the data errors that must fail at load. A ring's effect under test is
 * contributed from an expression (and a power) kept in its own tag; EXTRA stands for a second
 * equipment provider.
 */
class EffectRulesTest {
    /**
     * One host shared by every test, started once in start(); tests rely on reset() rather than a
     * fresh world.
     */
    static Host host;
    /**
     * Keys are slot ids handed to the extra provider in insertion order; the LinkedHashMap keeps
     * that order, which the worn-order assertion depends on.
     */
    static final Map<String, ItemStack> EXTRA = new LinkedHashMap<>();

    @BeforeAll
    static void start() {
        // Set before Host.start() so the value is already in place when the host starts up.
        System.setProperty("immersivejewelry.mods", "none");
        host = Host.start();
        // The provider copies every EXTRA entry into the output on each query, so tests add or
        // remove pieces simply by editing the map.
        ImmersiveJewelryAPI.registerEquipmentProvider((player, out) -> EXTRA.forEach(out));
        // The contributor yields nothing for stacks without a "rules" tag, so plain pieces keep
        // only their own resolved expressions. Otherwise the JSON's "type" picks the registered
        // effect type that parses the whole object, with the category fixed to UTILITY.
        ImmersiveJewelryAPI.registerEffectContributor((stack, data) -> {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_("rules")) return List.of();
            JsonObject json = JsonParser.parseString(tag.m_128461_("rules")).getAsJsonObject();
            ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
            // Power comes from the "power" float tag when present and is 1.0 otherwise; piece()
            // always writes both tags together.
            return List.of(new ContributedEffect(type, EffectCategory.UTILITY, ImmersiveJewelryAPI.effectType(type).parse(json),
                    tag.m_128441_("power") ? tag.m_128457_("power") : 1.0F));
        });
    }

    @BeforeEach
    void reset() {
        // Cleared first so the provider's pieces from an earlier test cannot count toward this
        // test's limits.
        EXTRA.clear();
        // Five built-in slots are cleared, matching the minimum count BuiltinSlots keeps.
        for (int i = 0; i < 5; i++) slots().setStackInSlot(i, ItemStack.f_41583_);
        // One tick lets the wearer state see the emptied slots before the player's health,
        // absorption and other values are restored below.
        host.tick(1);
        host.player.m_21219_();
        host.player.m_7911_(0.0F);
        host.player.m_21153_(host.player.m_21233_());
        host.player.m_36324_().m_38705_(20);
        host.player.m_6858_(false);
        // Several tests toggle sneaking, and the muffle and jump effects depend on it.
        host.sneak(false);
    }

    static BuiltinSlots slots() {
        // Throws if the player has no built-in slots, so a missing capability fails loudly instead
        // of hiding behind an empty Optional.
        return BuiltinSlots.get(host.player).orElseThrow(IllegalStateException::new);
    }

    /** A finished gold piece with the given gem, carrying an effect expression at a power (or none). */
    static ItemStack piece(String form, String gem, String expression, float power) {
        // Always gold with the given gem; only the form and gem vary between pieces.
        host.command("/immersivejewelry give @s immersive_jewelry:" + form + " minecraft:gold " + gem);
        // The given piece is read back from the player, and the hand is cleared next so later
        // calls start from the same state.
        ItemStack stack = host.player.m_21205_();
        host.hold(ItemStack.f_41583_);
        // With a null expression no tags are written at all, so the test contributor adds nothing
        // and only the piece's own traits apply.
        if (expression != null) {
            stack.m_41784_().m_128359_("rules", expression);
            stack.m_41784_().m_128350_("power", power);
        }
        return stack;
    }

    static ItemStack ring(String expression, float power) {
        return piece("ring", "immersive_jewelry:diamond", expression, power);
    }

    static void wear(int slot, ItemStack stack) {
        slots().setStackInSlot(slot, stack);
        // The tick lets the wear system react to the slot change before the caller asserts
        // anything.
        host.tick(1);
    }

    /** The wearer takes a hit; returns the health it lost. */
    static float hurt(DamageSource source, float amount) {
        float before = host.player.m_21223_();
        // Zeroed before every hit so that back-to-back calls within one tick each land instead of
        // being absorbed by the previous hit.
        host.player.f_19802_ = 0;
        host.hurt(host.player, source, amount);
        return before - host.player.m_21223_();
    }

    /** The wearer hits a target; returns the health the target lost. */
    static float hit(Pig target, float amount) {
        // The target is healed to full first, so the return value measures this hit alone even
        // when the same pig is hit repeatedly.
        target.m_21153_(target.m_21233_());
        target.f_19802_ = 0;
        // The source is a player attack by the wearer, which is what outgoing-hit effects such as
        // momentum and siphon react to.
        host.hurt(target, host.level.m_269111_().playerAttack(host.player), amount);
        return target.m_21233_() - target.m_21223_();
    }

    /**
     * Returns the same event so a test can post and read the adjusted field in one expression.
     */
    static <E extends Event> E post(E event) {
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    static Pig pig() {
        Pig pig = new Pig(EntityType.f_20510_, host.level);
        host.level.m_7967_(pig);
        return pig;
    }

    // ---- quality ----

    @Test
    void gradesAndStoneBandsClimbAtTheirCutoffsAndWorkmanshipBlendsNormalisedWeights() {
        // 0.1999 sits just under the 0.20 cutoff and 0.20 itself climbs, so equality moves up a
        // grade; NaN lands in the lowest grade.
        assertEquals(CutGrade.RUINED, CutGrade.of(0.1999F));
        assertEquals(CutGrade.CHIPPED, CutGrade.of(0.20F));
        assertEquals(CutGrade.ACCEPTABLE, CutGrade.of(0.5F));
        assertEquals(CutGrade.FLAWLESS, CutGrade.of(0.92F));
        assertEquals(CutGrade.RUINED, CutGrade.of(Float.NaN));
        // With only two cutoffs, 1.0 passes both and stops at the third grade, ACCEPTABLE.
        assertEquals(CutGrade.ACCEPTABLE, CutGrade.of(1.0F, new float[] {0.2F, 0.4F}), "fewer cutoffs leave the top unreachable");
        // Writing into the returned array must not change the defaults; the next call still yields
        // 0.20.
        CutGrade.thresholds()[0] = 0.9F;
        assertEquals(0.20F, CutGrade.thresholds()[0], "callers get a copy of the defaults");

        // The cutoffs at 0.35, 0.75 and 0.90 each climb on equality; a negative value falls to
        // CRUDE.
        assertEquals(List.of(MetalworkGrade.CRUDE, MetalworkGrade.STANDARD, MetalworkGrade.FINE, MetalworkGrade.MASTERWORK, MetalworkGrade.CRUDE),
                List.of(MetalworkGrade.of(0.3499F), MetalworkGrade.of(0.35F), MetalworkGrade.of(0.75F), MetalworkGrade.of(0.90F), MetalworkGrade.of(-1F)));
        // 0.92 is the MASTERWORK cutoff while 0.91 stays EXCEPTIONAL; NaN gives FAULTY.
        assertEquals(List.of(WorkmanshipGrade.MASTERWORK, WorkmanshipGrade.EXCEPTIONAL, WorkmanshipGrade.FINE, WorkmanshipGrade.COMMON, WorkmanshipGrade.FAULTY),
                List.of(WorkmanshipGrade.of(0.92F), WorkmanshipGrade.of(0.91F), WorkmanshipGrade.of(0.6F), WorkmanshipGrade.of(0.35F), WorkmanshipGrade.of(Float.NaN)));

        // Workmanship blends normalised weights and stays within 0..1.
        assertEquals(0.5F, Workmanship.compute(1, 0, 0, 2, 1, 1), 1e-6F);
        // Three-argument form uses the configured weights: 0.8 × 0.35 + 0.6 × 0.35 + 0.9 × 0.30 =
        // 0.28 + 0.21 + 0.27 = 0.76.
        assertEquals(0.76F, Workmanship.compute(0.8F, 0.6F, 0.9F), 1e-5F, "the configured 0.35 / 0.35 / 0.30");
        assertEquals(0.35F, Workmanship.compute(1, 0, 0, 0, 0, 0), 1e-6F, "no weights fall back to the defaults");
        // All-2 values would blend to 2 and are clamped to 1; below, -1 with equal weights gives
        // -1/3, clamped to 0.
        assertEquals(1.0F, Workmanship.compute(2, 2, 2, 1, 1, 1), 1e-6F);
        assertEquals(0.0F, Workmanship.compute(-1, 0, 0, 1, 1, 1), 1e-6F);

        // Stone traits band at their bounds; equality moves up.
        trait(StoneTraits.size(0.3499F), "size.tiny", null);
        trait(StoneTraits.size(0.70F), "size.medium", null);
        trait(StoneTraits.size(9.0F), "size.exceptional", null);
        trait(StoneTraits.clarity(0.0F), "clarity.clean", ChatFormatting.AQUA);
        trait(StoneTraits.clarity(0.06F), "clarity.lightly_included", ChatFormatting.WHITE);
        trait(StoneTraits.clarity(0.42F), "clarity.heavily_included", ChatFormatting.GRAY);
        trait(StoneTraits.luster(0.29F), "luster.dull", ChatFormatting.GRAY);
        trait(StoneTraits.luster(0.80F), "luster.radiant", ChatFormatting.GOLD);
    }

    /**
     * Checks the component's translation key and, where given, its colour; a null colour skips the
     * colour check for size traits.
     */
    static void trait(Component c, String key, ChatFormatting color) {
        assertEquals("stone.immersive_jewelry." + key, ((TranslatableContents) c.getContents()).getKey());
        if (color != null) assertEquals(TextColor.m_131270_(color), c.m_7383_().m_131135_(), key);
    }

    // ---- the built-in slots ----

    @Test
    void builtinSlotsTakeOnlyTheirFormAndKeepEverySavedPiece() {
        // Index i is the built-in slot; two ring slots, then amulet, bracelet and circlet.
        // pieces[0] stays unused because the second ring duplicates the first.
        String[] forms = {"ring", "ring", "amulet", "bracelet", "circlet"};
        ItemStack[] pieces = new ItemStack[5];
        for (int f = 1; f < 5; f++) pieces[f] = piece(forms[f], "immersive_jewelry:diamond", null, 1);
        for (int i = 0; i < 5; i++) {
            // A piece fits a slot exactly when the slot's form equals the piece's form, so a ring
            // fits slots 0 and 1 and nothing else.
            for (int f = 1; f < 5; f++) assertEquals(forms[i].equals(forms[f]), BuiltinSlots.accepts(i, pieces[f]), forms[f] + " in " + i);
        }
        ItemStack amulet = pieces[2];
        // Index 7 reads as the last slot (circlet) and -1 as the first (ring).
        assertTrue(BuiltinSlots.accepts(7, pieces[4]) && BuiltinSlots.accepts(-1, pieces[1]), "indices clamp to the ends");
        assertFalse(BuiltinSlots.accepts(0, new ItemStack(Items.f_42415_)));

        // Shift-click from the inventory finds the first slot of the piece's type; other items stay.
        JewelrySlotsMenu menu = new JewelrySlotsMenu(1, host.player.m_150109_());
        host.player.m_150109_().m_6836_(9, amulet);
        host.player.m_150109_().m_6836_(10, new ItemStack(Items.f_42415_));
        // The piece's data is captured before the move, so the check compares data rather than
        // stack identity.
        Object placed = JewelryData.get(amulet).orElseThrow();
        // Menu slot 5 maps to inventory slot 9 here; the amulet lands in built-in slot 2, its
        // form's first slot, and its inventory slot is left empty.
        menu.m_7648_(host.player, 5);
        assertEquals(placed, JewelryData.get(slots().getStackInSlot(2)).orElse(null), "menu slot 5 is inventory slot 9");
        assertTrue(host.player.m_150109_().m_8020_(9).m_41619_());
        // Menu slot 6 holds a non-jewelry item; the move returns an empty result and the item
        // stays in inventory slot 10.
        assertTrue(menu.m_7648_(host.player, 6).m_41619_());
        assertEquals(Items.f_42415_, host.player.m_150109_().m_8020_(10).m_41720_());

        // Saved slots of another count are read with at least five.
        for (int[] sizes : new int[][] {{3, 5}, {7, 7}}) {
            BuiltinSlots.Provider provider = new BuiltinSlots.Provider(host.player);
            // A fresh BuiltinSlots serialises the normal layout, and only its "Size" entry is
            // overwritten before loading.
            CompoundTag saved = new BuiltinSlots(null).serializeNBT();
            saved.m_128405_("Size", sizes[0]);
            provider.deserializeNBT(saved);
            assertEquals(sizes[1], provider.getCapability(BuiltinSlots.CAPABILITY, null).orElseThrow(IllegalStateException::new).getSlots());
        }
    }

    // ---- which worn pieces are active ----

    @Test
    void eachFormHasItsActiveLimitAndRefusedPiecesTakeNone() {
        wear(0, ring(null, 1));
        wear(1, ring(null, 1));
        wear(2, piece("amulet", "immersive_jewelry:diamond", null, 1));
        // EXTRA adds a third ring and a second amulet beyond the built-in ones, a key that
        // collides with a built-in slot, and a non-jewelry item.
        EXTRA.put("rules:ring", ring(null, 1));
        EXTRA.put("rules:amulet", piece("amulet", "immersive_jewelry:diamond", null, 1));
        EXTRA.put("builtin:0", piece("amulet", "immersive_jewelry:diamond", null, 1));
        EXTRA.put("rules:stone", new ItemStack(Items.f_42415_));
        Map<String, ItemStack> worn = JewelryEquipment.worn(host.player);
        // The colliding "builtin:0" and the non-jewelry "rules:stone" are both absent; the
        // built-in keys come first.
        assertEquals(List.of("builtin:0", "builtin:1", "builtin:2", "rules:ring", "rules:amulet"), new ArrayList<>(worn.keySet()));
        assertTrue(worn.get("builtin:0") == slots().getStackInSlot(0), "the earlier provider keeps its key");
        JewelryWearers.refreshNow(host.player);
        // Five jewelry pieces are worn, yet only three are active: the first two rings and the
        // first amulet, so later pieces over a form's limit stay inactive.
        assertEquals(3, JewelryWearers.activePieces(host.player), "two rings and one amulet");

        // The gate refuses any stack tagged "refused", so tagging slot 0's ring refuses exactly
        // that piece.
        IJewelryWearGate gate = (player, stack, data) -> !stack.m_41784_().m_128441_("refused");
        slots().getStackInSlot(0).m_41784_().m_128379_("refused", true);
        ImmersiveJewelryAPI.registerWearGate(gate);
        try {
            JewelryWearers.refreshNow(host.player);
            // The count stays at 3 because the extra provider's ring fills the freed ring place;
            // the gate is unregistered in finally so later tests see no gate.
            assertEquals(3, JewelryWearers.activePieces(host.player), "the refused ring leaves its place to the next");
        } finally {
            ImmersiveJewelryAPI.unregisterWearGate(gate);
        }
    }

    @Test
    void amplifiersCountOnlyOwnExpressionsAndBoostAtMostDouble(@TempDir Path pack) throws Exception {
        // A data pack in a temp folder adds a gem "rules:amp" whose default trait amplifies
        // jewelry by 0.5.
        Path dir = Files.createDirectories(pack.resolve("data/rules/immersive_jewelry/gems"));
        Files.writeString(dir.resolve("amp.json"), "{\"default_trait\": \"rules:amp\"}");
        dir = Files.createDirectories(pack.resolve("data/rules/immersive_jewelry/traits"));
        Files.writeString(dir.resolve("amp.json"), "{\"default\": {\"type\": \"immersive_jewelry:amplify_jewelry\", \"bonus\": 0.5}}");
        List<File> entries = new ArrayList<>();
        // The resource manager is rebuilt over the whole class path plus the pack folder, so
        // built-in data still loads alongside the new gem.
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(new File(p));
        entries.add(pack.toFile());
        host.server.setResourceManager(new ClasspathResourceManager("data", entries));
        host.reloadData();

        ItemStack amulet = piece("amulet", "immersive_jewelry:diamond", null, 1);
        // The amulet's own first expression is scaled by its resolved power; the test assumes it
        // adds 2 × power max health on an amulet.
        float health = 2.0F * ownPower(amulet); // the resonance trait's max health on an amulet
        wear(2, amulet);
        assertEquals(20.0F + health, host.player.m_21233_(), 1e-4F);
        // A contributed amplifier amplifies nothing.
        wear(1, ring("{type:'immersive_jewelry:amplify_jewelry',bonus:1}", 1));
        assertEquals(20.0F + health, host.player.m_21233_(), 1e-4F);

        float total = 0.0F;
        int[] into = {0, 3, 4};
        String[] forms = {"ring", "bracelet", "circlet"};
        for (int i = 0; i < 3; i++) {
            ItemStack amp = piece(forms[i], "rules:amp", null, 1);
            // Each amp piece adds 0.5 × its own power, at most 0.5 per piece; the running sum is
            // then capped at 1.0, so health gains at most double.
            total += Math.min(0.5F, 0.5F * ownPower(amp));
            wear(into[i], amp);
            assertEquals(20.0F + health * (1.0F + Math.min(1.0F, total)), host.player.m_21233_(), 1e-4F, "after " + forms[i]);
        }
        // Guards the test itself: three pieces must push the uncapped sum past 1.0, or the cap is
        // never exercised.
        assertTrue(total > 1.0F, "the cap was reached: " + total);
    }

    static float ownPower(ItemStack stack) {
        // Resolves the piece's data against the server definitions and returns the power of its
        // first expression.
        return JewelryResolver.resolve(JewelryData.get(stack).orElseThrow(), JewelryDefinitions.server()).expressions().get(0).power();
    }

    @Test
    void aRebuildKeepsCooldownsAFullResetDropsThemAndQuietEditsAreNoticed() {
        // min_damage 2 with a 900-tick cooldown; the speed effect granted on a qualifying hit is
        // the observable result.
        wear(0, ring("{type:'immersive_jewelry:on_hurt',min_damage:2,cooldown:900,effects:[{effect:'speed'}]}", 1));
        DamageSource generic = host.level.m_269111_().generic();
        // 1.9 falls short of min_damage 2 and does not trigger; the next hit of exactly 2.0 does.
        hurt(generic, 1.9F);
        assertFalse(host.player.m_21023_(MobEffects.f_19596_), "below min_damage");
        hurt(generic, 2.0F);
        assertTrue(host.player.m_21023_(MobEffects.f_19596_), "exactly min_damage triggers");
        host.player.m_21219_();
        // Worn down, the same piece resolves to other powers: it is rebuilt and takes over the cooldown.
        ItemStack worn = slots().getStackInSlot(0);
        // Lowering integrity to 0.1 changes the resolved powers; markDirty plus a tick rebuilds
        // the piece's effects.
        JewelryData.get(worn).orElseThrow().withIntegrity(0.1F).apply(worn);
        JewelryWearers.markDirty(host.player);
        host.tick(1);
        hurt(generic, 2.0F);
        // The hit lands within the 900-tick cooldown, so no speed appears; the cooldown was
        // carried over into the rebuilt piece.
        assertFalse(host.player.m_21023_(MobEffects.f_19596_), "the cooldown survives the rebuild");
        // invalidateAll drops all wearer state, cooldowns included, so the next qualifying hit
        // triggers again.
        JewelryWearers.invalidateAll();
        host.tick(1);
        hurt(generic, 2.0F);
        assertTrue(host.player.m_21023_(MobEffects.f_19596_), "a full reset starts the piece afresh");

        // A change made to the worn stack behind the slots' back is noticed by the periodic check.
        wear(1, ring("{type:'immersive_jewelry:attribute',modifiers:[{attribute:'minecraft:generic.armor',amount:1}]}", 1));
        assertEquals(1.0, host.player.m_21133_(Attributes.f_22284_), 1e-6);
        // The power tag is changed on the worn stack directly, with no slot update, leaving only
        // the periodic check to notice it.
        slots().getStackInSlot(1).m_41784_().m_128350_("power", 3.0F);
        // Ticks until armour reaches at least 2 or 40 ticks pass, so the periodic check must fire
        // within 40 ticks for the final assertion to hold.
        for (int t = 0; t < 40 && host.player.m_21133_(Attributes.f_22284_) < 2; t++) host.tick(1);
        assertEquals(3.0, host.player.m_21133_(Attributes.f_22284_), 1e-6);
    }

    // ---- wear ----

    @Test
    void severeHitsWearInProportionUpToDouble() {
        wear(0, ring(null, 1));
        JewelryData data = JewelryData.get(slots().getStackInSlot(0)).orElseThrow();
        JewelryDefinitions defs = JewelryDefinitions.server();
        // Protection comes from the piece's design recipe and defaults to 1.0 when there is no
        // design or the recipe is not found.
        float protection = data.design() == null ? 1.0F : host.level.m_7465_().m_44043_(data.design())
                .map(r -> ((JewelryDesignRecipe) r).protection()).orElse(1.0F);
        float finish = data.finish() == null ? 1.0F : defs.finish(data.finish()).integrity();
        // Resistance multiplies metal integrity, finish, form base integrity and protection,
        // floored at 0.1 so the division below stays bounded.
        float resistance = Math.max(0.1F, defs.metal(data.metal()).integrity() * finish
                * defs.form(data.form()).baseIntegrity() * protection);
        DamageSource generic = host.level.m_269111_().generic();
        // With 20 max health the wear threshold is 0.35 × 20 = 7, so 6.99 leaves integrity at 1.
        hurt(generic, 6.99F);
        assertEquals(1.0F, integrity(), 1e-6F, "below 0.35 of the maximum health");
        host.player.m_21153_(20);
        // Health is reset to 20 before each hit so the threshold stays at 7.
        hurt(generic, 7.0F);
        // A hit of exactly 7 is one threshold and wears 0.02 / resistance.
        assertEquals(1.0F - 0.02F / resistance, integrity(), 1e-5F, "a hit of 0.35 × max health wears once");
        host.player.m_21153_(20);
        // 15 is about 2.14 thresholds, capped at 2, so it wears 0.04 / resistance; added to the
        // earlier 0.02 that gives 0.06.
        hurt(generic, 15.0F);
        assertEquals(1.0F - 0.06F / resistance, integrity(), 1e-5F, "twice at most");
    }

    static float integrity() {
        return JewelryData.get(slots().getStackInSlot(0)).orElseThrow().integrity();
    }

    // ---- effects on their events ----

    @Test
    void outgoingHitsBuildMomentumSiphonWithinCapAndArrowsTakeFocus() {
        // Three stacks at 0.5 each plus a payoff of 2 at the third; a zero ignite time means no
        // fire is set.
        wear(0, ring("{type:'immersive_jewelry:momentum',max_stacks:3,window:60,damage_per_stack:0.5,payoff_damage:2,ignite_seconds:0}", 1));
        Pig pig = pig(), other = pig();
        // The first hit on a target only starts the count, so it deals the plain 1.
        assertEquals(1.0F, hit(pig, 1), 1e-4F);
        // 60 ticks equal the window, so the next hit still counts as within it.
        host.tick(60);
        assertEquals(1.5F, hit(pig, 1), 1e-4F, "a hit exactly at the window's end still stacks");
        // Third hit: 1 + 2 × 0.5 = 2 plus the payoff 2 gives 4.
        assertEquals(4.0F, hit(pig, 1), 1e-4F, "third stack: +1 and the payoff");
        assertEquals(1.0F, hit(pig, 1), 1e-4F, "the payoff resets the count");
        assertEquals(1.5F, hit(pig, 1), 1e-4F);
        assertEquals(1.0F, hit(other, 1), 1e-4F, "another target starts over");
        // 61 ticks exceed the 60-tick window, so the target's count is dropped.
        host.tick(61);
        assertEquals(1.0F, hit(other, 1), 1e-4F, "past the window");

        wear(0, ring("{type:'immersive_jewelry:siphon',share:0.5,max_heal:3,cooldown:10}", 1));
        // Health is dropped to 10 so the heal is visible below the 20 cap.
        host.player.m_21153_(10);
        hit(pig, 4);
        // 10 plus half of 4, which is 2, gives 12.
        assertEquals(12.0F, host.player.m_21223_(), 1e-4F, "half of 4");
        hit(pig, 4);
        assertEquals(12.0F, host.player.m_21223_(), 1e-4F, "on cooldown");
        // 20 ticks outlast the 10-tick cooldown.
        host.tick(20);
        float before = host.player.m_21223_();
        hit(pig, 9);
        // Half of 9 would be 4.5; max_heal cuts it to 3.
        assertEquals(before + 3.0F, host.player.m_21223_(), 1e-4F, "capped at max_heal");

        // A fired arrow, joining the level, takes the bonus to its base damage.
        wear(0, ring("{type:'immersive_jewelry:projectile_focus',bonus:0.5}", 2));
        Arrow arrow = new Arrow(host.level, host.player);
        host.level.m_7967_(arrow);
        assertEquals(4.0, arrow.m_36789_(), 1e-6);
    }

    @Test
    void incomingReductionsCapCompoundAndRememberThreeSources() {
        String half = "{type:'immersive_jewelry:damage_reduction',damage_types:['minecraft:generic'],reduction:0.5}";
        DamageSource generic = host.level.m_269111_().generic();
        wear(0, ring(half, 2));
        // 0.5 × power 2 = 1.0 is capped at 0.6, so a 10 hit deals 4.
        assertEquals(4.0F, hurt(generic, 10), 1e-4F, "0.5 at power 2 is capped at 60%");
        wear(1, ring(half, 2));
        host.player.m_21153_(20);
        // Each piece keeps 0.4, and 10 × 0.4 × 0.4 = 1.6.
        assertEquals(1.6F, hurt(generic, 10), 1e-4F, "two pieces multiply");

        // Called directly to wipe the two rings and the player state before the next effect type.
        reset();
        wear(0, ring("{type:'immersive_jewelry:adaptive_ward',reduction:0.25}", 1));
        var sources = host.level.m_269111_();
        assertEquals(4.0F, hurt(generic, 4), 1e-4F, "the first hit teaches");
        // The second generic hit is a known source: 4 × (1 − 0.25) = 3.
        assertEquals(3.0F, hurt(generic, 4), 1e-4F);
        hurt(sources.fall(), 1);
        hurt(sources.cactus(), 1);
        // After fall and cactus, generic is still one of the last three sources.
        assertEquals(3.0F, hurt(generic, 4), 1e-4F, "still among the last three");
        hurt(sources.fall(), 1);
        hurt(sources.cactus(), 1);
        hurt(sources.magic(), 1);
        // Fall, cactus and magic fill the three remembered places, so generic is forgotten and
        // deals the full 4.
        assertEquals(4.0F, hurt(generic, 4), 1e-4F, "forgotten after three others");

        reset();
        wear(0, ring("{type:'immersive_jewelry:emergency_ward',health_threshold:0.5,absorption:4,cooldown:100}", 1));
        // Threshold 0.5 of 20 is 10; the first hit leaves 15 and grants nothing.
        hurt(generic, 5);
        assertEquals(0.0F, host.player.m_6103_(), "15 left is above the threshold");
        hurt(generic, 5);
        // The second hit leaves exactly 10, and reaching the threshold triggers the 4 absorption.
        assertEquals(4.0F, host.player.m_6103_(), 1e-4F, "10 left is at the threshold");
        host.player.m_7911_(0);
        host.player.m_21153_(20);
        // Health is refilled and absorption cleared, and 12 drops health to 8, but the 100-tick
        // cooldown blocks the ward.
        hurt(generic, 12);
        assertEquals(0.0F, host.player.m_6103_(), "on cooldown");
    }

    @Test
    void combatHooksAdjustTheirEvents() {
        Pig pig = pig();
        // Bonus 0.25 at power 2 adds 0.5 to the 1.5 modifier.
        wear(0, ring("{type:'immersive_jewelry:critical_edge',bonus:0.25}", 2));
        Event.Result[] results = {Event.Result.DEFAULT, Event.Result.DEFAULT, Event.Result.ALLOW, Event.Result.DENY};
        for (int i = 0; i < 4; i++) {
            // i % 3 == 0 makes cases 0 and 3 vanilla crits. The bonus applies when the result is
            // DEFAULT with a vanilla crit (case 0) or ALLOW (case 2), and not on DENY (case 3) or
            // a DEFAULT non-crit (case 1).
            CriticalHitEvent crit = new CriticalHitEvent(host.player, pig, 1.5F, i % 3 == 0);
            crit.setResult(results[i]);
            assertEquals(i % 2 == 0 ? 2.0F : 1.5F, post(crit).getDamageModifier(), 1e-6F, "case " + i);
        }

        // Base looting 1 rises by 0, 1 and 2 at these powers: 0.54 earns no level, 0.55 the first
        // and 1.35 the second.
        float[] powers = {0.54F, 0.55F, 1.35F};
        for (int levels = 0; levels < 3; levels++) {
            wear(0, ring("{type:'immersive_jewelry:looting_bonus'}", powers[levels]));
            assertEquals(1 + levels, post(new LootingLevelEvent(pig, host.level.m_269111_().playerAttack(host.player), 1))
                    .getLootingLevel(), "power " + powers[levels]);
        }

        wear(0, ring("{type:'immersive_jewelry:trophy_experience',bonus:0.5}", 1));
        for (int xp : new int[] {0, 10}) {
            // Bonus 0.5 multiplies the drop by 1.5: 0 stays 0 and 10 becomes 15.
            assertEquals(xp * 3 / 2, post(new LivingExperienceDropEvent(pig, host.player, xp)).getDroppedExperience());
        }

        wear(0, ring("{type:'immersive_jewelry:stealth',reduction:0.5}", 2));
        // Reduction 0.5 at power 2 is 1.0, capped at 0.65, leaving 0.35 against a zombie.
        assertEquals(0.35, host.player.m_20968_(new Zombie(EntityType.f_20501_, host.level)), 1e-6, "capped at 65%");
        // An experience orb is not a mob, so the multiplier stays 1.
        assertEquals(1.0, host.player.m_20968_(new ExperienceOrb(host.level, 0, 0, 0, 1)), 1e-6, "only mobs look");
    }

    @Test
    void bodyHooksCushionMuffleDenyAndCarryExperience() {
        wear(0, ring("{type:'immersive_jewelry:fall_cushion',reduction:0.3}", 3));
        // 0.3 × power 3 = 0.9 is capped at 0.8, leaving a multiplier of 0.2.
        assertEquals(0.2F, post(new LivingFallEvent(host.player, 10, 1.0F)).getDamageMultiplier(), 1e-5F, "capped at 80%");

        wear(0, ring("{type:'immersive_jewelry:effect_immunity',effects:['poison']}", 1));
        // The effect named in the expression is refused when applied, so it is never present
        // afterwards.
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
        assertFalse(host.player.m_21023_(MobEffects.f_19614_));

        wear(0, ring("{type:'immersive_jewelry:muffle_vibrations',sneaking_only:true}", 1));
        for (boolean sneaking : new boolean[] {false, true}) {
            host.sneak(sneaking);
            VanillaGameEvent step = new VanillaGameEvent(host.level, GameEvent.f_157785_, Vec3.f_82478_,
                    new GameEvent.Context(host.player, null));
            // post returns true when the event is cancelled; with sneaking_only, only the sneaking
            // step is muffled.
            assertEquals(sneaking, MinecraftForge.EVENT_BUS.post(step));
        }

        wear(0, ring("{type:'immersive_jewelry:experience_boost',bonus:0.2}", 1));
        for (int value : new int[] {3, 4}) { // 0.6 is carried; then 1.2 gives one and keeps 0.2
            // The orb is worth 3 each time, and the fraction carries between pickups for the same
            // player.
            assertEquals(value, post(new PlayerXpEvent.PickupXp(host.player, new ExperienceOrb(host.level, 0, 0, 0, 3))).getOrb().f_20770_);
        }
    }

    @Test
    void tickEffectsFollowTheirConditionsAndOwnership() {
        wear(0, ring("{type:'immersive_jewelry:conditional_effect',condition:{type:'low_health',below:0.5},"
                + "strong_power:2,effects:[{effect:'speed',duration:100}]}", 2));
        host.tick(10);
        assertFalse(host.player.m_21023_(MobEffects.f_19596_), "healthy");
        // 10 of 20 is exactly 0.5, which already counts as below the threshold.
        host.player.m_21153_(10);
        host.tick(10);
        assertEquals(1, host.player.m_21124_(MobEffects.f_19596_).m_19564_(), "strong power adds one amplifier");

        reset();
        wear(0, ring("{type:'immersive_jewelry:cleanse',cooldown:600,ignore:['weakness']}", 1));
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 0));
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 2000, 0));
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 3000, 0));
        // 25 ticks give the cleanse a chance to run; the 600-tick cooldown lets it remove only one
        // effect in that time.
        host.tick(25);
        assertFalse(host.player.m_21023_(MobEffects.f_19597_), "the longest harmful effect goes");
        assertTrue(host.player.m_21023_(MobEffects.f_19614_), "one per cooldown");
        assertTrue(host.player.m_21023_(MobEffects.f_19613_) && host.player.m_21023_(MobEffects.f_19596_));

        reset();
        String shell = "{type:'immersive_jewelry:absorption_shell',amount:4,recharge:20}";
        wear(0, ring(shell, 1));
        // 25 ticks outlast the 20-tick recharge, so the 4-point shell is in place.
        host.tick(25);
        assertEquals(4.0F, host.player.m_6103_(), 1e-4F);
        wear(0, ItemStack.f_41583_);
        assertEquals(0.0F, host.player.m_6103_(), "its own shell goes with it");
        wear(0, ring(shell, 1));
        // Absorption is set to 10, more than the 4 the shell can give.
        host.player.m_7911_(10);
        wear(0, ItemStack.f_41583_);
        // When the shell is removed, absorption above what the piece could have granted is left
        // alone.
        assertEquals(10.0F, host.player.m_6103_(), "absorption it could not have given stays");
    }

    @Test
    void profileBonusesSpeedMiningJumpAndDrawWithinTheirCaps() {
        wear(0, ring("{type:'immersive_jewelry:mining_focus',mode:'any',bonus:5}", 1));
        // Bonus 5 would give 2 × 6 = 12; the cap at four times the base speed of 2 gives 8.
        assertEquals(8.0F, post(new PlayerEvent.BreakSpeed(host.player, Blocks.f_50069_.m_49966_(), 2.0F, BlockPos.f_121853_))
                .getNewSpeed(), 1e-4F, "at most four times");

        // Reduction 0 isolates the jump part of fall_cushion.
        String jump = "{type:'immersive_jewelry:fall_cushion',reduction:0,jump_boost:0.3}";
        wear(0, ring(jump, 2));
        wear(1, ring(jump, 2));
        for (boolean sneaking : new boolean[] {false, true}) {
            host.sneak(sneaking);
            // Velocity is zeroed before each jump so the vertical component read back is the boost
            // alone.
            host.player.m_20334_(0, 0, 0);
            post(new LivingEvent.LivingJumpEvent(host.player));
            // Two pieces at power 2 would add well over 0.3, yet the lift is 0.3, so the sum is
            // capped there; while sneaking no boost is added.
            assertEquals(sneaking ? 0.0 : 0.3, host.player.m_20184_().f_82480_, 1e-6, "sneaking " + sneaking);
        }

        // Quickdraw 0.25 takes a tick off the draw every fourth tick.
        wear(0, ring("{type:'immersive_jewelry:quickdraw',bonus:0.25}", 1));
        ItemStack bow = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("bow")));
        for (int drawn = 1; drawn <= 4; drawn++) {
            // Each call passes the remaining duration for a draw of that many ticks; only the
            // fourth drawn tick comes back one lower.
            assertEquals(bow.m_41779_() - drawn - (drawn == 4 ? 1 : 0),
                    post(new LivingEntityUseItemEvent.Tick(host.player, bow, bow.m_41779_() - drawn)).getDuration(), "drawn " + drawn);
        }
        // At the 0.5 cap, a draw of eight ticks loses one every second tick drawn: at 2, 4 and 6.
        wear(0, ring("{type:'immersive_jewelry:quickdraw',bonus:0.5}", 1));
        int left = bow.m_41779_();
        for (int tick = 0; tick < 8; tick++) {
            // The returned duration, less 1 for the tick itself, feeds the next call, so earlier
            // cuts carry forward across the eight ticks.
            left = post(new LivingEntityUseItemEvent.Tick(host.player, bow, left)).getDuration() - 1;
        }
        // Eight ticks elapsed plus the three extra ticks removed.
        assertEquals(bow.m_41779_() - 8 - 3, left);
    }

    // ---- data errors ----

    @Test
    void badEffectDataFailsAtLoad() {
        // An unknown effect id fails at parse.
        assertThrows(JsonParseException.class, () -> parse("on_hit", "{effects:[{effect:'rules:nothing'}]}"));
        // Amplifier 5 is rejected while 4 with a 12000-tick duration on the next line is accepted,
        // so 4 is the largest amplifier that loads.
        assertThrows(JsonParseException.class, () -> parse("on_hit", "{effects:[{effect:'speed',amplifier:5}]}"));
        parse("on_hit", "{effects:[{effect:'speed',amplifier:4,duration:12000}]}");
        // The string 'flying' is not an accepted condition while 'sneaking' is; a max_light of 16
        // is rejected.
        assertThrows(JsonParseException.class, () -> parse("conditional_effect", "{condition:'flying'}"));
        parse("conditional_effect", "{condition:'sneaking'}");
        assertThrows(JsonParseException.class, () -> parse("conditional_effect", "{condition:{type:'in_darkness',max_light:16}}"));
        assertThrows(JsonParseException.class,
                () -> parse("attribute", "{modifiers:[{attribute:'minecraft:generic.armor',amount:1,operation:'divide'}]}"));
        // An attribute id with no registered attribute throws EffectUnavailableException rather
        // than a JSON error.
        assertThrows(EffectUnavailableException.class, () -> parse("attribute", "{modifiers:[{attribute:'rules:none',amount:1}]}"));
        assertThrows(JsonParseException.class, () -> parse("mining_focus", "{mode:'sideways'}"));
        // A second looting level cheaper than the first is rejected.
        assertThrows(JsonParseException.class, () -> parse("looting_bonus", "{first_level_power:1,second_level_power:0.5}"));
    }

    static void parse(String type, String json) {
        // Looks the type up under the mod's own namespace and parses the JSON directly, bypassing
        // the test contributor and any worn piece.
        ImmersiveJewelryAPI.effectType(ImmersiveJewelry.id(type)).parse(JsonParser.parseString(json).getAsJsonObject());
    }
}
