/*
 * Advances a ring-finishing simulation one fixed tick per step call: each WorkSample moves the
 * tool position u, which wraps around the ring, and v, across it, by at most MAX_MOVE_STEP,
 * decides whether the right tool is pressing, and while in contact adds coverage to cells under a
 * tapered footprint. progress averages coverage over counted cells, and crossing the params
 * threshold either starts the next phase or marks the piece complete. step returns a bitmask of
 * EVENT flags for that tick, also kept for lastEvents. State round-trips through save and load,
 * which copy and write reuse.
 */
package com.selradex.immersivejewelry.workstation.sim;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Contact coverage over the surface grid of a ring turning beneath a tool.
 * Patina runs in two phases; when the first completes its coverage is kept
 * in its own field and the second phase starts from zero.
 */
public final class SurfaceSim {

    public static final int VERSION = 1;
    /**
     * Rate-based gain per step is rate * DT, so at rate 22 and full press the footprint centre
     * gains 0.44 per tick.
     */
    public static final float DT = 1f / 50f;
    /**
     * Applies to u and v in their 0..1 units; with U = 24 that is at most 1.44 columns per tick.
     */
    public static final float MAX_MOVE_STEP = 0.06f;
    /**
     * Cells at or beyond these distances from the tool centre get nothing; weight falls linearly
     * toward them.
     */
    private static final float FOOT_U = 1.6f; // rub footprint, cells
    private static final float FOOT_V = 1.2f;

    /**
     * Several flags may be set in one step, e.g. TOUCH with RUB, or RUB with PHASE.
     */
    public static final int EVENT_RUB = 0b0001;
    public static final int EVENT_PHASE = 0b0010;
    public static final int EVENT_DONE = 0b0100;
    public static final int EVENT_TOUCH = 0b1000;
    public static final int EVENT_LIFT = 0b10000;

    private final SurfaceParams params;
    private final float[] cover = new float[SurfaceParams.CELLS];
    /**
     * Holds the first phase's coverage once a patina moves to phase two; it stays zero otherwise.
     */
    private final float[] under = new float[SurfaceParams.CELLS];
    private int phase;
    private boolean complete;
    /**
     * u wraps within [0,1) around the ring; v is clamped across it and starts mid-ring.
     */
    private float u;
    private float v = 0.5f;
    private boolean contact;
    private int steps;
    /**
     * Cleared at the start of each step and filled by step and rub.
     */
    private int events;

    public SurfaceSim(SurfaceParams params) {
        this.params = params;
    }

    public int step(WorkSample sample) {
        events = 0;
        float lastU = u;
        float lastV = v;
        float wantU = SimIO.unit12(sample.a());
        float du = wantU - u;
        // Takes the short way around the ring: wanting 0.95 from 0.05 gives du = 0.9, turned into
        // -0.1, clamped to -0.06, and u wraps to 0.99.
        if (du > 0.5f) {
            du -= 1f;
        }
        if (du < -0.5f) {
            du += 1f;
        }
        du = SimIO.clamp(du, -MAX_MOVE_STEP, MAX_MOVE_STEP);
        u += du;
        if (u < 0f) {
            u += 1f;
        }
        if (u >= 1f) {
            u -= 1f;
        }
        // v has no wrap and is limited by the same per-tick step as u.
        v = SimIO.approach(v, SimIO.unit12(sample.b()), MAX_MOVE_STEP);

        float pressure = SimIO.unit12(sample.c());
        boolean was = contact;
        // Contact needs all of: not complete, the contact flag, the tool this mode and phase
        // expect as aux, and pressure above 0.08, which is c of at least 328.
        contact = !complete && sample.has(WorkSample.FLAG_CONTACT)
                && sample.aux() == params.mode().tool(phase)
                && pressure > 0.08f;
        if (contact && !was) {
            events |= EVENT_TOUCH;
        }
        if (!contact && was) {
            events |= EVENT_LIFT;
        }

        if (contact) {
            // Rubbing sees the movement actually applied this tick, not the requested one,
            // converted to cells.
            rub(Math.abs(du) * SurfaceParams.U, Math.abs(v - lastV) * SurfaceParams.V, pressure);
        }

        // Counted on every call, with or without contact.
        steps++;
        return events;
    }

