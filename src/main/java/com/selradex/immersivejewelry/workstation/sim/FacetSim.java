package com.selradex.immersivejewelry.workstation.sim;

import com.selradex.immersivejewelry.data.cut.CutPattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * The faceting session physics, stepped on a fixed DT.
 *
 * Model: the wheel descends until contact below CONTACT_HEIGHT; depth
 * removed scales with contact force normalized to forceHigh (low
 * force = slow; above forceHigh = faster heat, and further above it
 * scratches). Sweep position spreads the removal over the bins, and
 * sweeping faster than the tolerance rocks the facet. DOME patterns
 * instead collect flat spots when the sweep is too slow.
 *
 * Serialized whole as a tag for saving and for the network.
 */
public final class FacetSim {
    public static final int VERSION = 1;
    public static final float DT = 0.02f;

    /**
     * Wheel height below which the wheel touches the stone
     * (1 = fully raised).
     */
    public static final float CONTACT_HEIGHT = 0.5f;
    public static final float MIN_FORCE = 0.03f;
    /** Per-tick sweep slew cap. */
    public static final float MAX_SWEEP_STEP = 0.09f;
    /**
     * Per-tick height slew cap: the wheel moves toward the requested
     * height at a bounded rate.
     */
    public static final float MAX_HEIGHT_STEP = 0.12f;
    public static final float MAX_DEPTH = 1.4f;
    public static final float NEAR_MARGIN = 0.12f;

    // ---- tick event flags ----
    public static final int EVENT_GRIND = 1;
    public static final int EVENT_NEAR = 2;
    public static final int EVENT_ENTER = 4;
    public static final int EVENT_OVER = 8;
    public static final int EVENT_CHIP = 16;
    public static final int EVENT_HOT = 32;
    public static final int EVENT_SCRATCH = 64;
    public static final int EVENT_ROCK = 128;
    public static final int EVENT_TOUCH = 256;
    public static final int EVENT_LIFT = 512;
    public static final int EVENT_DIP = 1024;
    public static final int EVENT_INDEX = 2048;

    private final FacetParams p;
    private final int k;
    private final int b;
    private final float[] depth;
    /**
     * Row r occupies bins[r * b .. r * b + b - 1].
     */
    private final float[] bins;   // k * b sweep deposit
    private final float[] scratch;
    private final float[] rock;
    private final float[] chip;
    private final float[] flat;   // dome flat spots
    private final float[] azSum;  // sum of |dop + trim| * removed
    private final float[] azWeight;
    private float heat;
    private int chips;
    private float sizeLoss;
    private float sweep;
    /**
     * Starts fully raised, so a new session begins out of contact.
     */
    private float height = 1f;
    private int region;
    private int trim;
    private boolean contact;
    private boolean hot;
    private boolean touched;
    private int steps;
    private int events;

    public FacetSim(FacetParams params) {
        this.p = params;
        this.k = params.regions();
        this.b = params.bins();
        this.depth = new float[k];
        this.bins = new float[k * b];
        this.scratch = new float[k];
        this.rock = new float[k];
        this.chip = new float[k];
        this.flat = new float[k];
        this.azSum = new float[k];
        this.azWeight = new float[k];
        // The session opens on the first facet of the recommended order.
        this.region = params.order()[0];
    }

