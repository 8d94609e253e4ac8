/*
 * Checks the workstation rules against worked numbers and exact message sequences. The facet,
 * setting and surface sims are fed WorkSample inputs or NBT state packed by SimIO, and their
 * scores are compared with hand-computed values. The planners, the orders and the staging drawer
 * are checked as plain functions. The wheel, bench and lease tests go through a running host and
 * read host.told for each refusal. Util.timeSource is swapped for the test clock before the host
 * starts, and tests that change ServerConfig put the values back in finally blocks.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.cut.CutPattern;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.BenchOperations;
import com.selradex.immersivejewelry.workstation.BenchPlanner;
import com.selradex.immersivejewelry.workstation.CutPlanner;
import com.selradex.immersivejewelry.workstation.ForeignData;
import com.selradex.immersivejewelry.workstation.WheelOperations;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.WorkInputService;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.SettingParams;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer.Pose;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.Test;

/** Rules of the workstations: the three sims, the planners, the orders, the drawer, leases and the stations' refusals. */
class WorkstationRulesTest {
    /** A clock that moves only when a test moves it, so leases and budgets see known times. */
    static final AtomicLong clock = new AtomicLong(1_000_000_000_000L);

    static {
        // This static block sits above host, so static initialisation swaps the time source before
        // Host.start() runs. Lease budgets then see only the times the tests pass in.
        Util.timeSource = clock::get;
    }

    static final Host host = Host.start();
    /**
     * Tolerance for float comparisons, wide enough for rounding in the chained products asserted
     * below.
     */
    static final float E = 1e-3f;

    /**
     * Builds a cut plan where only k, the pattern, the difficulty, the brittleness, the gentle
     * flag and the tuning vary. brittle fills two inputs, the rest are fixed, and every plan gets
     * seed 7.
     */
    static FacetParams facet(int k, CutPattern pattern, float difficulty, float brittle, boolean gentle,
                             FacetParams.Tuning tuning) {
        return FacetParams.create(new FacetParams.Inputs(k, pattern, difficulty, 1f, 6f, brittle, brittle, 1f, 1f, 1f,
                1f, 1f, 1f, false, gentle, tuning), 7L);
    }

    /**
     * Builds a setting plan the same way: style, socket and point counts, tightness, brittleness
     * and tuning vary, and every other input is fixed at 1 or false.
     */
    static SettingParams setting(SettingStyle style, int sockets, int points, float tightness, float brittle,
                                 SettingParams.Tuning tuning) {
        return SettingParams.create(new SettingParams.Inputs(style, sockets, points, tightness, 1f, 1f, brittle, 1f,
                false, false, tuning));
    }

    /**
     * Packs the values under key with SimIO, so a sim or plan can be loaded straight into a chosen
     * state without running ticks.
     */
    static CompoundTag floats(String key, float... values) {
        CompoundTag tag = new CompoundTag();
        SimIO.putFloats(tag, key, values);
        return tag;
    }

    /**
     * travel is converted with SimIO.toUnit12. The contact flag is always set and the pry flag
     * only when asked, so one helper covers both gripping and prying.
     */
    static WorkSample pliers(int target, float travel, boolean pry) {
        return new WorkSample(SimIO.toUnit12(travel), 0, 0, target, SettingSim.TOOL_PLIERS,
                WorkSample.FLAG_CONTACT | (pry ? WorkSample.FLAG_PRY : 0));
    }

    /**
     * A gold ring carrying only the given defects. With no arguments the set stays empty, which
     * the frame checks below use as a sound piece.
     */
    static JewelryData piece(SettingDefect... defects) {
        EnumSet<SettingDefect> set = EnumSet.noneOf(SettingDefect.class);
        set.addAll(List.of(defects));
        return new JewelryData(ImmersiveJewelry.id("ring"), MetalRef.of(new ResourceLocation("minecraft", "gold")),
                List.of(), null, null, 0.5f, 0.5f, 0.5f, 1f, 0, set, null, false, null);
    }

    /**
     * Resolves a feedback key to its text, because host.told holds what the player saw rather than
     * raw keys.
     */
    static String message(String key) {
        return Feedback.message(key).getString();
    }

    /**
     * Six radial facets interleave halves in the order 0,3,1,4,2,5, and the opposite of 4 is 1,
     * half the ring away. Forty step facets at difficulty 4 become 16 regions, the window halves
     * from 0.12 to 0.06, and gentle work scales the rate by 0.75. The dome tuning spreads 36
     * seconds over two regions, which puts 18 in the rate.
     */
    @Test
    void facetPlansFollowTheirWorkedExamples() {
        FacetParams base = facet(6, CutPattern.RADIAL, 1f, 0f, false, null);
        assertEquals(0.12f, base.window(), E);
        assertEquals(0.8f / 3.6f / 1.1f * 1.35f, base.rate(), E);
        assertArrayEquals(new int[]{0, 3, 1, 4, 2, 5}, base.order());
        assertEquals(1, base.opposite(4));
        FacetParams hard = facet(40, CutPattern.STEP, 4f, 1f, true, null);
        assertEquals(16, hard.regions());
        assertEquals(0.06f, hard.window(), E);
        assertEquals(0.45f, hard.chipThreshold(), E);
        assertEquals(base.rate() * 0.75f, hard.rate(), E);
        assertEquals(0.6f, hard.weight()[1]);
        assertArrayEquals(new int[]{0, 2, 4, 1, 3}, facet(5, CutPattern.STEP, 1f, 0f, false, null).order());
        FacetParams dome = facet(1, CutPattern.DOME, 1f, 0f, false, new FacetParams.Tuning(36f, 1f, 0.01f, 0.05f, 1.6f));
        assertEquals(2, dome.regions());
        assertEquals(0f, dome.dopOffset());
        assertEquals(0.8f / 18f / 1.1f * 1.35f, dome.rate(), E, "36 s over two regions");
        assertEquals(0.15f, dome.forceHigh(), E, "forceHigh stays 0.1 above forceLow");

        // The saved plan is altered to exercise load's guards. The unknown pattern name comes back
        // as RADIAL, a window of 5 is limited to 0.4, and an order with a repeated index is
        // rebuilt to the plan's own order.
        CompoundTag saved = base.save();
        saved.m_128359_("Pattern", "SPIRAL");
        saved.m_128350_("Window", 5f);
        saved.m_128385_("Order", new int[]{0, 0, 1, 2, 3, 4});
        FacetParams loaded = FacetParams.load(saved);
        assertEquals(CutPattern.RADIAL, loaded.pattern());
        assertEquals(0.4f, loaded.window());
        assertArrayEquals(base.order(), loaded.order(), "a repeated index rebuilds the order");
    }