    private void rub(float alongCells, float acrossCells, float pressure) {
        // Deep press past 0.92 drags at 85 percent rate.
        float press = SimIO.clamp(pressure / 0.3f, 0f, 1f) * (pressure > 0.92f ? 0.85f : 1f);
        // press reaches 1 at pressure 0.3: pressure 0.15 gives 0.5, and 0.95 gives 0.85.
        float gain;
        switch (params.mode()) {
            // POLISH gains from time in contact, cut to a fifth when movement is 0.02 cells or
            // less; BURNISH and REPAIR gain only from movement around the ring; PATINA's first
            // phase needs no motion.
            case POLISH -> gain = params.rate() * DT * press * ((alongCells + acrossCells) > 0.02f ? 1f : 0.2f);
            case BURNISH, REPAIR -> gain = params.stroke() * alongCells * press;
            case PATINA -> gain = phase == 0
                    ? params.rate() * DT * press
                    : params.rate() * DT * press * ((alongCells + acrossCells) > 0.02f ? 1f : 0.2f);
            default -> throw new IncompatibleClassChangeError();
        }
        // Zero gain, such as a burnisher held still, returns early, so there is no RUB event and
        // no threshold check this step.
        if (gain <= 0f) {
            return;
        }

        float cu = u * SurfaceParams.U;
        // Tool centre in cell units: u maps onto 0..24 around and v onto rows 0..5 across.
        float cv = v * (SurfaceParams.V - 1);
        boolean changed = false;
        // Columns wrap with floorMod while rows are clipped to 0..V-1; with cu = 0.5, columns
        // -2..3 are visited, -2 and 3 are skipped at distance 2.5, and -1 maps to 23.
        for (int iu = (int) Math.floor(cu - FOOT_U); iu <= (int) Math.ceil(cu + FOOT_U); iu++) {
            int wu = Math.floorMod(iu, SurfaceParams.U);
            float dU = Math.abs(iu - cu);
            if (dU >= FOOT_U) {
                continue;
            }
            for (int iv = Math.max(0, (int) Math.floor(cv - FOOT_V));
                 iv <= Math.min(SurfaceParams.V - 1, (int) Math.ceil(cv + FOOT_V)); iv++) {
                float dV = Math.abs(iv - cv);
                if (dV >= FOOT_V) {
                    continue;
                }
                int i = wu * SurfaceParams.V + iv;
                // Uncounted cells are never raised, so in patina phase two only raised target
                // cells gain.
                if (!counts(i)) {
                    continue;
                }
                // Tent weight, 1 at the centre: dU 0.8 and dV 0.6 give 0.5 * 0.5 = 0.25.
                float w = (1f - dU / FOOT_U) * (1f - dV / FOOT_V);
                float before = cover[i];
                cover[i] = Math.min(1f, cover[i] + gain * w);
                // RUB fires only when some cell actually rose, so rubbing cells already at 1
                // reports nothing.
                changed |= cover[i] != before;
            }
        }
        if (changed) {
            events |= EVENT_RUB;
        }

        // Checked after every rub with positive gain, even when no cell changed.
        if (progress() >= params.threshold()) {
            if (phase + 1 < params.mode().phases()) {
                // Phase one coverage moves to under and cover restarts at zero, so phase two
                // progress counts only its own rubbing; dropping contact makes the next contacting
                // step report TOUCH.
                System.arraycopy(cover, 0, under, 0, cover.length);
                Arrays.fill(cover, 0f);
                phase++;
                contact = false;
                events |= EVENT_PHASE;
            } else {
                // complete blocks contact in every later step, freezing coverage.
                complete = true;
                contact = false;
                events |= EVENT_DONE;
            }
        }
    }

    /**
     * This set drives rub, progress and evenness alike.
     */
    public boolean counts(int i) {
        if (!params.target()[i]) {
            return false;
        }
        return params.mode() != SurfaceParams.Mode.PATINA || phase == 0 || params.high()[i];
    }

