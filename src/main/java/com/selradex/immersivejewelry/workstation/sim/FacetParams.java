package com.selradex.immersivejewelry.workstation.sim;

import com.selradex.immersivejewelry.data.cut.CutPattern;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/**
 * Per-session facet plan. For an even RADIAL pattern, region i and
 * region i + k/2 are optical opposites and are cut as a pair.
 *
 * The {@code bins} of a region record where along the sweep band the
 * facet was cut.
 *
 * The network form carries the saved tag.
 */
public record FacetParams(
        CutPattern pattern,
        float[] target,        // final depth per region (fraction)
        float window,
        float[] weight,
        int bins,              // sweep position bins per region
        float rate,            // depth gained per second at rated force
        float forceLow,        // below this force the effect is reduced
        float forceHigh,       // force above which heat builds faster
        float sweepTolerance,  // sweep speed allowed before rocking
        float domeSpeed,       // dome spots below this (flat spots)
        float heatRate,
        float coolRate,
        float chipThreshold,
        float dopOffset,       // azimuth offset of the dop
        float azimuthTolerance,// azimuth error the accuracy forgives
        int[] order            // recommended cutting order
) {
    /**
     * Stored as "V" in every saved tag. load() never reads it back.
     */
    public static final int VERSION = 1;
    public static final int MIN_REGIONS = 2;
    public static final int MAX_REGIONS = 16;
    public static final int MAX_TRIM = 4;

    /** The inputs gathered for {@link #create}. */
    public record Inputs(int regions, CutPattern pattern, float cutDifficulty,
                         float gemDifficulty, float hardness, float brittleness,
                         float inclusions,
                         float size, float precision, float stability,
                         float speed, float cooling, float configDifficulty,
                         boolean widerWindows, boolean gentlerRate,
                         Tuning tuning) {}

    /**
     * Tuning knobs. Defaults are the baseline feel.
     */
    public record Tuning(float targetActiveSeconds, float windowScale,
                         float forceLow, float forceHigh, float sweepTolerance) {
        public static final Tuning DEFAULT =
                new Tuning(0f, 1f, 0.28f, 0.72f, 1.6f);
    }

    public int regions() { return target.length; }

    public static FacetParams create(Inputs in, long seed) {
        Random rng = new Random(seed);
        // Regions stay between MIN_REGIONS and MAX_REGIONS. opposite(), order() and quality() pair
        // region i with i + k/2, so that pairing holds only for an even k.
        int k = Mth.m_14045_(in.regions, MIN_REGIONS, MAX_REGIONS);
        Tuning tune = in.tuning != null ? in.tuning : Tuning.DEFAULT;
        float difficulty = Mth.m_14036_(
                in.cutDifficulty * in.gemDifficulty * in.configDifficulty, 0.2f, 4f);
        float assistWindow = in.widerWindows ? 1.35f : 1f;

        // Random draws must keep this order (targets first, then the dop offset) for a seed to
        // reproduce the same plan.
        float[] target = new float[k];
        float[] weight = new float[k];
        for (int i = 0; i < k; i++) {
            // Targets hover around a nominal depth with small
            // per-region variation.
            target[i] = 0.80f + (rng.nextFloat() - 0.5f) * 0.08f;
            // STEP halves the weight of odd regions, so in quality() they count 0.6 against 1.0
            // for even regions.
            weight[i] = in.pattern == CutPattern.STEP && i % 2 == 1 ? 0.6f : 1f;
        }
        // Worked example: precision 1, no assist, windowScale 1, difficulty 1 gives a window of
        // 0.12. Difficulty 4 halves it to 0.06.
        float window = 0.12f * in.precision * assistWindow * tune.windowScale
                / (float) Math.pow(difficulty, 0.5);
        window = Mth.m_14036_(window, 0.05f, 0.24f);

        float hardnessFactor = 0.6f + in.hardness / 12.0f;
        // When targetActiveSeconds is set, it is spread across regions (36 s over 8 regions gives
        // 4.5 s each). At 0 or below, every region aims for 3.6 s.
        float targetSecs = tune.targetActiveSeconds > 0f
                ? Mth.m_14036_(tune.targetActiveSeconds / k, 0.5f, 60.0f)
                : 3.6f;
        // Worked example: 3.6 s, speed 1, hardness 6 (factor 1.1) gives (0.8 / 3.6) / 1.1 * 1.35,
        // about 0.27 depth per second.
        float rate = (0.8f / targetSecs)
                * in.speed / hardnessFactor * 1.35f
                * (in.gentlerRate ? 0.75f : 1f);
        rate = Mth.m_14036_(rate, 0.02f, 3.0f);

        // grind() divides by both forceLow and forceHigh, so both bounds keep them above zero.
        float forceLow = Mth.m_14036_(tune.forceLow, 0.05f, 0.6f);
        float forceHigh = Mth.m_14036_(tune.forceHigh,
                forceLow + 0.1f, 0.95f);
        float sweepTol = tune.sweepTolerance * in.stability
                * (in.widerWindows ? 1.3f : 1f)
                / (0.7f + 0.6f * in.brittleness);
        sweepTol = Mth.m_14036_(sweepTol, 0.4f, 6.0f);

        float heatRate = 0.36f * (in.gentlerRate ? 0.8f : 1f);
        float coolRate = 0.42f * in.cooling;
        // Brittleness and inclusions lower the chip threshold.
        float chipThreshold = Math.max(0.45f,
                1.0f - 0.30f * in.brittleness - 0.25f * in.inclusions);

        // The draw happens even for DOME and is then discarded, so the random sequence stays the
        // same for every pattern.
        float dop = (rng.nextFloat() - 0.5f) * 4.0f
                * Mth.m_14036_(difficulty, 0.5f, 1.5f);
        // Domes get no dop offset.
        if (in.pattern == CutPattern.DOME) dop = 0f;

        float azimuthTol = Mth.m_14036_(
                1.2f * in.precision * assistWindow / difficulty, 0.4f, 3.0f);

        int binCount = in.pattern == CutPattern.DOME ? 8 : 6;
        return new FacetParams(in.pattern, target, window, weight, binCount,
                rate, forceLow, forceHigh, sweepTol,
                in.pattern == CutPattern.DOME ? 0.20f : 0f,
                heatRate, coolRate, chipThreshold, dop, azimuthTol,
                order(k, in.pattern));
    }

    /** Opposite pairs for even RADIAL, evens then odds for STEP, sequential otherwise. */
    static int[] order(int k, CutPattern pattern) {
        // Every branch fills all k slots. Example: RADIAL with k = 6 gives 0,3,1,4,2,5. STEP with
        // k = 5 gives 0,2,4,1,3.
        int[] out = new int[k];
        int n = 0;
        if (pattern == CutPattern.RADIAL && k % 2 == 0) {
            int half = k / 2;
            for (int i = 0; i < half; i++) {
                out[n++] = i;
                out[n++] = i + half;
            }
        } else if (pattern == CutPattern.STEP) {
            // Even regions first, then odd.
            for (int i = 0; i < k; i += 2) out[n++] = i;
            for (int i = 1; i < k; i += 2) out[n++] = i;
        } else {
            for (int i = 0; i < k; i++) out[n++] = i;
        }
        return out;
    }

    /** The optical opposite of a facet, or -1 when none is defined. */
    public int opposite(int i) {
        int k = regions();
        // Example: k = 6, i = 4 gives 1. Odd k and non-RADIAL patterns have no opposite.
        return pattern == CutPattern.RADIAL && k % 2 == 0
                ? (i + k / 2) % k : -1;
    }

    // ---- persistence, wire & sanitization ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        tag.m_128359_("Pattern", pattern.name());
        SimIO.putFloats(tag, "Target", target);
        tag.m_128350_("Window", window);
        SimIO.putFloats(tag, "Weight", weight);
        tag.m_128405_("Bins", bins);
        tag.m_128350_("Rate", rate);
        tag.m_128350_("ForceLow", forceLow);
        tag.m_128350_("ForceHigh", forceHigh);
        tag.m_128350_("Sweep", sweepTolerance);
        tag.m_128350_("DomeSpeed", domeSpeed);
        tag.m_128350_("Heat", heatRate);
        tag.m_128350_("Cool", coolRate);
        tag.m_128350_("Chip", chipThreshold);
        tag.m_128350_("Dop", dopOffset);
        tag.m_128350_("Azimuth", azimuthTolerance);
        SimIO.putInts(tag, "Order", order);
        return tag;
    }

    /**
     * Every field goes back through a range, so a hand-edited or truncated tag still yields usable
     * parameters.
     */
    public static FacetParams load(CompoundTag tag) {
        CutPattern pattern;
        try {
            pattern = CutPattern.valueOf(tag.m_128461_("Pattern"));
        } catch (IllegalArgumentException e) {
            // An unknown pattern name falls back to RADIAL rather than failing the load.
            pattern = CutPattern.RADIAL;
        }
        // Region count comes from the float list stored under "Target".
        int k = Mth.m_14045_(
                tag.m_128437_("Target", 5).size(),
                MIN_REGIONS, MAX_REGIONS);
        return new FacetParams(
                pattern,
                SimIO.getFloats(tag, "Target", k, 0.8f, 0.3f, 1.2f),
                SimIO.finite(tag.m_128457_("Window"), 0.02f, 0.4f),
                SimIO.getFloats(tag, "Weight", k, 1f, 0.1f, 2f),
                Mth.m_14045_(tag.m_128451_("Bins"), 2, 8),
                SimIO.finite(tag.m_128457_("Rate"), 0.02f, 3f),
                SimIO.finite(tag.m_128457_("ForceLow"), 0.01f, 0.9f),
                SimIO.finite(tag.m_128457_("ForceHigh"), 0.1f, 1f),
                SimIO.finite(tag.m_128457_("Sweep"), 0.2f, 8f),
                SimIO.finite(tag.m_128457_("DomeSpeed"), 0f, 4f),
                SimIO.finite(tag.m_128457_("Heat"), 0f, 4f),
                SimIO.finite(tag.m_128457_("Cool"), 0.01f, 4f),
                SimIO.finite(tag.m_128457_("Chip"), 0.2f, 2f),
                SimIO.finite(tag.m_128457_("Dop"), -4f, 4f),
                SimIO.finite(tag.m_128457_("Azimuth"), 0.1f, 4f),
                sanitizeOrder(SimIO.getInts(tag, "Order", k, 0, 0, k - 1), k));
    }

    /**
     * The wire form is the saved tag, so the receiver runs the same range checks as a disk load.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130079_(save());
    }

    public static FacetParams read(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A missing tag loads as an empty one, so the reader always gets parameters.
        return load(tag == null ? new CompoundTag() : tag);
    }

    /** Falls back to the default order when an index repeats. */
    private static int[] sanitizeOrder(int[] order, int k) {
        boolean[] seen = new boolean[k];
        for (int v : order) {
            // A repeated index would leave a region out of the worklist, so the whole order is
            // rebuilt. For odd k, or for a non-RADIAL k, this gives the sequential order.
            if (seen[v]) return order(k, CutPattern.RADIAL);
            seen[v] = true;
        }
        return order;
    }
}