    /**
     * The down sample on region 0 needs four ticks before the fifth touches the stone, after which
     * force reads 0.2. other asks for region 3 and is ignored while the stone is in contact.
     */
    @Test
    void facetSimTouchesIndexesCoolsAndChips() {
        FacetParams p = facet(6, CutPattern.RADIAL, 1f, 0f, false, null);
        FacetSim sim = new FacetSim(p);
        WorkSample down = new WorkSample(2048, 0, 0, 0, 8, 0);
        WorkSample other = new WorkSample(2048, 0, 0, 3, 20, 0);
        for (int i = 0; i < 4; i++) assertEquals(0, sim.step(down) & FacetSim.EVENT_TOUCH);
        assertTrue((sim.step(down) & FacetSim.EVENT_TOUCH) != 0, "the fifth tick reaches the stone");
        assertEquals(0.2f, sim.force(), E);
        sim.step(other);
        assertEquals(0, sim.region(), "no re-index in contact");
        for (int i = 0; i < 10; i++) sim.step(down);
        float heat = sim.heat();
        // A dip tick both lifts and cools. Heat drops by four times the normal cooling step, DT ×
        // coolRate × 4.
        int events = sim.step(new WorkSample(2048, 0, 0, 3, 20, WorkSample.FLAG_DIP));
        assertTrue((events & FacetSim.EVENT_DIP) != 0 && (events & FacetSim.EVENT_LIFT) != 0);
        assertEquals(heat - FacetSim.DT * p.coolRate() * 4f, sim.heat(), 1e-4f);
        // Out of contact, the request for region 3 is honoured. The indexing tick moves the
        // region, sets trim to MAX_TRIM and makes no contact, and only the following tick touches
        // again.
        events = sim.step(other);
        assertEquals(3, sim.region());
        assertEquals(FacetParams.MAX_TRIM, sim.trim());
        assertTrue((events & FacetSim.EVENT_INDEX) != 0 && !sim.contact(), "an indexing tick makes no contact");
        assertTrue((sim.step(other) & FacetSim.EVENT_TOUCH) != 0);

        // Loading with Chip 0.2 and Heat 4 makes chips come quickly. Each chip drops heat to 0.5,
        // the first chip measures 0.6, and every chip costs 0.04 of size.
        CompoundTag hot = p.save();
        hot.m_128350_("Chip", 0.2f);
        hot.m_128350_("Heat", 4f);
        FacetSim chipping = new FacetSim(FacetParams.load(hot));
        for (int i = 0; i < 12; i++) {
            if ((chipping.step(down) & FacetSim.EVENT_CHIP) != 0) assertEquals(0.5f, chipping.heat());
        }
        int chips = chipping.chips();
        assertTrue(chips >= 4, "chips " + chips);
        assertEquals(0.6f, chipping.chip(0), E);
        assertEquals(0.04f * chips, chipping.sizeLoss(), E);
        // Dip ticks keep the stone off the lap. So although heat stays at or above chipThreshold,
        // the chip count does not change.
        for (int i = 0; i < 5; i++) chipping.step(new WorkSample(2048, 0, 0, 0, 8, WorkSample.FLAG_DIP));
        assertTrue(chipping.heat() >= chipping.params().chipThreshold());
        assertEquals(chips, chipping.chips(), "heat out of contact does not chip");
    }

    @Test
    void facetScoresFollowDepthWindowAndDefects() {
        // A two-region step plan with target depth 0.8 and window 0.1 maps depth to accuracy.
        // Exactly 0.8 scores 1, 0.1 off either way scores 0.7, 0.2 short scores 0.3, and 0.3 over
        // scores 0.1.
        CompoundTag plan = floats("Target", 0.8f, 0.8f);
        SimIO.putFloats(plan, "Weight", new float[]{1f, 1f});
        plan.m_128359_("Pattern", "STEP");
        plan.m_128350_("Window", 0.1f);
        plan.m_128350_("Azimuth", 1f);
        plan.m_128405_("Bins", 6);
        plan.m_128385_("Order", new int[]{1, 0});
        FacetParams step = FacetParams.load(plan);
        for (float[] c : new float[][]{{0.8f, 1f}, {0.7f, 0.7f}, {0.6f, 0.3f}, {0.9f, 0.7f}, {1.1f, 0.1f}}) {
            assertEquals(c[1], FacetSim.load(step, floats("Depth", c[0], c[0])).regionAccuracy(0), E, "depth " + c[0]);
        }
        // Depths 1.2 and 0.4 give progress 0.75. The overcut region counts at most 1 and the other
        // counts 0.4 / 0.8 = 0.5, so (1 + 0.5) / 2. Region 1 is still short, so it is the one
        // recommended and the stone is not ready.
        FacetSim over = FacetSim.load(step, floats("Depth", 1.2f, 0.4f));
        assertEquals(0.75f, over.overallProgress(), E, "an overcut facet makes up for no short one");
        assertEquals(1, over.recommended());
        assertFalse(over.ready());
        // 0.7 is exactly one window short of 0.8 and still counts as ready, leaving nothing to
        // recommend.
        FacetSim ready = FacetSim.load(step, floats("Depth", 0.7f, 0.7f));
        assertTrue(ready.ready() && ready.recommended() == -1);

        // With 0.8 in one of six bins, the mean is 0.8/6 and the population standard deviation
        // divided by that mean is √5, the unevenness asserted. Both regions then score 0.7 × 0.88.
        CompoundTag marked = floats("Depth", 0.8f, 0.7f);
        SimIO.putFloats(marked, "Bins", new float[]{0.8f, 0, 0, 0, 0, 0});
        SimIO.putFloats(marked, "AzSum", new float[]{3f * 0.8f, 10f});
        SimIO.putFloats(marked, "AzWeight", new float[]{0.8f, 1f});
        FacetSim scored = FacetSim.load(step, marked);
        assertEquals((float) Math.sqrt(5), scored.unevenness(0), E);
        assertEquals(0.7f * 0.88f, scored.regionAccuracy(0), E, "flatness capped at 0.3, azimuth at 0.12");
        assertEquals(0.7f * 0.88f, scored.regionAccuracy(1), E);

        // Depths 0.8 and 0.7 give quality 0.85 × 0.925. Three chips multiply that by 0.9³ = 0.729,
        // and under RADIAL, opposites 0.1 apart multiply it by 0.92.
        assertEquals(0.85f * 0.925f, FacetSim.load(step, floats("Depth", 0.8f, 0.7f)).quality(), E);
        CompoundTag chipped = floats("Depth", 0.8f, 0.7f);
        chipped.m_128405_("Chips", 3);
        assertEquals(0.85f * 0.925f * 0.729f, FacetSim.load(step, chipped).quality(), E);
        plan.m_128359_("Pattern", "RADIAL");
        assertEquals(0.85f * 0.925f * 0.92f, FacetSim.load(FacetParams.load(plan), floats("Depth", 0.8f, 0.7f)).quality(),
                E, "opposites 0.1 apart");
    }

