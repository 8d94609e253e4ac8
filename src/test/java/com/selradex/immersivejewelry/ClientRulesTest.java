/*
 * Drives the mod's client-side rules against one shared Host, which the static block starts after
 * it points the game's time source at a hand-moved nanosecond clock. The static helpers build the
 * pieces each test needs: definitions, sample cut stones, gold rings, design recipes, cut and
 * bench work orders, and pose snapshots. Each test then feeds these into one client feature and
 * asserts what it produces. The host, clock, client config and client definitions are shared by
 * all tests, so tests that change a config value or the definitions restore them in finally
 * blocks. Stations are placed at distinct positions, and the clock is only ever moved forward.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.ClientEffects;
import com.selradex.immersivejewelry.client.ClientPacketHandler;
import com.selradex.immersivejewelry.client.JewelryColors;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.compat.jei.DesignCategory;
import com.selradex.immersivejewelry.client.compat.jei.GemCuttingCategory;
import com.selradex.immersivejewelry.client.compat.jei.ReferenceCategory;
import com.selradex.immersivejewelry.client.compat.ponder.JewelryPonder;
import com.selradex.immersivejewelry.client.guide.HandbookNavigator;
import com.selradex.immersivejewelry.client.guide.HelpTopics;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.presentation.PresentationClock;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerClip;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerPoses;
import com.selradex.immersivejewelry.client.presentation.anim.PoseRules;
import com.selradex.immersivejewelry.client.presentation.worn.WornAppearance;
import com.selradex.immersivejewelry.client.presentation.worn.WornJewelryRenderer;
import com.selradex.immersivejewelry.client.presentation.worn.WornJewelryRenderer.Place;
import com.selradex.immersivejewelry.client.screen.JewelryGui;
import com.selradex.immersivejewelry.client.screen.JewelrySlotsScreen;
import com.selradex.immersivejewelry.client.workstation.WorkstationKeys;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.DefinitionKind;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.ClientHooks;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.workstation.BenchPlanner;
import com.selradex.immersivejewelry.workstation.CutPlanner;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.host.Host;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Rules of the client part: tints, notices, effects, help topics and the help round trip, body poses,
 * Ponder lessons, worn jewelry, the presentation clock, JEI, the definitions sync and the slots button.
 * Built-in slots (no Curios), so the mod's own slots and layer are active.
 */
class ClientRulesTest {
    /** The client's clock in nanoseconds, moved by hand. */
    static final AtomicLong clock = new AtomicLong(1_000_000_000L);
    /**
     * The running game, shared by every test. It is assigned once in the static block and exposes
     * the server and client levels, the client, the local player and the JEI runtimes.
     */
    static final Host host;
    /**
     * The metal id used for every ring and blank built here, so tint and subtype expectations can
     * read its colour and id.
     */
    static final ResourceLocation GOLD = new ResourceLocation("minecraft", "gold");

    static {
        // Set before the host starts so the list is already present at start-up. The list names no
        // Curios, which matches the class comment's built-in slots.
        System.setProperty("immersivejewelry.mods", "jei,jade,patchouli,ponder,geckolib,playeranimator,immersive_smithing");
        // Routes the game's time source to the AtomicLong before the host starts, so client timing
        // follows that value. Tests move time with clock.addAndGet. The start value of
        // 1_000_000_000 ns is one second.
        Util.timeSource = clock::get;
        host = Host.start();
    }

    /**
     * Returns whatever the client definitions are at call time instead of caching them, so reads
     * after syncDefinitions or setClient see the replacement.
     */
    static JewelryDefinitions defs() {
        return JewelryDefinitions.client();
    }

    /**
     * Looks up the gem and cut by id in the mod's namespace and asks the factory for a sample cut
     * stone at the given quality. The quality also drives its sparkle.
     */
    static GemData cut(String gem, String cut, float quality) {
        return JewelryFactory.sampleCut(defs().gem(ImmersiveJewelry.id(gem)), defs().cut(ImmersiveJewelry.id(cut)), quality);
    }

    /**
     * A gold ring with exactly one stone and the named finish, with the remaining factory
     * arguments fixed. Tint, help-topic and JEI tests all build their pieces from this.
     */
    static ItemStack piece(GemData stone, String finish) {
        return JewelryFactory.jewelry(ImmersiveJewelry.id("ring"), JewelryFactory.metal(defs(), GOLD),
                List.of(stone), null, ImmersiveJewelry.id(finish), 0.8f, 0.8f, null);
    }