    /** One simulation tick. Returns the event mask. */
    public int step(WorkSample in) {
        events = 0;
        float lastSweep = sweep;
        // Sweep is slewed before speed is measured, so the speed passed to grind() never exceeds
        // 0.09 / 0.02 = 4.5 per second.
        sweep = SimIO.approach(sweep, SimIO.signed12(in.a()), MAX_SWEEP_STEP);
        // From fully raised, the wheel needs 5 ticks to drop below CONTACT_HEIGHT (1 - 5 * 0.12 =
        // 0.40).
        height = SimIO.approach(height, SimIO.unit12(in.b()), MAX_HEIGHT_STEP);
        int wantRegion = in.target() < k ? in.target() : region;
        // aux 8 means no trim. The result is limited to +/- MAX_TRIM.
        int wantTrim = SimIO.clamp(in.aux() - WorkSample.TRIM_BIAS, -FacetParams.MAX_TRIM,
                FacetParams.MAX_TRIM);
        if (wantRegion != region || wantTrim != trim) {
            // Region and trim change only while lifted, so a facet is never switched mid-grind.
            if (!contact) {
                region = wantRegion;
                trim = wantTrim;
                events |= EVENT_INDEX; // re-index only while out of contact
            }
        }

        boolean dip = in.has(WorkSample.FLAG_DIP);
        boolean was = contact;
        float force = 0f;
        contact = false;
        // A tick that re-indexes cannot also make contact. Contact needs height below about 0.485,
        // since force must reach MIN_FORCE.
        if (!dip && height < CONTACT_HEIGHT && (events & EVENT_INDEX) == 0) {
            // Worked example: height 0.2 gives force 0.6. Height 0 gives 1.
            force = (CONTACT_HEIGHT - height) / CONTACT_HEIGHT;
            contact = force >= MIN_FORCE;
        }
        if (contact && !was) events |= EVENT_TOUCH;
        if (!contact && was) events |= EVENT_LIFT;

        if (contact) {
            grind(force, Math.abs(sweep - lastSweep) / DT);
            // Heat grows with the square of force, faster above forceHigh.
            heat += DT * p.heatRate() * force * force
                    * (force > p.forceHigh() ? 2.2f : 1f);
            // Contact heat per tick: force 0.6 at heatRate 0.36 adds 0.0026, or 2.2 times that
            // above forceHigh.
            heat -= DT * p.coolRate() * 0.20f; // slight cooling during contact
        } else {
            heat -= DT * p.coolRate() * (dip ? 4.0f : 1.6f);
            if (dip) events |= EVENT_DIP;
        }
        heat = SimIO.clamp(heat, 0f, 1.3f);
        // Hysteresis: with chipThreshold 1, hot sets at 0.72 and clears only below 0.576, so the
        // flag does not flicker.
        float hotAt = p.chipThreshold() * 0.72f;
        if (!hot && heat >= hotAt) {
            hot = true;
            events |= EVENT_HOT;
        } else if (hot && heat < hotAt * 0.8f) {
            hot = false;
        }

        // Chipping needs contact. Heat left over after lifting cannot chip.
        if (contact && heat >= p.chipThreshold()) {
            // Overheating in contact chips the current region.
            chips++;
            // Each chip adds 0.20 to the region, capped at 0.6, so its accuracy factor (1 - chip)
            // stays at 0.4 or more.
            chip[region] = Math.min(0.6f, chip[region] + 0.20f);
            sizeLoss += 0.04f;
            heat = 0.5f; // heat drops after a chip
            events |= EVENT_CHIP;
        }
        steps++;
        return events;
    }