    @Test
    void settingParamsAndSimGripPryAndScore() {
        // With four prongs, point 1 sits at 3π/4. Tightness 4 with brittleness 0.3 narrows
        // tolerance to 0.05 and lifts chipAbove to 2.5, and five points interleave as 0,2,4,1,3.
        SettingParams p = setting(SettingStyle.PRONG, 1, 4, 1f, 0.5f, null);
        assertEquals(0.10f, p.tolerance(), E);
        assertEquals(1.21f, p.chipAbove(), E);
        assertEquals(3f * (float) Math.PI / 4f, p.angle(1), E);
        assertEquals(0.05f, setting(SettingStyle.PRONG, 1, 4, 4f, 0.3f, null).tolerance(), E);
        assertEquals(2.5f, setting(SettingStyle.PRONG, 1, 4, 4f, 0.3f, null).chipAbove(), E);
        assertArrayEquals(new int[]{0, 2, 4, 1, 3}, setting(SettingStyle.PRONG, 1, 5, 1f, 0f, null).order());

        // Pliers on socket 0 before any seat() call produce no events at all.
        assertEquals(0, new SettingSim(p, SettingSim.Mode.SET).step(pliers(0, 1f, false)), "an unseated socket ignores the pliers");
        SettingSim sim = new SettingSim(p, SettingSim.Mode.SET);
        sim.seat(0, 0.5f, 0f, 0f);
        assertEquals(0.8625f, sim.seat(0), E);
        // restore sets closures to 1,1,0,0 and the seat to 1. Three grips at travel 0.17 add 0.08
        // to point 0. On release, 5% of that gain springs back: 1.08 − 0.004 = 1.076.
        sim.restore(new float[]{1f, 1f, 0f, 0f}, new float[]{1f});
        assertTrue((sim.step(pliers(0, 0.17f, false)) & SettingSim.EVENT_GRIP) != 0);
        sim.step(pliers(0, 0.17f, false));
        sim.step(pliers(0, 0.17f, false));
        assertEquals(1.08f, sim.closure(0, 0), E);
        assertTrue((sim.step(WorkSample.NEUTRAL) & SettingSim.EVENT_RELEASE) != 0);
        assertEquals(1.076f, sim.closure(0, 0), E, "spring-back takes 5% of the gain");
        int events = 0;
        // Twenty pry ticks on point 1 ease it from 1 down to 0.8 and no further. A strain of 14 ×
        // 0.012 means 14 of those ticks added strain, and the ease is only counted once the tool
        // is let go.
        for (int i = 0; i < 20; i++) events |= sim.step(pliers(1, 1f, true));
        assertEquals(0.8f, sim.closure(0, 1), E, "a pry outside removal eases at most 0.2");
        assertEquals(14 * 0.012f, sim.strain(0), E);
        assertTrue((events & SettingSim.EVENT_STRAIN) != 0);
        assertTrue((sim.step(WorkSample.NEUTRAL) & SettingSim.EVENT_EASE) != 0);
        assertEquals(1, sim.eases(0, 1));

        // Closures of 0.95, 0.45, 1.08 and 1.2 score 0.75, 0.225, 0.6 and 0.25. Together they
        // yield CROOKED, LOOSE and BENT_PRONG, and point 1, the loosest, is the one recommended.
        sim.restore(new float[]{0.95f, 0.45f, 1.08f, 1.2f}, new float[]{1f});
        assertArrayEquals(new float[]{0.75f, 0.225f, 0.6f, 0.25f},
                new float[]{sim.pointAccuracy(0), sim.pointAccuracy(1), sim.pointAccuracy(2), sim.pointAccuracy(3)}, E);
        assertEquals(EnumSet.of(SettingDefect.CROOKED, SettingDefect.LOOSE, SettingDefect.BENT_PRONG), sim.defects());
        assertEquals(1, sim.recommended(0));
        // One prong at 1.2 cuts alignment to 0.8, yet every point still counts as secured.
        sim.restore(new float[]{1.2f, 1f, 1f, 1f}, new float[]{1f});
        assertEquals(0.8f, sim.alignment(0), E);
        assertTrue(sim.allSecured());

        // Removal pries every point in plan order. The socket opens and nothing is left to
        // recommend. Removal prying counts no eases, and strain above 0.6 leaves quality at 0.4.
        SettingSim removing = new SettingSim(p, SettingSim.Mode.REMOVE);
        removing.restore(new float[]{1f, 1f, 1f, 1f}, new float[]{1f});
        events = 0;
        for (int point : p.order()) {
            for (int i = 0; i < 20; i++) events |= removing.step(pliers(point, 1f, false));
        }
        removing.neutral();
        assertTrue((events & SettingSim.EVENT_OPENED) != 0 && removing.opened(0) && removing.recommended(0) == -1);
        assertEquals(0, removing.eases(0, 0), "removal prying is no ease");
        assertTrue(removing.strain(0) > 0.6f);
        assertEquals(0.4f, removing.removalQuality(), E, "strain costs at most 0.6");

        // A bezel pushed at point 0 moves only that point, and the other three stay at zero.
        SettingSim bezel = new SettingSim(setting(SettingStyle.BEZEL, 1, 4, 1f, 0f, null), SettingSim.Mode.SET);
        bezel.seat(0, 0f, 0f, 0f);
        for (int i = 0; i < 20; i++) bezel.step(new WorkSample(4095, 0, 0, 0, SettingSim.TOOL_PUSHER, 1));
        assertTrue(bezel.closure(0, 0) > 0f);
        assertEquals(0f, bezel.closure(0, 1) + bezel.closure(0, 2) + bezel.closure(0, 3), "beyond the kernel");
    }