    /**
     * Searches the host level's recipes of the jewelry-design type for the one whose id is
     * designs/<path>. orElseThrow makes a mistyped path fail the test at this point.
     */
    static JewelryDesignRecipe design(String path) {
        return host.level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).stream()
                .filter(r -> r.m_6423_().equals(ImmersiveJewelry.id("designs/" + path))).findFirst().orElseThrow();
    }

    // ---- item tints -------------------------------------------------------------------------------

    @Test
    void tintsFollowFinishDamageAndQuality() {
        var defs = defs();
        int gold = defs.metalDefinition(GOLD).color();
        var antique = defs.finish(ImmersiveJewelry.id("antique"));
        // A finish with a recess colour mixes it in and names its highlight; one without darkens by its shade.
        ItemStack ring = piece(cut("diamond", "round", 0.8f), "antique");
        // Antique has a recess colour, so layer 1 is gold mixed 0.7 toward that colour and layer 2
        // is the finish's highlight colour.
        assertEquals(JewelryGui.mix(gold, antique.recessColor(), 0.7f), JewelryColors.jewelry(ring, 1));
        assertEquals(antique.highlightColor(), JewelryColors.jewelry(ring, 2));
        float shade = defs.finish(ImmersiveJewelry.id("burnished")).shade();
        // Burnished has no recess colour. The gold is given full alpha, scaled by 1 - shade, and
        // then stripped back to RGB with & 0xFFFFFF. For example, a shade of 0.2 multiplies each
        // channel by 0.8.
        assertEquals(JewelryGui.scale(0xFF000000 | gold, 1f - shade) & 0xFFFFFF,
                JewelryColors.jewelry(piece(cut("diamond", "round", 0.8f), "burnished"), 1));
        // A chipped body is clouded toward grey, a scratched one not; sparkle grows with quality and intensity.
        GemData diamond = cut("diamond", "round", 0.8f);
        // The gem's defined body colour, used as the undamaged reference for the damage checks.
        int body = JewelryColors.gemColor(defs, diamond.gem());
        assertEquals(body, JewelryColors.gemBody(defs, diamond.withDamage(GemDamage.SCRATCHED)));
        // Chipping mixes the body 25% toward 0x9A9A9A.
        assertEquals(JewelryGui.mix(body, 0x9A9A9A, 0.25f), JewelryColors.gemBody(defs, diamond.withDamage(GemDamage.CHIPPED)));
        int sparkle = defs.gem(diamond.gem()).sparkleColor();
        // At the default intensity and quality 1, the sparkle is the gem's sparkle colour mixed
        // 35% toward white.
        assertEquals(JewelryGui.mix(sparkle, 0xFFFFFF, 0.35f), JewelryColors.sparkle(defs, diamond, 1f));
        // With intensity 0 the sparkle collapses to the body colour. The finally block restores
        // the default so later tests are not affected.
        ClientConfig.GEM_SPARKLE_INTENSITY.set(0.0);
        try {
            assertEquals(body, JewelryColors.sparkle(defs, diamond, 1f));
        } finally {
            ClientConfig.GEM_SPARKLE_INTENSITY.set(ClientConfig.GEM_SPARKLE_INTENSITY.getDefault());
        }
        // A rough stone sparkles as quality 0.25, a cut one at its cut quality.
        GemData rough = GemData.rough(diamond.gem(), 1f, 0.7f, 0.1f);
        // Layer 1 of a rough-stone item equals the sparkle at quality 0.25, whatever the stone's
        // own values.
        assertEquals(JewelryColors.sparkle(defs, rough, 0.25f), JewelryColors.stone(RoughGemItem.create(rough), 1));
        // A cut stone item's layer 1 uses the stone's own 0.8 quality.
        assertEquals(JewelryColors.sparkle(defs, diamond, 0.8f), JewelryColors.stone(CutGemItem.create(diamond), 1));
        // A blank's upper layer is lightened.
        ItemStack blank = JewelryFactory.blank(ModItems.RING_BLANK.get(), JewelryFactory.metal(defs, GOLD), 0.7f);
        // Layer 1 of a blank is gold mixed 45% toward white.
        assertEquals(JewelryGui.mix(gold, 0xFFFFFF, 0.45f), JewelryColors.blank(blank, 1));
    }

    @Test
    void unknownIdsSampledGemsAndTheRenderCache() {
        // Unknown metals keep their own colour or fall back to grey; unknown gems get a fixed colour.
        ResourceLocation tin = new ResourceLocation("other", "tin");
        // A metal id unknown to the definitions keeps the colour carried in its MetalRef. A value
        // of -1 means it carries none, so the fixed grey 0xB8BCC0 is used.
        assertEquals(0x123456, JewelryColors.metalColor(defs(), MetalRef.of(tin, null, 0x123456)));
        assertEquals(0xB8BCC0, JewelryColors.metalColor(defs(), MetalRef.of(tin, null, -1)));
        // An unknown gem id gets the fixed colour 0xB8C4CC rather than null or an exception.
        assertEquals(0xB8C4CC, JewelryColors.gemColor(defs(), new ResourceLocation("other", "opal")));

        // An auto gem averages the opaque ABGR texels of its source's sprite, kept until samples are cleared.
        JsonObject gem = JsonParser.parseString("{\"ingredient\": {\"item\": \"minecraft:diamond\"},"
                + " \"base_color\": \"#102030\", \"auto\": true}").getAsJsonObject();
        ResourceLocation id = new ResourceLocation("forge", "sampled");
        Map<DefinitionKind, Map<ResourceLocation, JsonObject>> json = new EnumMap<>(DefinitionKind.class);
        json.put(DefinitionKind.GEMS, Map.of(id, gem));
        // Builds a definition set holding only this gem. The error consumer discards every
        // reported problem.
        JewelryDefinitions defs = JewelryDefinitions.build(json, e -> {});
        // Only the top row is written, and the expected averages count only these two opaque
        // texels.
        NativeImage image = new NativeImage(2, 2, true);
        image.m_84988_(0, 0, 0xFF1020F0);
        image.m_84988_(1, 0, 0xFF1030F4);
        var sprite = new TextureAtlasSprite(TextureAtlas.f_118259_, new SpriteContents(id, image), 16, 16, 0, 0);
        var items = host.mc.m_91291_();
        // Points the diamond's item model at the test sprite, so sampling reads this image.
        items.setModel(Items.f_42415_, () -> sprite);
        try {
            // Clears first so a sample cached by an earlier test cannot answer.
            JewelryColors.clearSamples();
            // The texels are ABGR. Averaging R (F0, F4 → F2), G (20, 30 → 28) and B (10, 10 → 10)
            // gives RGB 0xF22810.
            assertEquals(0xF22810, JewelryColors.gemColor(defs, id));
            image.m_84988_(1, 0, 0xFF1020F0);
            // The texel change is ignored because the first result is cached per gem.
            assertEquals(0xF22810, JewelryColors.gemColor(defs, id));
            JewelryColors.clearSamples();
            // After clearing, both texels are F0/20/10, so the average is 0xF02010.
            assertEquals(0xF02010, JewelryColors.gemColor(defs, id));
            // A model with no opaque texels makes sampling fall back to the defined base_color.
            items.setModel(Items.f_42415_, BakedModel.MISSING); // nothing opaque: the defined colour
            JewelryColors.clearSamples();
            assertEquals(0x102030, JewelryColors.gemColor(defs, id));
        } finally {
            // Restores the missing model and clears samples so the test sprite does not leak into
            // other tests.
            items.setModel(Items.f_42415_, BakedModel.MISSING);
            JewelryColors.clearSamples();
        }

        // A cached stack keeps its resolved colours; only the innermost, very same stack is served.
        ItemStack ring = piece(cut("ruby", "round", 0.8f), "polished");
        // The ring's metal colour is resolved before any cache is opened and kept as the
        // reference.
        int metal = JewelryColors.jewelry(ring, 0);
        // Try-with-resources closes each render cache in reverse order, which restores the outer
        // one as innermost.
        try (var outer = JewelryColors.cacheForRender(ring)) {
            // Overwrites the ring's data with a metal carrying 0x123456 while the outer cache
            // still holds the old colours.
            new JewelryData(ImmersiveJewelry.id("ring"), MetalRef.of(tin, null, 0x123456), List.of(), null, null,
                    0.5f, 0.5f, 0.5f, 1f, 0, Set.of(), null, false, null).apply(ring);
            // Opening a cache for a different stack makes that stack the innermost one, so the
            // ring is no longer served from the outer cache.
            try (var inner = JewelryColors.cacheForRender(new ItemStack(ModItems.CUT_GEM.get()))) {
                // The ring misses the cache and resolves its new data, giving 0x123456.
                assertEquals(0x123456, JewelryColors.jewelry(ring, 0));
            }
            // With the inner cache closed, the outer cache serves the ring its pre-change colour
            // again.
            assertEquals(metal, JewelryColors.jewelry(ring, 0));
            // A copy is not the very same stack, so it is resolved from its data even while the
            // cache is open.
            assertEquals(0x123456, JewelryColors.jewelry(ring.m_41777_(), 0));
        }
        // Once every cache is closed, reads go back to the stack's current data.
        assertEquals(0x123456, JewelryColors.jewelry(ring, 0));
    }

    // ---- station notices and effects --------------------------------------------------------------

    @Test
    void noticesStackDedupeExpireAndFallBack() {
        // Starts empty so notices left over from earlier tests do not change the counts.
        StationNotices.clear();
        // Five posts with "a" repeated. The list holds three notices, and a repost moves a notice
        // to the top instead of adding a second copy.
        for (String key : new String[] {"a", "b", "c", "a", "d"}) {
            StationNotices.show(Component.m_237115_("message.test." + key), false);
        }
        // "a" moved to the top when reposted, so "b" was the oldest and fell off.
        assertEquals(3, StationNotices.count());
        assertFalse(StationNotices.showing("message.test.b"));
        assertTrue(StationNotices.showing("message.test.a") && StationNotices.showing("message.test.d"));
        // A literal with a key's wording replaces that text but never counts as showing the key.
        StationNotices.show(Component.m_237113_("message.test.c"), true);
        assertEquals(3, StationNotices.count());
        assertFalse(StationNotices.showing("message.test.c"));
        // Notices age out in the first frame after their lifetime.
        host.tick(1);
        assertEquals(3, StationNotices.count());
        // Moves the clock just past the lifetime: NOTICE_SECONDS × 1000 + 1 milliseconds, times
        // 1,000,000 to get nanoseconds. For 5 seconds that is 5001 ms, or 5,001,000,000 ns.
        clock.addAndGet((ClientConfig.get(ClientConfig.NOTICE_SECONDS) * 1000L + 1) * 1_000_000L);
        host.tick(1);
        assertEquals(0, StationNotices.count());
        // With notices off the message goes to the action bar.
        ClientConfig.STATION_NOTICES.set(false);
        try {
            StationNotices.show(Component.m_237115_("message.test.e"), false);
            assertEquals(0, StationNotices.count());
            assertEquals("message.test.e", host.mc.gui.overlayMessage().getString());
        } finally {
            ClientConfig.STATION_NOTICES.set(true);
        }
    }

    /**
     * Empties the client's record of added particles, spawns one station effect of the given type
     * at a fixed spot with a fixed colour, and returns how many particles it added.
     */
    private static int particles(int type, float strength) {
        var added = host.mc.f_91061_.added();
        added.clear();
        ClientEffects.spawn(new StationEffectPacket(0.5, 2, 0.5, type, 0xFF0000, strength));
        return added.size();
    }

    @Test
    void effectCountsScaleWithStrengthAndDensity() {
        assertEquals(3, particles(0, 0.5f)); // 1 + 3 x 0.5 = 2.5, rounded up
        assertEquals(13, particles(1, 0f)); // ten dust and three sparkles
        assertEquals(2, particles(2, 0f));
        assertEquals(1, particles(3, 0f)); // never below one
        assertEquals(5, particles(3, 5f));
        assertEquals(5, particles(4, 0f));
        assertEquals(2, particles(5, 0f));
        // Type 6 at full strength gives twelve.
        assertEquals(12, particles(6, 1f));
        try {
            // Density scales every group. With ten dust and three sparkles at 0.1, each group
            // rounds to one, giving two.
            ClientConfig.PARTICLE_DENSITY.set(0.1);
            assertEquals(2, particles(1, 0f)); // each group still shows one
            ClientConfig.PARTICLE_DENSITY.set(0.0);
            // Density 0 spawns nothing, even at full strength. The finally block restores the
            // default density.
            assertEquals(0, particles(1, 1f));
        } finally {
            ClientConfig.PARTICLE_DENSITY.set(ClientConfig.PARTICLE_DENSITY.getDefault());
        }
    }

    // ---- help topics and the help round trip ------------------------------------------------------

    static CutWork cutWork(GemData stone, String cut, boolean recut) {
        var def = defs().cut(ImmersiveJewelry.id(cut));
        return new CutWork(1, def.id(), recut, 1, CutPlanner.params(defs(), defs().gemOrGeneric(stone.gem()), stone, def,
                LapItem.Tier.SANDSTONE, WorkSessionManager.Preferences.NONE, 1f, 1));
    }

    /**
     * Builds an ASSEMBLE order for the named design at the given stage and finish (null means
     * none). Its setting simulation is planned for the given number of identical 0.8 round
     * diamonds in SET mode.
     */
    static BenchWork assembly(String design, BenchWork.Stage stage, int stones, String finish) {
        BenchWork work = new BenchWork(1, BenchWork.Kind.ASSEMBLE, 1);
        var recipe = design(design);
        work.setDesign(recipe.m_6423_());
        work.setStage(stage);
        work.setFinish(finish == null ? null : ImmersiveJewelry.id(finish));
        work.setSetting(new SettingSim(BenchPlanner.settingParams(defs(), recipe, stones,
                Collections.nCopies(stones, cut("diamond", "round", 0.8f)), 1f, WorkSessionManager.Preferences.NONE, 1f),
                SettingSim.Mode.SET));
        return work;
    }

    /**
     * Formats a topic as "<entry path> <lesson name>", so expectations read as one string like
     * "wheel/cuts ROUND_CUT".
     */
    static String topic(HelpTopics.Topic topic) {
        return topic.entry().m_135815_() + " " + topic.lesson();
    }

    @Test
    void helpTopicsFollowTheStationsState() {
        // An empty wheel points at appraisal and sources.
        var wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), new BlockPos(6, 1, 6), Direction.NORTH);
        assertEquals("wheel/wheel APPRAISAL_AND_SOURCES", topic(HelpTopics.station(wheel)));
        GemData rough = GemData.rough(ImmersiveJewelry.id("diamond"), 1f, 0.7f, 0.1f);
        // A stone mounted without a work order points at the cuts entry.
        wheel.setStone(RoughGemItem.create(rough));
        assertEquals("wheel/cuts ROUND_CUT", topic(HelpTopics.station(wheel)));
        // Each planned cut maps to its own lesson, named after the cut in upper case with _CUT
        // appended.
        for (String cut : new String[] {"brilliant", "emerald", "cabochon", "round"}) {
            wheel.setWork(cutWork(rough, cut, false));
            assertEquals("wheel/cutting " + cut.toUpperCase() + "_CUT", topic(HelpTopics.station(wheel)));
        }
        // The recut flag wins over the cut's own lesson.
        wheel.setWork(cutWork(rough, "brilliant", true));
        assertEquals("wheel/recutting CUT_MISTAKES_AND_RECUT", topic(HelpTopics.station(wheel)));

        // Placed away from the wheel so the two stations do not share a block.
        var bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), new BlockPos(6, 1, -6), Direction.NORTH);
        assertEquals("setting/bench FOLIO_AND_SKETCH", topic(HelpTopics.station(bench)));
        bench.setClamp(JewelryFactory.blank(ModItems.RING_BLANK.get(), JewelryFactory.metal(defs(), GOLD), 0.7f));
        // A blank in the clamp moves the topic to the design folio.
        assertEquals("designs/folio FOLIO_AND_SKETCH", topic(HelpTopics.station(bench)));
        // An assembly order with no design yet still points at the folio.
        bench.setWork(new BenchWork(1, BenchWork.Kind.ASSEMBLE, 1));
        assertEquals("designs/folio FOLIO_AND_SKETCH", topic(HelpTopics.station(bench)));
        Object[][] works = {
                {assembly("solitaire_ring", BenchWork.Stage.SETTING, 1, null), "setting/prongs SEAT_AND_PRONGS"},
                {assembly("trilogy_ring", BenchWork.Stage.SETTING, 3, null), "setting/prongs THREE_STONES"},
                {assembly("bezel_ring", BenchWork.Stage.SETTING, 1, null), "setting/bezels BEZEL_SETTING"},
                {assembly("solitaire_ring", BenchWork.Stage.FINISHING, 1, "polished"), "finishing/finishes POLISHED_FINISH"},
                {assembly("solitaire_ring", BenchWork.Stage.FINISHING, 1, "burnished"), "finishing/finishes BURNISHED_FINISH"},
                {assembly("solitaire_ring", BenchWork.Stage.FINISHING, 1, "antique"), "finishing/finishes ANTIQUE_FINISH"},
                {new BenchWork(1, BenchWork.Kind.REMOVE, 1), "care/rework REMOVE_AND_REUSE"},
                {new BenchWork(1, BenchWork.Kind.REPAIR, 1), "care/rework RETIGHTEN_AND_REPAIR"},
                {new BenchWork(1, BenchWork.Kind.RETIGHTEN, 1), "care/rework RETIGHTEN_AND_REPAIR"},
                {new BenchWork(1, BenchWork.Kind.REFINISH, 1), "finishing/refinishing REFINISH_AND_RESUME"}};
        // Each order replaces the last, so only the current order's kind, stage, design, stone
        // count and finish decide the topic.
        for (Object[] w : works) {
            bench.setWork((BenchWork) w[0]);
            assertEquals(w[1], topic(HelpTopics.station(bench)));
        }
        // With no order but a finished ring in the clamp, the topic is care and repair.
        bench.setWork(null);
        bench.setClamp(piece(cut("ruby", "round", 0.8f), "polished"));
        assertEquals("care/rework RETIGHTEN_AND_REPAIR", topic(HelpTopics.station(bench)));
    }

    @Test
    void helpTopicsForItemsAndLessonIds() {
        Object[][] cases = {
                {new ItemStack(ModItems.LAPIDARY_WHEEL.get()), "wheel/wheel ROUND_CUT"},
                {new ItemStack(ModItems.DIAMOND_LAP.get()), "start/stations LAPS_AND_TOOLS"},
                {new ItemStack(ModItems.FINE_PLIERS.get()), "setting/prongs SEAT_AND_PRONGS"},
                {RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 0.5f, 0.1f)), "stones/appraisal APPRAISAL_AND_SOURCES"},
                {CutGemItem.create(cut("ruby", "round", 0.5f)), "wheel/cuts CUT_MISTAKES_AND_RECUT"},
                {new ItemStack(ModItems.GEM_DUST.get()), "wheel/recutting CUT_MISTAKES_AND_RECUT"},
                {new ItemStack(ModItems.POLISHING_COMPOUND.get()), "finishing/finishes POLISHED_FINISH"},
                {DesignSketchItem.create(ImmersiveJewelry.id("designs/diadem")), "designs/sketches FOLIO_AND_SKETCH"},
                {new ItemStack(ModItems.CIRCLET_FRAME.get()), "metal/blanks BLANK_ROUTES"},
                {new ItemStack(ModItems.UNFINISHED_JEWELRY.get()), "start/leaving REFINISH_AND_RESUME"},
                {new ItemStack(ModItems.JEWELERS_HANDBOOK.get()), "start/welcome FIRST_PIECE"},
                {new ItemStack(Items.f_42415_), "stones/sources APPRAISAL_AND_SOURCES"}};
        for (Object[] c : cases) {
            // The supplier prints the stack only when an assertion fails, which tells the rows
            // apart.
            assertEquals(c[1], topic(HelpTopics.item((ItemStack) c[0])), c[0]::toString);
        }
        // An empty stack and an unrelated item have no topic and give null.
        assertNull(HelpTopics.item(ItemStack.f_41583_));
        assertNull(HelpTopics.item(new ItemStack(Items.f_42587_)));
        for (String entry : HelpTopics.ENTRIES) { // every entry a topic may name is in the book
            // Opens and closes each entry through Patchouli, so the loop reaches every entry a
            // topic can name.
            PatchouliAPI.INSTANCE.openEntryComponents(HandbookNavigator.BOOK, ImmersiveJewelry.id(entry));
            PatchouliAPI.INSTANCE.closeBookGUI();
        }
        // Atlas lookup accepts a design id with or without the designs/ prefix, but only in the
        // mod's namespace and only for known designs.
        assertEquals(Lessons.ATLAS_BEZEL_RING, Lessons.atlas(ImmersiveJewelry.id("designs/bezel_ring")));
        assertEquals(Lessons.ATLAS_BEZEL_RING, Lessons.atlas(ImmersiveJewelry.id("bezel_ring")));
        assertNull(Lessons.atlas(new ResourceLocation("other", "designs/bezel_ring")));
        assertNull(Lessons.atlas(ImmersiveJewelry.id("designs/unknown")));
    }

    @Test
    void helpKeyHeldBecomesALessonAndTheReturnIsTold() {
        // A position no other test uses, so this wheel is fresh.
        BlockPos pos = new BlockPos(-6, 1, 6);
        // host.place returns the server-side entity, which is where the stone and work are changed
        // later.
        var server = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        // The client's copy at the same position. Help reads this copy, which only sees server
        // changes after host ticks.
        var wheel = (LapidaryWheelBlockEntity) host.clientLevel.m_7702_(pos);
        var patchouli = PatchouliAPI.INSTANCE;
        StationNotices.clear();
        // Released before the hold time: the entry opens; closing it with the station unchanged is told so.
        HandbookNavigator.help(wheel, () -> {}, true, false);
        // The key is still held after one tick, so nothing has opened yet.
        HandbookNavigator.tick(true);
        assertTrue(HandbookNavigator.helpPending());
        // Releasing before the hold time opens the station's entry instead of a lesson.
        HandbookNavigator.tick(false);
        assertEquals(ImmersiveJewelry.id("wheel/wheel"), patchouli.getOpenEntry());
        patchouli.closeBookGUI();
        // One tick after the book closes, the unchanged-station return notice shows.
        host.tick(1);
        assertTrue(StationNotices.showing("message.immersive_jewelry.help_return"));

        // Held for the hold time: the lesson plays, then the entry; work begun meanwhile is told on return.
        StationNotices.clear();
        HandbookNavigator.help(wheel, () -> {}, true, false);
        // Holds for HOLD_TO_WATCH_TICKS − 1 ticks, one short of the hold time, so help is still
        // pending. With a hold of 10, nine ticks pass here and the tenth opens the lesson.
        for (int i = 1; i < HandbookNavigator.HOLD_TO_WATCH_TICKS; i++) HandbookNavigator.tick(true);
        assertTrue(HandbookNavigator.helpPending());
        HandbookNavigator.tick(true);
        // Reaching the hold time opens Ponder on the lesson for the wheel's current empty state.
        var ui = assertInstanceOf(PonderUI.class, host.mc.f_91080_);
        assertEquals(Lessons.APPRAISAL_AND_SOURCES.sceneId(), ui.getActiveScene().getId());
        GemData rough = GemData.rough(ImmersiveJewelry.id("diamond"), 1f, 0.7f, 0.1f);
        // Changes the server wheel while the lesson is open. Two ticks let the change reach the
        // client copy.
        server.setStone(RoughGemItem.create(rough));
        server.setWork(cutWork(rough, "round", false));
        host.tick(2);
        // Closing the screen must run on the client thread. The following tick then opens the
        // entry.
        host.asClient(() -> host.mc.m_91152_(null));
        host.tick(1);
        assertEquals(ImmersiveJewelry.id("wheel/wheel"), patchouli.getOpenEntry());
        patchouli.closeBookGUI();
        host.tick(1);
        // Because the station changed while help was open, the changed notice replaces the plain
        // return notice.
        assertTrue(StationNotices.showing("message.immersive_jewelry.help_return_changed"));
        assertFalse(StationNotices.showing("message.immersive_jewelry.help_return"));
    }

    // ---- body poses --------------------------------------------------------------------------------

    static PoseRules.Snapshot wheel(boolean stone, Item lap, boolean contact) {
        return new PoseRules.Snapshot(true, stone, lap, contact, false, false, stone, null, null, false,
                SettingStyle.PRONG, null, 0, false, 0);
    }

    /**
     * A bench-side snapshot. The work flag is derived from kind != null and the surface flag from
     * surface != null, so a null kind or surface means none.
     */
    static PoseRules.Snapshot bench(boolean clamp, boolean finished, BenchWork.Kind kind, BenchWork.Stage stage,
                                    boolean grip, SettingStyle style, SurfaceParams.Mode surface, int phase, int seated) {
        return new PoseRules.Snapshot(false, false, null, false, clamp, finished, kind != null, kind, stage, grip,
                style, surface, phase, surface != null, seated);
    }

    @Test
    void posesFollowTheStationsChanges() {
        Item emery = ModItems.EMERY_LAP.get();
        // Wheel: a lap swap beats a mount, and only lifting off is a beat.
        assertNull(PoseRules.change(null, wheel(false, emery, false)));
        assertEquals(JewelerClip.LAP_CHANGE, PoseRules.change(wheel(false, emery, false), wheel(true, ModItems.DIAMOND_LAP.get(), false)));
        assertEquals(JewelerClip.WHEEL_MOUNT, PoseRules.change(wheel(false, emery, false), wheel(true, emery, false)));
        assertEquals(JewelerClip.WHEEL_LIFT, PoseRules.change(wheel(true, emery, true), wheel(true, emery, false)));
        // Touching the lap down is not a beat. Only lifting off plays one, and the held grind
        // covers contact.
        assertNull(PoseRules.change(wheel(true, emery, false), wheel(true, emery, true)));
        assertEquals(JewelerClip.WHEEL_GRIND, PoseRules.held(wheel(true, emery, true)));
        // Bench: a piece finished here is inspected; clamp changes place or collect; a seated stone is a beat.
        var idle = bench(false, false, null, null, false, SettingStyle.PRONG, null, 0, 0);
        var blank = bench(true, false, null, null, false, SettingStyle.PRONG, null, 0, 0);
        var setting = bench(true, false, BenchWork.Kind.ASSEMBLE, BenchWork.Stage.SETTING, false, SettingStyle.PRONG, null, 0, 0);
        var seated = bench(true, false, BenchWork.Kind.ASSEMBLE, BenchWork.Stage.SETTING, false, SettingStyle.PRONG, null, 0, 1);
        var done = bench(true, true, null, null, false, SettingStyle.PRONG, null, 0, 0);
        // Moving from the wheel to a bench with a blank plays nothing.
        assertNull(PoseRules.change(wheel(false, emery, false), blank));
        assertEquals(JewelerClip.BENCH_PLACE, PoseRules.change(idle, blank));
        assertEquals(JewelerClip.BENCH_COLLECT, PoseRules.change(blank, idle));
        assertEquals(JewelerClip.TWEEZERS_SEAT, PoseRules.change(setting, seated));
        // A drop in the seated count is not a beat.
        assertNull(PoseRules.change(seated, setting));
        assertEquals(JewelerClip.INSPECT_PIECE, PoseRules.change(seated, done));
        // A finished piece appearing on an empty clamp is placed rather than inspected, because it
        // was not finished here.
        assertEquals(JewelerClip.BENCH_PLACE, PoseRules.change(idle, done));
        // Held postures by kind, stage, grip, style and surface.
        assertEquals(JewelerClip.BENCH_READY, PoseRules.held(setting));
        assertEquals(JewelerClip.PLIERS_SQUEEZE, PoseRules.held(bench(true, false, BenchWork.Kind.ASSEMBLE,
                BenchWork.Stage.SETTING, true, SettingStyle.PRONG, null, 0, 1)));
        assertEquals(JewelerClip.BEZEL_PUSH, PoseRules.held(bench(true, false, BenchWork.Kind.ASSEMBLE,
                BenchWork.Stage.SETTING, true, SettingStyle.BEZEL, null, 0, 1)));
        assertEquals(JewelerClip.PRY_STONE, PoseRules.held(bench(true, false, BenchWork.Kind.REMOVE,
                BenchWork.Stage.SETTING, true, SettingStyle.BEZEL, null, 0, 1)));
        Object[][] surfaces = {{SurfaceParams.Mode.POLISH, 0, JewelerClip.POLISH_WIPE},
                {SurfaceParams.Mode.BURNISH, 0, JewelerClip.BURNISH_PASS}, {SurfaceParams.Mode.PATINA, 0, JewelerClip.PATINA_DAB},
                {SurfaceParams.Mode.PATINA, 1, JewelerClip.POLISH_WIPE}, {SurfaceParams.Mode.REPAIR, 0, JewelerClip.REPAIR_TRUE}};
        for (Object[] c : surfaces) {
            assertEquals(c[2], PoseRules.held(bench(true, false, BenchWork.Kind.REFINISH, BenchWork.Stage.FINISHING,
                    false, SettingStyle.PRONG, (SurfaceParams.Mode) c[0], (int) c[1], 0)));
        }
        // Every clip is shipped with its length and loop; a missing reduced clip falls back to the full one.
        for (JewelerClip clip : JewelerClip.values()) {
            var animation = JewelerPoses.animation(clip, false);
            assertTrue(animation.endTick == clip.length && animation.isInfinite == clip.loop, clip::toString);
        }
        // Asking for the reduced WHEEL_READY still gives an animation.
        assertNotNull(JewelerPoses.animation(JewelerClip.WHEEL_READY, true));
    }

    // ---- Ponder lessons ----------------------------------------------------------------------------

    static PonderScene play(Lessons lesson) {
        // Finds the scenes registered for the lesson's subject item, runs the first one tagged
        // with the lesson's tag, and returns it for its world to be inspected. orElseThrow fails
        // if no scene carries the tag.
        return PonderIndex.getSceneAccess().getEntries(ForgeRegistries.ITEMS.getKey(lesson.subject.item())).stream()
                .filter(e -> e.getTags().contains(lesson.tagId())).map(PonderScene::run).findFirst().orElseThrow();
    }

    @Test
    void everyLessonCompilesAndItsDemonstrationEndsWhereItShould() {
        // Compiling every lesson must report nothing.
        assertEquals(List.of(), JewelryPonder.compileAll());
        // Every lesson's station sits at this position in its scene world.
        BlockPos at = new BlockPos(2, 1, 2);
        Object[][] cuts = {{Lessons.BRILLIANT_CUT, "brilliant"}, {Lessons.EMERALD_CUT, "emerald"},
                {Lessons.CABOCHON_CUT, "cabochon"}, {Lessons.PORTABLE_STONE, "round"}, {Lessons.CUT_MISTAKES_AND_RECUT, "emerald"}};
        for (Object[] c : cuts) {
            var wheel = (LapidaryWheelBlockEntity) play((Lessons) c[0]).getWorld().m_7702_(at);
            // The stone left on the wheel must have the lesson's cut.
            assertEquals(ImmersiveJewelry.id((String) c[1]), CutGemItem.data(wheel.stone()).orElseThrow().cut(), c[0]::toString);
        }
        Object[][] finishes = {{Lessons.POLISHED_FINISH, "polished"}, {Lessons.BURNISHED_FINISH, "burnished"},
                {Lessons.ANTIQUE_FINISH, "antique"}};
        for (Object[] f : finishes) {
            var bench = (JewelersBenchBlockEntity) play((Lessons) f[0]).getWorld().m_7702_(at);
            JewelryData data = JewelryData.get(bench.clamp()).orElseThrow();
            assertEquals(ImmersiveJewelry.id((String) f[1]), data.finish());
            assertEquals(ImmersiveJewelry.id("designs/pendant_amulet"), data.design());
        }
        // Lessons without a design are skipped. For the others, the seated count must equal the
        // design's stone count and the setting must be fully secured.
        for (Lessons lesson : Lessons.values()) { // each atlas lesson seats and secures all its design's stones
            if (lesson.design == null) continue;
            var bench = (JewelersBenchBlockEntity) play(lesson).getWorld().m_7702_(at);
            assertEquals(design(lesson.design).stones(), bench.seatedCount(), lesson::toString);
            assertTrue(bench.work().setting().allSecured(), lesson::toString);
        }
        // Retighten, then repair to the cap of one earlier rework, which counts one more.
        var care = (JewelersBenchBlockEntity) play(Lessons.RETIGHTEN_AND_REPAIR).getWorld().m_7702_(at);
        JewelryData cared = JewelryData.get(care.clamp()).orElseThrow();
        assertTrue(cared.defects().isEmpty());
        // Integrity sits at the repair cap for one earlier rework, and the repair itself brings
        // the rework count to two.
        assertEquals(BenchPlanner.repairCap(1), cared.integrity(), 1e-6);
        assertEquals(2, cared.reworks());
        // Removal puts the three rubies in the tray and a blank frame in the clamp.
        var removed = (JewelersBenchBlockEntity) play(Lessons.REMOVE_AND_REUSE).getWorld().m_7702_(at);
        // The first three tray slots each hold a cut gem.
        for (int i = 0; i < 3; i++) assertTrue(CutGemItem.data(removed.tray(i)).isPresent());
        assertTrue(BlankData.get(removed.clamp()).isPresent());
        // A packed half-set ring comes back with its work.
        var resumed = (JewelersBenchBlockEntity) play(Lessons.REFINISH_AND_RESUME).getWorld().m_7702_(at);
        assertEquals(BenchWork.Kind.ASSEMBLE, resumed.work().kind());
    }

    // ---- worn jewelry and the presentation clock ---------------------------------------------------

    @Test
    void wornPlacesVisibilityAndCover() {
        // The second argument matters for rings: 1 is the left hand and 2 the right. A charm maps
        // to the necklace place.
        assertEquals(Place.NECKLACE, WornJewelryRenderer.place("charm", 3));
        assertEquals(Place.RING_LEFT, WornJewelryRenderer.place("ring", 1));
        assertEquals(Place.RING_RIGHT, WornJewelryRenderer.place("ring", 2));
        // The rings toggle hides only ring places. The head stays visible, while the general
        // toggle hides everything.
        ClientConfig.SHOW_WORN_RINGS.set(false);
        assertFalse(WornJewelryRenderer.visible(Place.RING_LEFT));
        assertTrue(WornJewelryRenderer.visible(Place.HEAD));
        ClientConfig.SHOW_WORN_RINGS.set(true);
        ClientConfig.SHOW_WORN_JEWELRY.set(false);
        assertFalse(WornJewelryRenderer.visible(Place.RING_LEFT));
        ClientConfig.SHOW_WORN_JEWELRY.set(true);
        // An all-empty list forgets the wearer; a stored list is a copy.
        var list = new ArrayList<>(List.of(ItemStack.f_41583_, new ItemStack(ModItems.RING.get())));
        // Stores the appearance for entity 42. Clearing the caller's list afterwards must not
        // change what was stored.
        WornAppearance.receive(42, list);
        list.clear();
        assertEquals(2, WornAppearance.of(42).size());
        WornAppearance.receive(42, List.of(ItemStack.f_41583_));
        assertTrue(WornAppearance.of(42).isEmpty());
        // A circlet hides under a helmet and an amulet under a chestplate; blanks are never drawn.
        var player = host.localPlayer;
        // The item renderer's record of what was drawn on entities, cleared before each case.
        var drawn = host.mc.m_91291_().drawnOnEntities();
        // Each row is place, item, expected draws with no armour, and expected draws with armour.
        // The bracelet is drawn either way, and the blank never is.
        Object[][] cases = {{Place.HEAD, ModItems.CIRCLET.get(), 1, 0}, {Place.NECKLACE, ModItems.AMULET.get(), 1, 0},
                {Place.BRACELET, ModItems.BRACELET.get(), 1, 1}, {Place.RING_RIGHT, ModItems.RING_BLANK.get(), 0, 0}};
        // Pass 0 wears nothing; pass 1 puts a diamond stack in both head and chest slots.
        for (int armour = 0; armour < 2; armour++) {
            ItemStack worn = armour == 0 ? ItemStack.f_41583_ : new ItemStack(Items.f_42415_);
            player.m_8061_(EquipmentSlot.HEAD, worn);
            player.m_8061_(EquipmentSlot.CHEST, worn);
            for (Object[] c : cases) {
                drawn.clear();
                WornJewelryRenderer.render(player, host.playerRenderers.get("default").m_7200_(), (Place) c[0],
                        new ItemStack((Item) c[1]), new PoseStack(), host.mc.m_91269_().m_110104_(), 0xF000F0);
                assertEquals(c[2 + armour], drawn.size(), c[0] + " armour " + armour);
            }
        }
        // Empties the armour slots so later tests see an unarmoured player.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
    }

    @Test
    void presentationClockPrefersAScenesTime() {
        // A null level gives time zero.
        assertEquals(0.0, PresentationClock.now(null, 0.5f));
        // An ordinary level gives its game time plus the partial tick.
        assertEquals(host.clientLevel.m_46467_() + 0.25, PresentationClock.now(host.clientLevel, 0.25f), 1e-9);
        assertFalse(PresentationClock.isPreview(host.clientLevel));
        PonderScene scene = play(Lessons.LAPS_AND_TOOLS);
        // A lesson's world counts as a preview, so its clock comes from the scene. The passed 0.9
        // is replaced by Ponder's own partial ticks.
        assertTrue(PresentationClock.isPreview(scene.getWorld()));
        assertEquals(scene.getCurrentTime() + PonderUI.getPartialTicks(), PresentationClock.now(scene.getWorld(), 0.9f), 1e-6);
    }

    // ---- JEI, the definitions sync and the slots button --------------------------------------------

    @Test
    void jeiSubtypesLayoutsAndTheHandbookKey() {
        // The first JEI runtime the host holds.
        var jei = host.jei.get(0);
        GemData small = GemData.rough(ImmersiveJewelry.id("diamond"), 0.5f, 0.2f, 0.3f);
        // A rough stone's subtype is just its gem id, so size and the other values do not split
        // it.
        assertEquals("immersive_jewelry:diamond", jei.subtypeId(RoughGemItem.create(small), UidContext.Ingredient));
        ItemStack ring = piece(cut("ruby", "round", 0.7f), "polished");
        // Jewelry splits by "metal/gem" for ingredients but gives an empty id in the recipe
        // context.
        assertEquals("minecraft:gold/immersive_jewelry:ruby", jei.subtypeId(ring, UidContext.Ingredient));
        assertEquals("", jei.subtypeId(ring, UidContext.Recipe));
        // A blank splits by metal alone.
        assertEquals("minecraft:gold", jei.subtypeId(JewelryFactory.blank(ModItems.RING_BLANK.get(),
                JewelryFactory.metal(defs(), GOLD), 0.7f), UidContext.Ingredient));
        // Gem cutting: a mid-size rough stone among the inputs; one sample per cut, at most five, 20 apart.
        var diamond = defs().gem(ImmersiveJewelry.id("diamond"));
        var layout = jei.layout(GemCuttingCategory.TYPE, diamond);
        var inputs = layout.slots(RecipeIngredientRole.INPUT).get(0).getItemStacks();
        // The last input is a rough stone of mid size. For example, a range of 0.4 to 1.0 gives
        // 0.7.
        assertEquals((diamond.appraisal().sizeMin() + diamond.appraisal().sizeMax()) / 2f,
                RoughGemItem.data(inputs.get(inputs.size() - 1)).orElseThrow().size(), 1e-6);
        var outputs = layout.slots(RecipeIngredientRole.OUTPUT);
        // One output per cut available to the gem, capped at five.
        assertEquals(Math.min(5, defs().cutsFor(diamond).size()), outputs.size());
        // Outputs start at x = 50 and step by 20: 50, 70, 90, 110, 130.
        for (int i = 0; i < outputs.size(); i++) assertEquals(50 + 20 * i, outputs.get(i).x());
        // Reworking: removal gives frame then stone, right-aligned; a single output sits at the edge.
        var rework = jei.recipes(ReferenceCategory.REWORKING);
        var remove = jei.layout(ReferenceCategory.REWORKING, rework.get(0)).slots(RecipeIngredientRole.OUTPUT);
        // Removal places the frame at 132 and the stone at 151, 19 apart and right-aligned.
        assertEquals(List.of(132, 151), remove.stream().map(s -> s.x()).toList());
        assertTrue(BlankData.get(remove.get(0).getItemStacks().get(0)).isPresent());
        assertTrue(CutGemItem.data(remove.get(1).getItemStacks().get(0)).isPresent());
        // The second reworking recipe has a single output, placed at the right edge slot.
        assertEquals(151, jei.layout(ReferenceCategory.REWORKING, rework.get(1)).slots(RecipeIngredientRole.OUTPUT).get(0).x());
        // Finishing: only a finish with a cost gets a second input.
        for (var entry : jei.recipes(ReferenceCategory.FINISHING)) {
            String name = entry.title().getString();
            // The title selects the expectation: only Burnished has one input, and every other
            // finish has a second.
            assertEquals(name.equals("Burnished") ? 1 : 2,
                    jei.layout(ReferenceCategory.FINISHING, entry).slots(RecipeIngredientRole.INPUT).size(), name);
        }
        // The handbook key on a design opens the atlas; other keys stay JEI's.
        var designs = (DesignCategory) jei.category(DesignCategory.TYPE);
        // An unrelated key is left to JEI and returns false. The handbook key is handled and opens
        // the atlas entry.
        assertFalse(designs.handleInput(design("bezel_ring"), 0, 0, InputConstants.m_84827_(GLFW.GLFW_KEY_U, 0)));
        assertTrue(designs.handleInput(design("bezel_ring"), 0, 0, WorkstationKeys.HANDBOOK.getKey()));
        assertEquals(ImmersiveJewelry.id("designs/atlas"), PatchouliAPI.INSTANCE.getOpenEntry());
        PatchouliAPI.INSTANCE.closeBookGUI();
    }

    @Test
    void definitionsSyncSkipsEntriesThatAreNotObjects() {
        // Kept so the finally block can put the original definitions back whatever happens.
        JewelryDefinitions before = defs();
        Map<DefinitionKind, Map<ResourceLocation, String>> json = new EnumMap<>(DefinitionKind.class);
        // Copies each kind's raw map into a mutable LinkedHashMap, so adding entries does not
        // touch the maps held by before.
        before.raw().forEach((kind, map) -> json.put(kind, new LinkedHashMap<>(map)));
        // One gem entry is malformed JSON and one is a JSON array. Neither is an object.
        json.get(DefinitionKind.GEMS).put(ImmersiveJewelry.id("garbled"), "[1, 2");
        json.get(DefinitionKind.GEMS).put(ImmersiveJewelry.id("listed"), "[]");
        try {
            ClientPacketHandler.syncDefinitions(new SyncDefinitionsPacket(json));
            assertNull(defs().gem(ImmersiveJewelry.id("garbled")));
            assertNull(defs().gem(ImmersiveJewelry.id("listed")));
            // Equal counts show both bad entries were dropped while every valid gem and finish
            // still loaded.
            assertEquals(before.gems().size(), defs().gems().size());
            assertEquals(before.finishes().size(), defs().finishes().size());
        } finally {
            JewelryDefinitions.setClient(before);
        }
    }

    /**
     * Opens the inventory on the client thread and returns the button whose message matches the
     * translated jewelry-slots label, or null when none is shown.
     */
    private static Button slotsButton() {
        host.asClient(() -> host.mc.m_91152_(new InventoryScreen(host.localPlayer)));
        String label = Component.m_237115_("key.immersive_jewelry.jewelry_slots").getString();
        return host.mc.f_91080_.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label))
                .map(w -> (Button) w).findFirst().orElse(null);
    }

    @Test
    void inventoryButtonAndTheSketchList() {
        Button button = slotsButton();
        assertNotNull(button);
        // The press runs on the client thread, and one tick lets the slots screen open.
        host.asClient(button::m_5691_);
        host.tick(1);
        assertInstanceOf(JewelrySlotsScreen.class, host.mc.f_91080_);
        // With the button turned off, reopening the inventory shows no button. The finally block
        // turns it back on and closes the screen.
        ClientConfig.SHOW_INVENTORY_BUTTON.set(false);
        try {
            assertNull(slotsButton());
        } finally {
            ClientConfig.SHOW_INVENTORY_BUTTON.set(true);
            host.asClient(() -> host.mc.m_91152_(null));
        }
        // The creative sketches: only designs that need one, sorted by id.
        assertEquals(List.of("designs/diadem", "designs/halo_amulet", "designs/link_bracelet", "designs/trilogy_ring"),
                ClientHooks.sketchDesigns.get().stream().map(ResourceLocation::m_135815_).toList());
    }
}