    private void grind(float force, float speed) {
        int r = region;
        touched = true;
        // Useful force saturates at forceHigh.
        float eff = Math.min(force, p.forceHigh()) / p.forceHigh();
        // Below forceLow the effect tapers to half. Example: force 0.14, low 0.28, high 0.72 gives
        // eff 0.194 * 0.75, about 0.146.
        if (force < p.forceLow()) eff *= 0.5f + 0.5f * force / p.forceLow();
        float before = depth[r];
        // At MAX_DEPTH, removed is 0, so bins and azimuth weights stop growing.
        depth[r] = Math.min(MAX_DEPTH, depth[r] + p.rate() * eff * DT);
        float removed = depth[r] - before;

        // Sweep smear along the band.
        int bin = SimIO.clamp(
                (int) (((sweep * 1.15f + 1f) * 0.5f) * b), 0, b - 1);
        // Worked example of the stretch: sweep -1 maps to -0.075 and is limited to bin 0.
        bins[r * b + bin] += removed;
        float az = Math.abs(p.dopOffset() + trim);
        azSum[r] += az * removed;
        azWeight[r] += removed;

        if (p.pattern() == CutPattern.DOME) {
            if (speed < p.domeSpeed()) flat[r] += removed; // flat spot
        } else if (speed > p.sweepTolerance()) {
            // Sweeping too fast rocks the facet.
            rock[r] = Math.min(1f, rock[r]
                    + (speed - p.sweepTolerance()) / p.sweepTolerance()
                    * force * DT * 0.25f);
            events |= EVENT_ROCK;
        }
        if (force > p.forceHigh() + 0.12f) {
            scratch[r] = Math.min(1f, scratch[r]
                    + (force - p.forceHigh() - 0.12f) * DT * 1.2f);
            events |= EVENT_SCRATCH;
        }

        float c = p.target()[r];
        float w = p.window();
        float nearHi = c - w - NEAR_MARGIN;
        // NEAR, ENTER and OVER fire only on the tick depth crosses each line, not on every tick
        // beyond it.
        if (before < nearHi && depth[r] >= nearHi) events |= EVENT_NEAR;
        if (before < c - w && depth[r] >= c - w) events |= EVENT_ENTER;
        if (depth[r] > c + w) {
            // Only the depth newly cut past the window edge counts, so size loss is not charged
            // twice.
            sizeLoss += (depth[r] - Math.max(before, c + w)) * 0.4f;
            if (before <= c + w) events |= EVENT_OVER;
        }
        events |= EVENT_GRIND;
    }

    // ---- scoring ----

    /** Accuracy of a region from its depth and defects. */
    public float regionAccuracy(int i) {
        float c = p.target()[i];
        float w = p.window();
        float d = depth[i];
        float base;
        // Scores run 0 to 0.35 below the window and jump to 0.7 at its lower edge.
        if (d < c - w) {
            base = 0.35f * SimIO.clamp(d / (c - w), 0f, 1f);
        } else if (d <= c + w) {
            float x = (d - c) / w;
            base = 1f - 0.30f * x * x;
        } else {
            // Above the window the score falls from 0.7 to a floor of 0.1 at 2w past the upper
            // edge, matching the inside score at the edge.
            base = 0.7f - 0.6f * Math.min(1f, (d - c - w) / (2f * w));
        }
        float flatness = 1f - Math.min(p.pattern() == CutPattern.DOME ? 0.4f : 0.3f,
                (p.pattern() == CutPattern.DOME ? 0.30f : 0.18f) * unevenness(i));
        // Domes lose accuracy to flat spots.
        float spots = p.pattern() == CutPattern.DOME
                ? 1f - Math.min(0.4f, flat[i] / Math.max(0.1f, d)) : 1f;
        // Error beyond the tolerance costs 0.06 per unit, capped at 0.12 (reached at an excess of
        // 2).
        float azimuth = 1f - Math.min(0.12f,
                Math.max(0f, azimuthError(i) - p.azimuthTolerance()) * 0.06f);
        float value = base * flatness * spots
                * (1f - Math.min(0.5f, rock[i]))
                * (1f - Math.min(0.6f, scratch[i] * 1.5f))
                * (1f - chip[i]) * azimuth;
        return SimIO.clamp(value, 0f, 1f);
    }

    /** Coefficient of variation of the sweep deposit (even = 0). */
    public float unevenness(int i) {
        float sum = 0f;
        for (int j = 0; j < b; j++) sum += bins[i * b + j];
        // A region with almost no removal counts as even, which also avoids dividing by a zero
        // mean.
        if (sum <= 1e-4f) return 0f;
        float mean = sum / b;
        float var = 0f;
        for (int j = 0; j < b; j++) {
            float d = bins[i * b + j] - mean;
            var += d * d;
        }
        // Example: all removal in one of 6 bins gives sqrt(5), about 2.24. Outside DOME that hits
        // the 0.3 flatness cap.
        return (float) StrictMath.sqrt(var / b) / mean;
    }