    /**
     * The repair plan with seed 5 targets whole columns. Six columns of V cells make 36, which
     * fixes V at 6, and rows 0 and 5 of every column are high. The same seed with 0 and false
     * targets 11 cells.
     */
    @Test
    void surfacePassesRubWrapAndChangePhase() {
        SurfaceParams repair = SurfaceParams.create(SurfaceParams.Mode.REPAIR, 5L, 0.5f, 1f, true);
        assertEquals(36, repair.targetCount());
        int columns = 0;
        for (int u = 0; u < SurfaceParams.U; u++) {
            int n = 0;
            for (int v = 0; v < SurfaceParams.V; v++) n += repair.target()[u * SurfaceParams.V + v] ? 1 : 0;
            assertTrue(n == 0 || n == SurfaceParams.V, "column " + u + " has " + n);
            columns += n > 0 ? 1 : 0;
            assertTrue(repair.high()[u * SurfaceParams.V] && repair.high()[u * SurfaceParams.V + 5], "rim rows");
        }
        assertEquals(6, columns);
        assertEquals(17.6f, repair.rate(), E);
        assertEquals(11, SurfaceParams.create(SurfaceParams.Mode.REPAIR, 5L, 0f, 1f, false).targetCount());

        SurfaceParams polish = SurfaceParams.create(SurfaceParams.Mode.POLISH, 5L, 0f, 1f, false);
        int cloth = SurfaceParams.TOOL_CLOTH;
        int at = SimIO.toUnit12(0.99f);
        SurfaceSim sim = new SurfaceSim(polish);
        // Moving from 0.05 to 0.95, the sim goes back across the seam rather than 0.9 forward.
        sim.step(new WorkSample(SimIO.toUnit12(0.05f), 2048, 0, 0, 0, 0));
        sim.step(new WorkSample(SimIO.toUnit12(0.95f), 2048, 0, 0, 0, 0));
        assertEquals(0.99f, sim.u(), E, "the short way round");
        // 327 and 328 straddle 0.08 on the 12-bit scale (327/4095 ≈ 0.0799, 328/4095 ≈ 0.0801), so
        // only 328 touches. A brush on a polish plan gets no events even at full pressure.
        assertEquals(0, sim.step(new WorkSample(at, 2048, 327, 0, cloth, 1)), "pressure at most 0.08");
        assertEquals(0, sim.step(new WorkSample(at, 2048, 4095, 0, SurfaceParams.TOOL_BRUSH, 1)), "wrong tool");
        assertTrue((sim.step(new WorkSample(at, 2048, 328, 0, cloth, 1)) & SurfaceSim.EVENT_TOUCH) != 0);
        assertTrue((sim.step(new WorkSample(at, 2048, 328, 0, cloth, 0)) & SurfaceSim.EVENT_LIFT) != 0);
        SurfaceSim still = new SurfaceSim(polish);
        still.step(new WorkSample(0, 2048, 2048, 0, cloth, 1));
        // A still cloth gains only a fifth: 22 × DT × 0.2, further scaled by 1 − 0.5/1.2.
        assertEquals(22f * SurfaceSim.DT * 0.2f * (1f - 0.5f / 1.2f), still.cover(2), E, "still cloth gains a fifth");
        SurfaceSim burnish = new SurfaceSim(SurfaceParams.create(SurfaceParams.Mode.BURNISH, 5L, 0f, 1f, false));
        // Ten burnisher ticks on the same spot leave started() false, and moving to 200 starts the
        // pass.
        for (int i = 0; i < 10; i++) burnish.step(new WorkSample(0, 2048, 4095, 0, SurfaceParams.TOOL_BURNISHER, 1));
        assertFalse(burnish.started(), "burnishing in place gains nothing");
        burnish.step(new WorkSample(200, 2048, 4095, 0, SurfaceParams.TOOL_BURNISHER, 1));
        assertTrue(burnish.started());

        float[] most = new float[SurfaceParams.CELLS];
        Arrays.fill(most, 0.9f);
        // With every cell at 0.9, one polish tick completes the pass. DONE fires, contact drops,
        // and later ticks no longer touch.
        SurfaceSim finishing = SurfaceSim.load(polish, floats("Cover", most));
        assertTrue((finishing.step(new WorkSample(0, 2048, 2048, 0, cloth, 1)) & SurfaceSim.EVENT_DONE) != 0);
        assertTrue(finishing.complete() && !finishing.contact());
        assertEquals(0, finishing.step(new WorkSample(0, 2048, 2048, 0, cloth, 1)) & SurfaceSim.EVENT_TOUCH);
        SurfaceParams patina = SurfaceParams.create(SurfaceParams.Mode.PATINA, 5L, 0f, 1f, false);
        // On a patina plan, the same cover ends the brush phase instead. The next phase takes the
        // cloth, cover restarts at 0 with the old value kept in under(), and counts follow each
        // cell's high flag.
        SurfaceSim twoPhase = SurfaceSim.load(patina, floats("Cover", most));
        assertTrue((twoPhase.step(new WorkSample(0, 2048, 2048, 0, SurfaceParams.TOOL_BRUSH, 1)) & SurfaceSim.EVENT_PHASE) != 0);
        assertEquals(SurfaceParams.TOOL_CLOTH, patina.mode().tool(twoPhase.phase()));
        for (int i = 0; i < SurfaceParams.CELLS; i++) {
            assertTrue(twoPhase.under(i) >= 0.9f && twoPhase.cover(i) == 0f);
            assertEquals(patina.high()[i], twoPhase.counts(i), "the wipe counts high cells only");
        }

        CompoundTag blank = polish.save();
        blank.m_128382_("Target", new byte[SurfaceParams.CELLS]);
        assertEquals(SurfaceParams.CELLS, SurfaceParams.load(blank).targetCount(), "no target means every cell");
    }