    public float progress() {
        float sum = 0f;
        int n = 0;
        for (int i = 0; i < SurfaceParams.CELLS; i++) {
            if (counts(i)) {
                sum += cover[i];
                n++;
            }
        }
        // With no counted cells progress reads 1, so any positive-gain rub ends the phase.
        return n == 0 ? 1f : sum / n;
    }

    /** 1 minus twice the standard deviation of counted cells, clamped [0,1]. */
    public float evenness() {
        float mean = 0f;
        int n = 0;
        for (int i = 0; i < SurfaceParams.CELLS; i++) {
            if (counts(i)) {
                mean += cover[i];
                n++;
            }
        }
        if (n == 0) {
            return 1f;
        }
        mean /= n;
        float var = 0f;
        for (int i = 0; i < SurfaceParams.CELLS; i++) {
            if (counts(i)) {
                var += (cover[i] - mean) * (cover[i] - mean);
            }
        }
        // Example: counted cells half at 1 and half at 0 give deviation 0.5 and evenness 0; equal
        // coverage everywhere gives 1.
        return SimIO.clamp(1f - 2f * (float) StrictMath.sqrt(var / n), 0f, 1f);
    }

    public SurfaceParams params() {
        return params;
    }

    public float cover(int i) {
        return cover[i];
    }

    public float under(int i) {
        return under[i];
    }

    public int phase() {
        return phase;
    }

    public boolean complete() {
        return complete;
    }

    public float u() {
        return u;
    }

    public float v() {
        return v;
    }

    public boolean contact() {
        return contact;
    }

    public boolean started() {
        // False before any step, and while no phase has advanced and counted coverage is zero.
        return steps > 0 && (phase > 0 || progress() > 0f);
    }

    public int steps() {
        return steps;
    }

    public int lastEvents() {
        return events;
    }

    public void neutral() {
        // Drops contact without an event; the next contacting step then reports TOUCH.
        contact = false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        SimIO.putFloats(tag, "Cover", cover);
        SimIO.putFloats(tag, "Under", under);
        tag.m_128405_("Phase", phase);
        tag.m_128379_("Complete", complete);
        tag.m_128350_("U", u);
        tag.m_128350_("Vpos", v);
        tag.m_128379_("Contact", contact);
        tag.m_128405_("Steps", steps);
        return tag;
    }

    public static SurfaceSim load(SurfaceParams params, CompoundTag tag) {
        SurfaceSim sim = new SurfaceSim(params);
        // Arrays come back at full CELLS length, entries clamped to 0..1 and missing ones zero.
        System.arraycopy(SimIO.getFloats(tag, "Cover", SurfaceParams.CELLS, 0f, 0f, 1f), 0, sim.cover, 0, SurfaceParams.CELLS);
        System.arraycopy(SimIO.getFloats(tag, "Under", SurfaceParams.CELLS, 0f, 0f, 1f), 0, sim.under, 0, SurfaceParams.CELLS);
        // A single-phase mode always loads phase 0.
        sim.phase = SimIO.clamp(tag.m_128451_("Phase"), 0, params.mode().phases() - 1);
        sim.complete = tag.m_128471_("Complete");
        // Held below 1 to stay inside the [0,1) wrap range.
        sim.u = SimIO.finite(tag.m_128457_("U"), 0f, 0.9999f);
        // A missing Vpos restores the mid-ring start rather than 0.
        sim.v = tag.m_128441_("Vpos") ? SimIO.finite(tag.m_128457_("Vpos"), 0f, 1f) : 0.5f;
        sim.contact = tag.m_128471_("Contact");
        sim.steps = Math.max(0, tag.m_128451_("Steps"));
        return sim;
    }

    public SurfaceSim copy() {
        // Round-trips through the tag, so the events mask resets while params is shared with the
        // original.
        return load(params, save());
    }

    public void write(FriendlyByteBuf buf) {
        // The receiver needs matching params to rebuild the sim with load.
        buf.m_130079_(save());
    }
}