    /** Removal-weighted mean of |dop offset + trim| for this facet. */
    public float azimuthError(int i) {
        return azWeight[i] > 1e-4f ? azSum[i] / azWeight[i] : 0f;
    }

    /**
     * The gradeable quality 0..1: the weighted mean accuracy, reduced
     * by the spread of region accuracies and, for even RADIAL patterns,
     * by depth differences between opposites. Each chip multiplies the
     * result by 0.9.
     */
    public float quality() {
        float sum = 0f;
        float weights = 0f;
        float[] acc = new float[k];
        for (int i = 0; i < k; i++) {
            acc[i] = regionAccuracy(i);
            sum += acc[i] * p.weight()[i];
            weights += p.weight()[i];
        }
        // The guard keeps the division finite if all weights are zero.
        float mean = sum / Math.max(1e-4f, weights);
        float var = 0f;
        for (float a : acc) var += (a - mean) * (a - mean);
        float symmetry = 1f - 0.5f * (float) StrictMath.sqrt(var / k);
        if (p.pattern() == CutPattern.RADIAL && k % 2 == 0) {
            float diff = 0f;
            for (int i = 0; i < k / 2; i++) {
                diff += Math.abs(depth[i] - depth[i + k / 2]);
            }
            // The penalty is the mean absolute depth gap between opposites times 0.8, capped at
            // 0.15.
            symmetry *= 1f - Math.min(0.15f, diff / (k / 2f) * 0.8f);
        }
        // Example: 3 chips give 0.9^3 = 0.729.
        float chipFactor = (float) StrictMath.pow(0.9, chips);
        return SimIO.clamp(mean * symmetry * chipFactor, 0f, 1f);
    }

    /** True when every region has at least reached min acceptable. */
    public boolean ready() {
        for (int i = 0; i < k; i++) {
            // Uses the same lower edge as recommended(), so ready() is true exactly when
            // recommended() returns -1.
            if (depth[i] < p.target()[i] - p.window()) return false;
        }
        return true;
    }

    public boolean inWindow(int i) {
        return depth[i] >= p.target()[i] - p.window()
                && depth[i] <= p.target()[i] + p.window();
    }

    public boolean overcut(int i) {
        return depth[i] > p.target()[i] + p.window();
    }

    /** The worklist: first recommended facet still short, or -1. */
    public int recommended() {
        for (int i : p.order()) {
            if (depth[i] < p.target()[i] - p.window()) return i;
        }
        return -1;
    }

    /** Mean of each region's depth relative to its target, capped at 1. */
    public float overallProgress() {
        float sum = 0f;
        for (int i = 0; i < k; i++) {
            // Capped per region, so an overcut facet cannot make up for a short one.
            sum += Math.min(1f, depth[i] / p.target()[i]);
        }
        return sum / k;
    }

    // ---- accessors ----

    public FacetParams params() { return p; }
    public float depth(int i) { return depth[i]; }
    public float scratch(int i) { return scratch[i]; }
    public float rock(int i) { return rock[i]; }
    public float chip(int i) { return chip[i]; }
    public float flatSpot(int i) { return flat[i]; }
    public float heat() { return heat; }
    public boolean hot() { return hot; }
    public int chips() { return chips; }
    public float sizeLoss() { return sizeLoss; }
    public float sweep() { return sweep; }
    public float height() { return height; }
    public int region() { return region; }
    public int trim() { return trim; }
    public boolean contact() { return contact; }
    public boolean touched() { return touched; }
    public int steps() { return steps; }
    public int lastEvents() { return events; }

    /** Current contact force, 0 when not in contact. */
    public float force() {
        // Recomputed from height. This matches the force used in the last step because height does
        // not change between steps.
        return contact ? (CONTACT_HEIGHT - height) / CONTACT_HEIGHT : 0f;
    }