    /**
     * A fresh cut keeps gem × cut retention, while a recut keeps √(cut retention). Assist widens
     * the window by 1.35, capped at 0.24, and scales the rate by 0.75.
     */
    @Test
    void cutPlannerScalesWithDefinitionsAndConfig() {
        JewelryDefinitions defs = JewelryDefinitions.server();
        GemDefinition gem = defs.gem(ImmersiveJewelry.id("diamond"));
        CutDefinition cut = defs.cut(ImmersiveJewelry.id("round"));
        float retention = gem.sizeRetention() * cut.sizeRetention();
        float recut = (float) Math.sqrt(cut.sizeRetention());
        assertEquals(retention, CutPlanner.retention(gem, cut, false), E);
        assertEquals(recut, CutPlanner.retention(gem, cut, true), E);
        GemData stone = GemData.rough(gem.id(), 1f, 0.9f, 0.05f);
        var assist = new WorkSessionManager.Preferences(true, true);
        FacetParams plain = CutPlanner.params(defs, gem, stone, cut, LapItem.Tier.SANDSTONE, WorkSessionManager.Preferences.NONE, 1f, 9L);
        FacetParams helped = CutPlanner.params(defs, gem, stone, cut, LapItem.Tier.SANDSTONE, assist, 1f, 9L);
        assertEquals(Math.min(0.24f, plain.window() * 1.35f), helped.window(), E);
        assertEquals(plain.rate() * 0.75f, helped.rate(), E);
        // Every config value changed inside this try is put back in finally, so the tests that
        // follow read the usual values even if an assertion fails.
        try {
            ServerConfig.ALLOW_ASSIST.set(false);
            // With ALLOW_ASSIST off, the assist preferences are ignored and the window matches the
            // plain plan.
            assertEquals(plain.window(), CutPlanner.params(defs, gem, stone, cut, LapItem.Tier.SANDSTONE, assist, 1f, 9L).window());

            // Three chips with SizeLoss 0.5 fracture the stone, capping quality at 0.85 and
            // halving the retained size. With CATASTROPHIC_GEM_FAILURE on, the same state shatters
            // the stone and returns no gem.
            CompoundTag ruined = new CompoundTag();
            ruined.m_128405_("Chips", 3);
            ruined.m_128350_("SizeLoss", 0.5f);
            GemData kept = CutPlanner.outcome(gem, cut, stone, false, FacetSim.load(plain, ruined)).after();
            assertEquals(GemDamage.FRACTURED, kept.damage());
            assertEquals(0.85f, kept.qualityCap(), E);
            assertEquals(retention * 0.5f, kept.size(), E);
            ServerConfig.CATASTROPHIC_GEM_FAILURE.set(true);
            CutPlanner.Outcome shattered = CutPlanner.outcome(gem, cut, stone, false, FacetSim.load(plain, ruined));
            assertTrue(shattered.shattered() && shattered.after() == null);
            // Two chips at severity 1.5 would lose 0.5 × 1.5 = 0.75, but the loss stops at 0.6, so
            // 0.4 of the retained size is kept.
            ruined.m_128405_("Chips", 2);
            ServerConfig.GEM_FAILURE_SEVERITY.set(1.5);
            GemData twoChips = CutPlanner.outcome(gem, cut, stone, false, FacetSim.load(plain, ruined)).after();
            assertEquals(retention * 0.4f, twoChips.size(), E, "two chips never shatter; chip loss stops at 60%");
            ServerConfig.GEM_FAILURE_SEVERITY.set(1.0);

            // A sim loaded at exactly the target depths gives an undamaged stone whose cut quality
            // equals the sim's quality.
            FacetSim fine = FacetSim.load(plain, floats("Depth", plain.target()));
            GemData good = CutPlanner.outcome(gem, cut, stone, false, fine).after();
            assertEquals(GemDamage.NONE, good.damage());
            assertEquals(fine.quality(), good.cutQuality(), E);

            // A recut abandoned at half depth with two chips keeps half the recut loss, so size is
            // 1 − (1 − √r) × 0.5. Cap and cut quality fall to 0.94, and the damage worsens by one
            // step.
            float[] half = plain.target().clone();
            for (int i = 0; i < half.length; i++) half[i] /= 2f;
            CompoundTag halfway = floats("Depth", half);
            halfway.m_128405_("Chips", 2);
            GemData cutStone = stone.withCut(cut.id(), 0.97f, 1f, GemDamage.NONE, 1f);
            GemData left = CutPlanner.afterAbandonedWork(gem, cut, cutStone, true, FacetSim.load(plain, halfway));
            assertEquals(1f - (1f - recut) * 0.5f, left.size(), E);
            assertEquals(0.94f, left.qualityCap(), E);
            assertEquals(0.94f, left.cutQuality(), E);
            assertEquals(GemDamage.NONE.worse(), left.damage());

            // Experience is the config value × (0.7 + 0.3 × gem difficulty × cut difficulty),
            // rounded. With the value at 1 and quality 0 it still comes to 1.
            ServerConfig.CUTTING_EXPERIENCE.set(10);
            assertEquals(Math.round(10f * (0.7f + 0.3f * gem.cuttingDifficulty() * cut.difficulty())),
                    CutPlanner.experience(0.6f, gem, cut));
            ServerConfig.CUTTING_EXPERIENCE.set(1);
            assertEquals(1, CutPlanner.experience(0f, gem, cut));
        } finally {
            ServerConfig.ALLOW_ASSIST.set(true);
            ServerConfig.CATASTROPHIC_GEM_FAILURE.set(false);
            ServerConfig.GEM_FAILURE_SEVERITY.set(1.0);
            ServerConfig.CUTTING_EXPERIENCE.set(3);
        }
    }