    /**
     * Raises the wheel fully and drops contact.
     */
    public void neutral() {
        // Sets no EVENT_LIFT. The lift shows only in the next step's contact check.
        height = 1f;
        contact = false;
    }

    // ---- persistence ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        SimIO.putFloats(tag, "Depth", depth);
        SimIO.putFloats(tag, "Bins", bins);
        SimIO.putFloats(tag, "Scratch", scratch);
        SimIO.putFloats(tag, "Rock", rock);
        SimIO.putFloats(tag, "Chip", chip);
        SimIO.putFloats(tag, "Flat", flat);
        SimIO.putFloats(tag, "AzSum", azSum);
        SimIO.putFloats(tag, "AzWeight", azWeight);
        tag.m_128350_("Heat", heat);
        tag.m_128405_("Chips", chips);
        tag.m_128350_("SizeLoss", sizeLoss);
        tag.m_128350_("Sweep", sweep);
        tag.m_128350_("Height", height);
        tag.m_128405_("Region", region);
        tag.m_128405_("Trim", trim);
        tag.m_128379_("Contact", contact);
        tag.m_128379_("Hot", hot);
        tag.m_128379_("Touched", touched);
        tag.m_128405_("Steps", steps);
        return tag;
    }

    public static FacetSim load(FacetParams params, CompoundTag tag) {
        // Array sizes come from params, not from the tag, so a saved sim must be loaded with the
        // same params it ran under.
        FacetSim sim = new FacetSim(params);
        int k = sim.k;
        System.arraycopy(SimIO.getFloats(tag, "Depth", k, 0, 0, MAX_DEPTH),
                0, sim.depth, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "Bins", k * sim.b, 0, 0,
                        MAX_DEPTH),
                0, sim.bins, 0, k * sim.b);
        System.arraycopy(SimIO.getFloats(tag, "Scratch", k, 0, 0, 1),
                0, sim.scratch, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "Rock", k, 0, 0, 1),
                0, sim.rock, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "Chip", k, 0, 0, 0.6f),
                0, sim.chip, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "Flat", k, 0, 0, MAX_DEPTH),
                0, sim.flat, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "AzSum", k, 0, 0, 100), 0,
                sim.azSum, 0, k);
        System.arraycopy(SimIO.getFloats(tag, "AzWeight", k, 0, 0, 100),
                0, sim.azWeight, 0, k);
        sim.heat = SimIO.finite(tag.m_128457_("Heat"), 0f, 1.3f);
        sim.chips = SimIO.clamp(tag.m_128451_("Chips"), 0, 1000);
        sim.sizeLoss = SimIO.finite(tag.m_128457_("SizeLoss"), 0f, 10f);
        sim.sweep = SimIO.finite(tag.m_128457_("Sweep"), -1f, 1f);
        sim.height = tag.m_128441_("Height")
                ? SimIO.finite(tag.m_128457_("Height"), 0f, 1f) : 1f;
        sim.region = SimIO.clamp(tag.m_128451_("Region"), 0, k - 1);
        sim.trim = SimIO.clamp(tag.m_128451_("Trim"),
                -FacetParams.MAX_TRIM, FacetParams.MAX_TRIM);
        sim.contact = tag.m_128471_("Contact");
        sim.hot = tag.m_128471_("Hot");
        sim.touched = tag.m_128471_("Touched");
        sim.steps = Math.max(0, tag.m_128451_("Steps"));
        return sim;
    }

    /** Deep copy via the persistence path (clamped, validated). */
    public FacetSim copy() {
        // The events mask is not saved, so a copy reports 0 from lastEvents() until its first
        // step.
        return load(p, save());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130079_(save());
    }

    public static FacetSim read(FacetParams params,
                                FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        return load(params, tag == null ? new CompoundTag() : tag);
    }
}