    @Test
    void benchPlannerRestoresPiecesAndScalesRewards() {
        assertEquals(0.52f, BenchPlanner.repairCap(8), E);
        assertEquals(0.5f, BenchPlanner.repairCap(9), E);
        try {
            ServerConfig.SETTING_EXPERIENCE.set(10);
            assertEquals(15, BenchPlanner.experience(0.6f, 3));
        } finally {
            ServerConfig.SETTING_EXPERIENCE.set(5);
        }
        SettingParams p = setting(SettingStyle.PRONG, 2, 4, 1f, 0f, null);
        SettingSim loose = new SettingSim(p, SettingSim.Mode.RETIGHTEN);
        // With seed 11, the loose and crooked piece seats at 0.5 and the bent piece at 0.92.
        // Closures are 0.78 for a loose prong, 1.2 for a bent one, and otherwise stay within
        // 0.97–1.03. Counting both sims, each socket has at least one loose prong, and there is
        // exactly one bent prong overall.
        BenchPlanner.restore(loose, piece(SettingDefect.LOOSE, SettingDefect.CROOKED), 11L, false);
        SettingSim bent = new SettingSim(p, SettingSim.Mode.RETIGHTEN);
        BenchPlanner.restore(bent, piece(SettingDefect.BENT_PRONG), 11L, false);
        int over = 0;
        for (int s = 0; s < 2; s++) {
            assertEquals(0.5f, loose.seat(s), E);
            assertEquals(0.92f, bent.seat(s), E);
            int under = 0;
            for (int pt = 0; pt < 4; pt++) {
                for (float c : new float[]{loose.closure(s, pt), bent.closure(s, pt)}) {
                    if (Math.abs(c - 0.78f) < E) under++;
                    else if (Math.abs(c - 1.2f) < E) over++;
                    else assertTrue(c >= 0.97f - E && c <= 1.03f + E, "closure " + c);
                }
            }
            assertTrue(under >= 1, "socket " + s + " has a loose prong");
        }
        assertEquals(1, over, "one bent prong across all sockets");
        SettingSim removing = new SettingSim(p, SettingSim.Mode.REMOVE);
        // Restoring for removal, with the last flag true, leaves all eight closures at 1 despite
        // the defects.
        BenchPlanner.restore(removing, piece(SettingDefect.LOOSE, SettingDefect.BENT_PRONG), 11L, true);
        for (int i = 0; i < 8; i++) assertEquals(1f, removing.closure(i / 4, i % 4));

        // Quality 1 leaves the frame at 0.96. Quality 0 with the flag costs 0.08 × 1.5 × 1.5,
        // leaving 0.82. Quality 2 stays at 1.
        assertEquals(0.96f, BenchPlanner.frameAfterRemoval(piece(), 1f, false).integrity(), E);
        assertEquals(1f - 0.08f * 1.5f * 1.5f, BenchPlanner.frameAfterRemoval(piece(), 0f, true).integrity(), E);
        assertEquals(1f, BenchPlanner.frameAfterRemoval(piece(), 2f, false).integrity(), E, "never adds integrity");
    }

    @Test
    void ordersAndForeignDataPersist() {
        // A refinish order starts at FINISHING and only becomes irreversible once its finish is
        // paid.
        BenchWork paid = new BenchWork(1L, BenchWork.Kind.REFINISH, 2L);
        assertEquals(BenchWork.Stage.FINISHING, paid.stage());
        assertFalse(paid.irreversible());
        paid.markFinishPaid();
        assertTrue(paid.irreversible());
        BenchWork work = new BenchWork(5L, BenchWork.Kind.RETIGHTEN, 6L);
        work.setRetightenBaseline(0.7f, 0.5f);
        work.markLifted(8);
        work.markLifted(1);
        GemData gem = GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 0.5f, 0f);
        work.setOriginal(Collections.nCopies(9, gem));
        // Only indexes below 8 survive a save and load: lift 8 is dropped and the nine originals
        // load back as 8. A removal order's copy carries no baseline, and Schema 2 makes load
        // return empty.
        CompoundTag saved = work.save();
        BenchWork loaded = BenchWork.load(saved).orElseThrow();
        assertEquals(0.7f, loaded.priorSetting());
        assertTrue(loaded.lifted(1) && !loaded.lifted(8) && loaded.liftedCount() == 1);
        assertEquals(8, loaded.original().size());
        BenchWork removal = new BenchWork(5L, BenchWork.Kind.REMOVE, 6L);
        removal.setRetightenBaseline(0.7f, 0.5f);
        assertEquals(0f, removal.copy().priorSetting(), "only retighten orders keep a baseline");
        saved.m_128405_("Schema", 2);
        assertTrue(BenchWork.load(saved).isEmpty());

        ItemStack rough = RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1f, 0.9f, 0.05f));
        CutWork cut = new CutWork(42L, ImmersiveJewelry.id("round"), true, 7L, facet(6, CutPattern.RADIAL, 1f, 0f, false, null));
        // Eight ticks start the cut. writeTo and CutWork.of carry the id, the recut flag, the worn
        // lap and the sim depth through the stack, and clear removes them. An unparsable Cut id
        // makes load return empty.
        for (int i = 0; i < 8; i++) cut.sim().step(new WorkSample(2048, 0, 0, 0, 8, 0));
        cut.markLapWorn();
        cut.writeTo(rough);
        CutWork back = CutWork.of(rough).orElseThrow();
        assertTrue(back.id() == 42L && back.recut() && back.lapWorn() && back.started());
        assertEquals(cut.sim().depth(0), back.sim().depth(0));
        CutWork.clear(rough);
        assertFalse(CutWork.present(rough));
        CompoundTag badCut = cut.save();
        badCut.m_128359_("Cut", "Not An Id!");
        assertTrue(CutWork.load(badCut).isEmpty());

        ItemStack from = new ItemStack(ModItems.RING_BLANK.get());
        from.m_41784_().m_128359_("Foreign", "kept");
        from.m_41784_().m_128359_("Shared", "from");
        from.m_41784_().m_128365_("immersive_jewelry", new CompoundTag());
        ItemStack to = new ItemStack(ModItems.RING.get());
        to.m_41784_().m_128359_("Shared", "to");
        // carry copies the tags the target lacks and keeps the target's own value for a shared
        // key. The immersive_jewelry tag is not carried over.
        ForeignData.carry(from, to);
        assertEquals("kept", to.m_41783_().m_128461_("Foreign"));
        assertEquals("to", to.m_41783_().m_128461_("Shared"));
        assertFalse(to.m_41783_().m_128441_("immersive_jewelry"));
    }

    @Test
    void stagingDrawerKeepsItemsOnTheSurfacesAndApart() {
        // The gap at x 7.5 goes to the first surface. Clamping (0, 0, 370) pulls the point to
        // 5.825, 1.775 and wraps the turn to 10, and a NaN coordinate returns null.
        assertSame(StagingDrawer.SURFACES.get(0), StagingDrawer.surfaceAt(7.5f, 2f), "the gap goes to the first surface");
        Pose clamped = StagingDrawer.clamped(0f, 0f, 370f);
        assertArrayEquals(new float[]{5.825f, 1.775f, 10f}, new float[]{clamped.x(), clamped.z(), clamped.turn()}, E);
        assertNull(StagingDrawer.clamped(Float.NaN, 2f, 0f));
        Pose first = new Pose(8.65f, 1.8f, 0f);
        Pose[] poses = {first, null, null, null};
        // Items must sit between 0.94 and 0.96 apart or more to be clear. spot() then picks the
        // free corner 6.35, 1.8, and nearestClear keeps the requested turn of 30.
        assertFalse(StagingDrawer.clear(poses, 1, 8.65f + 0.94f, 1.8f));
        assertTrue(StagingDrawer.clear(poses, 1, 8.65f + 0.96f, 1.8f));
        assertEquals(new Pose(6.35f, 1.8f, 0f), StagingDrawer.spot(poses, 1));
        Pose moved = StagingDrawer.nearestClear(poses, 1, new Pose(8.65f, 1.9f, 30f));
        assertTrue(StagingDrawer.clear(poses, 1, moved.x(), moved.z()) && moved.turn() == 30f);
        // With all four corners taken nothing is clear, and slot 5 falls back to corner 1.
        Pose[] full = {first, new Pose(6.35f, 1.8f, 0f), new Pose(8.65f, 2.9f, 0f), new Pose(6.35f, 2.9f, 0f)};
        assertEquals(full[1], StagingDrawer.spot(full, 5), "nothing clear: slot 5 takes corner 1");
        assertEquals(first, StagingDrawer.spot(full, 0), "an item does not block itself");

        // This list stores rotation as a quaternion, and qy = qw = sin(π/4) is a 90° turn about
        // the vertical axis. Slot 1 shares slot 0's position and is moved aside. The supply entry
        // is not migrated, which leaves slot 2 null.
        ListTag old = new ListTag();
        float s = (float) Math.sin(Math.PI / 4);
        for (Object[] o : new Object[][]{{"staging", 0, s, s}, {"staging", 1, 0f, 1f}, {"supply", 2, 0f, 1f}}) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Group", (String) o[0]);
            tag.m_128405_("Slot", (Integer) o[1]);
            tag.m_128350_("x", 8.65f);
            tag.m_128350_("z", 1.8f);
            tag.m_128350_("qy", (Float) o[2]);
            tag.m_128350_("qw", (Float) o[3]);
            old.add(tag);
        }
        CompoundTag station = new CompoundTag();
        station.m_128365_("poses", old);
        Pose[] migrated = new Pose[4];
        StagingDrawer.migrate(station, migrated);
        assertEquals(90f, migrated[0].turn(), E);
        assertTrue(StagingDrawer.clear(migrated, 1, migrated[1].x(), migrated[1].z()), "the later slot moves aside");
        assertNull(migrated[2]);
    }

    @Test
    void wheelPlansNeedConfirmationOnceStartedAndFinishOnlyWhenReady() {
        BlockPos pos = new BlockPos(2, 1, -2);
        LapidaryWheelBlockEntity wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        JewelryDefinitions defs = JewelryDefinitions.server();
        ItemStack rough = RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1f, 0.9f, 0.05f));
        assertEquals(WheelOperations.Placement.QUILL, WheelOperations.placement(wheel, rough, defs));
        assertTrue(WheelOperations.mount(host.player, wheel, rough.m_41777_()));
        assertEquals(WheelOperations.Placement.NONE, WheelOperations.placement(wheel, rough, defs), "the quill is taken");
        assertEquals(WheelOperations.Placement.LAP, WheelOperations.placement(wheel, new ItemStack(ModItems.EMERY_LAP.get()), defs));
        ResourceLocation round = ImmersiveJewelry.id("round");
        ResourceLocation brilliant = ImmersiveJewelry.id("brilliant");
        WheelOperations.planCut(host.player, wheel, round, false);
        CutWork first = wheel.work().orElseThrow();
        // The tick delivers the first plan's message so that the clear below removes it. Only the
        // seven calls that follow are then recorded, and they produce exactly the five messages
        // listed.
        host.tick(1);
        host.told.clear();
        WheelOperations.finish(host.player, wheel, first.id(), false);
        WheelOperations.planCut(host.player, wheel, round, false);
        assertEquals(first.id(), wheel.work().orElseThrow().id(), "the same cut keeps its plan");
        for (int i = 0; i < 8; i++) first.sim().step(new WorkSample(2048, 0, 0, 0, 8, 0));
        WheelOperations.planCut(host.player, wheel, brilliant, true);
        first.sim().step(new WorkSample(2048, 0, 0, 0, 8, WorkSample.FLAG_DIP));
        WheelOperations.clearPlan(host.player, wheel);
        WheelOperations.planCut(host.player, wheel, brilliant, false);
        WheelOperations.finish(host.player, wheel, first.id() + 1, false);
        WheelOperations.finish(host.player, wheel, first.id(), false);
        // One tick so the queued messages reach host.told before the list is compared.
        host.tick(1);
        assertEquals(List.of(message("cut_not_started"), message("lift_first"), message("plan_started"),
                message("recut_confirm"), message("cut_accept_rough")), host.told);
        assertEquals(first.id(), wheel.work().orElseThrow().id());
        // Confirming replaces the started work with a brilliant recut, and the stone left behind
        // is smaller than the rough.
        WheelOperations.planCut(host.player, wheel, brilliant, true);
        CutWork second = wheel.work().orElseThrow();
        assertTrue(second.cut().equals(brilliant) && second.recut(), "abandoning started work makes a recut");
        assertTrue(RoughGemItem.data(wheel.stone()).orElseThrow().size() < 1f, "the abandoned work leaves its marks");
    }

    @Test
    void benchRefusesReworkAndCommandsItCannotHonour() {
        BlockPos pos = new BlockPos(2, 1, 2);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        ItemStack ring = host.player.m_150109_().f_35974_.stream().filter(st -> st.m_150930_(ModItems.RING.get()))
                .findFirst().orElseThrow().m_41777_();
        host.told.clear();
        BenchOperations.begin(host.player, bench, "repair", null);
        assertTrue(BenchOperations.place(host.player, bench, ring.m_41777_(), null, -1, false));
        BenchOperations.begin(host.player, bench, "polish", null);
        BenchOperations.begin(host.player, bench, "repair", null);
        BenchOperations.begin(host.player, bench, "refinish", JewelryData.get(ring).orElseThrow().finish());
        BenchOperations.begin(host.player, bench, "retighten", null);
        assertNull(bench.work(), "every refused begin leaves the bench without work");
        BenchOperations.command(host.player, bench, WorkCommand.FINISH_WORK, 5L, new CompoundTag());
        CompoundTag take = new CompoundTag();
        take.m_128359_("Target", "clamp");
        take.m_128405_("Index", -1);
        // A TAKE with index −1 leaves the ring in the clamp.
        BenchOperations.command(host.player, bench, WorkCommand.TAKE, 0L, take);
        assertTrue(bench.clamp().m_150930_(ModItems.RING.get()), "a negative index is refused");
        // Four stacks of 64 go at the three supply slots, and supplies_full arrives only once.
        for (int i = 0; i < 4; i++) {
            BenchOperations.place(host.player, bench, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 64), "supply", -1, false);
        }
        host.tick(1);
        assertEquals(List.of(message("rework_needs_piece"), message("bench_rework_hint"), message("repair_not_needed"),
                message("finish_same"), message("need_pliers"), message("stale_action"), message("supplies_full")), host.told);
        assertFalse(host.told.contains("message.immersive_jewelry.supplies_full"), "the refusal is translated");
    }

    /**
     * Sequence number for slot commands, each call taking the next value. JUnit makes a new
     * instance per test by default, so it starts at 100 every time.
     */
    private int seq = 100;

    /**
     * Sends one SLOT command for the supply group straight to WorkInputService. Wheel clicks add
     * Amount −1, and Gen is only sent when given. The clock is divided by 1,000,000 and moved
     * 60,000 ahead to form the last argument.
     */
    private void slot(BlockPos pos, int token, String kind, int index, int button, int[] targets, Integer gen) {
        CompoundTag args = new CompoundTag();
        args.m_128359_("Group", "supply");
        args.m_128405_("Index", index);
        args.m_128405_("Button", button);
        args.m_128359_("Kind", kind);
        if (targets != null) args.m_128385_("Targets", targets);
        if ("wheel".equals(kind)) args.m_128405_("Amount", -1);
        if (gen != null) args.m_128405_("Gen", gen);
        WorkInputService.command(host.player, new WorkCommandPacket(pos, token, ++seq, 0L, WorkCommand.SLOT, args),
                clock.get() / 1_000_000L + 60_000L);
    }

    /**
     * Returns the three supply counts, then the count of the stack read from the player's
     * f_36095_, which the click rules move items to and from.
     */
    private List<Integer> counts(JewelersBenchBlockEntity bench) {
        return List.of(bench.supply(0).m_41613_(), bench.supply(1).m_41613_(), bench.supply(2).m_41613_(),
                host.player.f_36095_.m_142621_().m_41613_());
    }

    @Test
    void leasesBudgetInputAndBenchSlotsFollowClickRules() {
        BlockPos pos = new BlockPos(-2, 1, 2);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        host.hold(ItemStack.f_41583_);
        host.use(pos);
        WorkSessionManager.Lease lease = WorkSessionManager.lease(host.player).orElseThrow(() -> new AssertionError(host.told.toString()));
        long now = Util.m_137550_();
        int[] skip = new int[1];
        assertEquals(5, lease.admit(0, 0, 10, now + 100, 0, skip), "100 ms buys 5.25 steps");
        assertEquals(0, lease.admit(0, 10, 5, now + 5000, 0, skip), "a replayed packet");
        assertEquals(3, lease.admit(1, 8, 5, now + 200, 0, skip));
        assertEquals(2, skip[0]);
        assertEquals(0, lease.admit(2, 0, 5, now + 300, 0, skip), "wholly behind");
        assertEquals(0, lease.admit(3, 30, 0, now + 300, 0, skip));
        assertEquals(2, lease.lastSeq(), "an empty batch keeps the sequence");
        assertEquals(2, lease.admit(3, 30, 2, now + 10_000, 0, skip));
        assertEquals(32, lease.nextStep(), "a gap jumps forward");
        // At +10 s the capacity of 56 is reduced by the 2 steps already admitted there, leaving
        // 54. At +20 s a latency of 1000 counts as 400, giving (1000 + 400 + 120) / 20 = 76.
        assertEquals(54, lease.admit(4, 32, 100, now + 10_000, 0, skip), "capacity (1000 + 120) / 20");
        assertEquals(132, lease.nextStep(), "steps advance past the budget");
        assertEquals(76, lease.admit(5, 132, 100, now + 20_000, 1000, skip), "latency adds at most 400 ms");
        // Command seq 0 is refused and 20 pass as a burst. 21 is refused and stays spent even a
        // second later. 250 ms refills five, a rate of 20 per second.
        assertFalse(lease.admitCommand(0, now));
        for (int i = 1; i <= 20; i++) assertTrue(lease.admitCommand(i, now), "burst " + i);
        assertFalse(lease.admitCommand(21, now));
        assertFalse(lease.admitCommand(21, now + 1000), "a refused seq is spent");
        for (int i = 22; i <= 26; i++) assertTrue(lease.admitCommand(i, now + 250), "refill " + i);
        assertFalse(lease.admitCommand(27, now + 250));

        int token = lease.token;
        host.player.f_36095_.m_142503_(new ItemStack(ModItems.POLISHING_COMPOUND.get(), 10));
        // Ten compound spread over targets 0,1,2,2,9 put 3 in each slot and leave 1, so the
        // repeated 2 and the out-of-range 9 take nothing.
        slot(pos, token, "spread", 0, 0, new int[]{0, 1, 2, 2, 9}, null);
        assertEquals(List.of(3, 3, 3, 1), counts(bench), "ten over three slots");
        // A right click with one held drops it into slot 0, making 4. A right click on slot 1's 3
        // takes 2, half rounded up. The wheel click puts one into slot 2.
        slot(pos, token, "pickup", 0, 1, null, null);
        assertEquals(List.of(4, 3, 3, 0), counts(bench), "a right click drops one");
        slot(pos, token, "pickup", 1, 1, null, null);
        assertEquals(List.of(4, 1, 3, 2), counts(bench), "a right click takes half, rounded up");
        slot(pos, token, "wheel", 2, 0, null, null);
        assertEquals(List.of(4, 1, 4, 1), counts(bench));
        // Four commands that must change nothing: eight targets, a token off by one, a replay made
        // by rewinding seq so ++seq reuses the spread's number, and a Gen one past the slot's.
        // host.told is cleared before the last one, so only its message is checked.
        slot(pos, token, "spread", 0, 0, new int[]{0, 1, 2, 0, 1, 2, 0, 1}, null);
        int admitted = seq;
        slot(pos, token + 1, "pickup", 1, 0, null, null);
        seq = admitted - 1;
        slot(pos, token, "pickup", 1, 0, null, null);
        host.told.clear();
        slot(pos, token, "pickup", 1, 0, null, bench.generation("supply", 1) + 1);
        host.tick(1);
        assertEquals(List.of(4, 1, 4, 1), counts(bench), "too many targets, a wrong token, a replay, a stale slot");
        assertEquals(List.of(message("stale_action")), host.told);
        // With the current generation the left click goes through: the one held joins slot 1,
        // which now holds 2.
        slot(pos, token, "pickup", 1, 0, null, bench.generation("supply", 1));
        assertEquals(List.of(4, 2, 4, 0), counts(bench));
    }
}
