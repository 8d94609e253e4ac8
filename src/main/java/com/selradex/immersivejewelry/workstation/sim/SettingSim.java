package com.selradex.immersivejewelry.workstation.sim;

import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.recipe.SettingStyle;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** Fixed-step simulation of setting stones: prongs are bent with pliers, bezels
 *  closed with a pusher. A grip captures the current closure, and further travel
 *  maps onto closure from that capture. Copies go through save/load. */
public final class SettingSim {
    public static final int VERSION = 1;
    /**
     * At 0.02 s the simulation runs 50 steps per simulated second. Speeds below are per second,
     * derived from this.
     */
    public static final float DT = 0.02F;

    /** Closure ceiling, with headroom above 1.0. */
    public static final float MAX_CLOSURE = 1.4F;
    /** Largest change of travel per step. */
    public static final float MAX_TRAVEL_STEP = 0.07F;
    /** Closure below which a pried/removed prong reads as open. */
    public static final float OPEN_BELOW = 0.35F;

    public static final int TOOL_NONE = 0;
    public static final int TOOL_PLIERS = 1;
    public static final int TOOL_PUSHER = 2;

    public static final int EVENT_GRIP = 1;
    public static final int EVENT_RELEASE = 1 << 1;
    /** A point crossed into the secure band. */
    public static final int EVENT_CONTACT = 1 << 2;
    /** A point passed the top of the tolerance band. */
    public static final int EVENT_OVER = 1 << 3;
    public static final int EVENT_CHIP = 1 << 4;
    /** A point dropped below OPEN_BELOW. */
    public static final int EVENT_OPENED = 1 << 5;
    public static final int EVENT_PUSH = 1 << 6;
    public static final int EVENT_EASE = 1 << 7;
    public static final int EVENT_STRAIN = 1 << 8;
    /** Every point of the socket is secure. */
    public static final int EVENT_SECURED = 1 << 9;

    public enum Mode { SET, RETIGHTEN, REMOVE }

    private final SettingParams params;
    private final Mode mode;
    private final int n;
    /** [socket * points + point], notional closure. */
    private final float[] closure;
    private final int[] eases;
    /** [socket] seat alignment, 0 = empty. */
    private final float[] seat;
    private final boolean[] chipped;
    /** [socket] metal strain from rough prying, 0..1. */
    private final float[] strain;
    /** Tool travel, 0..1; moves at most MAX_TRAVEL_STEP per step while in contact. */
    private float travel;

    private boolean gripping;
    private boolean prying;
    private int gripSocket = -1;
    private int gripPoint = -1;
    private float gripStart;
    private float gripRaw;
    private float gripTravel;
    private int steps;
    private int events;

    /**
     * Arrays are sized once from params. Every per-point index is socket * points + point.
     */
    public SettingSim(SettingParams params, Mode mode) {
        this.params = params;
        this.mode = mode;
        this.n = params.sockets() * params.points();
        this.closure = new float[n];
        this.eases = new int[n];
        this.seat = new float[params.sockets()];
        this.chipped = new boolean[params.sockets()];
        this.strain = new float[params.sockets()];
    }

    public int step(WorkSample in) {
        // Events cover one step only. A release caused by neutral() stays in lastEvents until the
        // next step clears it.
        events = 0;
        float before = travel;
        // bit 1: contact
        boolean contact = in.has(WorkSample.FLAG_CONTACT);
        // Losing contact drops travel straight to zero rather than stepping down.
        travel = contact
                ? SimIO.approach(travel, SimIO.unit12(in.a()), MAX_TRAVEL_STEP)
                : 0f;
        float speed = Math.abs(travel - before) / DT;

        // Target packs the socket in the high bits and the point in the low four bits.
        int socket = in.target() >> 4;
        int point = in.target() & 0xF;
        // An unseated socket (seat 0) ignores every tool.
        boolean validTarget = socket < params.sockets() && seat[socket] > 0f;

        // bit 4: alternate action (pry)
        if (in.aux() == TOOL_PLIERS && params.style() == SettingStyle.PRONG
                && contact && validTarget && point < params.points()) {
            prong(socket, point, in.has(WorkSample.FLAG_PRY), speed);
        } else {
            // Any step that is not a valid pliers action ends a prong grip, which applies
            // spring-back.
            release();
            if (in.aux() == TOOL_PUSHER && params.style() == SettingStyle.BEZEL
                    && contact && validTarget) {
                float heading = SimIO.unit12(in.b()) * (float) (Math.PI * 2F);
                bezel(socket, heading, in.has(WorkSample.FLAG_PRY) || mode == Mode.REMOVE, speed);
            }
        }

        steps++;
        return events;
    }

    // Grip: captures closure on latch and maps travel from that capture.
    private void prong(int socket, int point, boolean alt, float speed) {
        int i = socket * params.points() + point;
        boolean wantPry = alt || mode == Mode.REMOVE;
        if (!gripping || gripSocket != socket || gripPoint != point || prying != wantPry) {
            // Zeroing travel before the new capture means the new grip starts its delta from rest.
            if (gripping) travel = 0f; // switching grips resets travel
            release();
            gripping = true;
            prying = wantPry;
            gripSocket = socket;
            gripPoint = point;
            gripStart = closure[i];
            // Capturing the raw value makes bend(gripRaw) equal the current closure, so latching
            // causes no jump. Example: resistance 0.5 and closure 1.0 give raw 1.1. A delta of 0.1
            // × gain 1.6 then gives bend(1.26) = 1.08.
            gripRaw = unbend(closure[i]);
            gripTravel = travel;
            events |= EVENT_GRIP;
        }

        float before = closure[i];
        // Backing the tool below the latch point counts as zero, never negative.
        float gripDelta = Math.max(0f, travel - gripTravel);
        if (!prying) {
            // Closing only ratchets upward; bending past the onset is resisted.
            closure[i] = Math.max(closure[i], Math.min(MAX_CLOSURE,
                    bend(gripRaw + gripDelta * params.gain())));
        } else {
            // Example: grip start 1.0 with pry limit 0.2 floors a non-removal pry at 0.8.
            float secured = mode == Mode.REMOVE ? 0f
                    : Math.max(0f, gripStart - params.pryLimit());
            // Removal may open fully; otherwise prying eases at most pryLimit
            // below the grip start.
            closure[i] = Math.min(closure[i],
                    Math.max(secured, gripStart - gripDelta * params.gain()));
            if (speed > 2.5F) {
                // Example at full speed 3.5: strain rises by 1.0 × 0.02 × 0.6 = 0.012 per step.
                strain[socket] = Math.min(1f, strain[socket] + (speed - 2.5f) * DT * 0.6f);
                events |= EVENT_STRAIN;
            }
        }
        crossings(socket, before, closure[i]);
    }

    /** Pusher on a bezel: points within the kernel of the heading close (or open)
     *  weighted by their angular distance. */
    private void bezel(int socket, float heading, boolean alt, float speed) {
        // Full travel allows closure up to MAX_CLOSURE at the heading.
        float cap = travel * MAX_CLOSURE;
        boolean pushed = false;
        for (int pt = 0; pt < params.points(); pt++) {
            float d = angularDistance(heading, params.angle(pt));
            if (d >= params.kernel()) continue;
            float w = 1f - d / params.kernel();
            int i = socket * params.points() + pt;
            float before = closure[i];
            if (!alt) {
                // Close toward a ceiling that scales with travel and weight.
                float ceiling = cap * (0.55f + 0.45f * w);
                if (closure[i] < ceiling) {
                    closure[i] = Math.min(ceiling, closure[i] + params.pushRate() * w * DT);
                }
            } else {
                // Opening speed scales with weight and travel, so a light push barely opens.
                closure[i] = Math.max(0f, closure[i] - params.pushRate() * w * travel * DT);
                if (travel > 0.85f) {
                    strain[socket] = Math.min(1f, strain[socket] + (travel - 0.85f) * w * DT * 2f);
                    events |= EVENT_STRAIN;
                }
            }
            if (closure[i] != before) pushed = true;
            crossings(socket, before, closure[i]);
        }
        if (pushed) events |= EVENT_PUSH;
    }

    /** Raises events for thresholds crossed by one point. */
    private void crossings(int socket, float before, float after) {
        // Every check compares before with after, so each event fires only on the step a threshold
        // is crossed.
        float secure = 1f - params.tolerance();
        float over = 1f + params.tolerance();
        if (before < secure && after >= secure) {
            events |= EVENT_CONTACT;
            // Runs after the new closure is stored, so it sees the point that just crossed.
            if (secured(socket)) events |= EVENT_SECURED;
        }
        if (before <= over && after > over) events |= EVENT_OVER;
        // Chipping is recorded once per socket and never cleared.
        if (before <= params.chipAbove() && after > params.chipAbove() && !chipped[socket]) {
            chipped[socket] = true;
            events |= EVENT_CHIP;
        }
        if (before >= OPEN_BELOW && after < OPEN_BELOW) events |= EVENT_OPENED;
    }

    /** Ends the grip: a closing grip springs back part of its gain; a pry that
     *  eased the point (outside removal) counts as an ease. */
    private void release() {
        if (!gripping) return;
        int i = gripSocket * params.points() + gripPoint;
        if (!prying && closure[i] > gripStart) {
            // Example: closure 1.1 from a start of 0.9 with spring-back 0.05 settles at 1.09.
            closure[i] -= params.springBack() * (closure[i] - gripStart);
        } else if (prying && mode != Mode.REMOVE && closure[i] < gripStart - 0.01f) {
            eases[i]++;
            events |= EVENT_EASE;
        }
        gripping = false;
        gripSocket = -1;
        gripPoint = -1;
        events |= EVENT_RELEASE;
    }

    private static final float ONSET = 0.9F;

    private float bend(float raw) {
        return raw <= ONSET ? raw : ONSET + (raw - ONSET) * (1f - params.resistance());
    }

    /** Inverse of bend. */
    private float unbend(float shown) {
        // This divides by (1 - resistance); load keeps resistance at or below 0.95.
        return shown <= ONSET ? shown : ONSET + (shown - ONSET) / (1f - params.resistance());
    }

    /** Minimal angular distance on the circle. */
    static float angularDistance(float a, float b) {
        // Example: a 0.1 and b 6.2 give d 6.1, folded to about 0.18.
        float d = Math.abs(a - b) % (float) (Math.PI * 2F);
        return d > (float) Math.PI ? (float) (Math.PI * 2F) - d : d;
    }

    // ---- Seating ----

    public void seat(int socket, float dx, float dy, float finalRot) {
        if (socket < 0 || socket >= params.sockets()) return;
        dx = SimIO.finite(dx, -1f, 1f);
        dy = SimIO.finite(dy, -1f, 1f);
        finalRot = SimIO.finite(finalRot, -1f, 1f);
        // The floor of 0.2 keeps a seated socket above 0, which is the empty marker. Example: dx
        // 0.5, dy 0, rotation 0 gives 0.8625.
        seat[socket] = SimIO.clamp(
                1f - 0.55f * (dx * dx + dy * dy) - 0.25f * finalRot * finalRot, 0.2f, 1f);
    }

    public void unseat(int socket) {
        if (socket < 0 || socket >= params.sockets()) return;
        // Only seat and closure reset. Eases, chips and strain remain.
        seat[socket] = 0f;
        for (int p = 0; p < params.points(); p++) closure[socket * params.points() + p] = 0f;
    }

    /** True while no point of the socket has been closed. */
    public boolean untouched(int socket) {
        for (int p = 0; p < params.points(); p++) {
            if (closure[socket * params.points() + p] > 0.001f) return false;
        }
        return true;
    }

    public void restore(float[] closures, float[] seats) {
        // Copies only the overlapping prefix. Entries beyond a shorter input keep their values.
        for (int i = 0; i < n && i < closures.length; i++)
            closure[i] = SimIO.finite(closures[i], 0f, MAX_CLOSURE);
        for (int s = 0; s < seat.length && s < seats.length; s++)
            seat[s] = SimIO.finite(seats[s], 0f, 1f);
    }

    // ---- Quality ----

    /** Per-point accuracy: closure 1.0 is perfect; it ramps down over the
     *  tolerance band, and points eased twice or more score lower. */
    public float pointAccuracy(int i) {
        float c = closure[i];
        float tol = params.tolerance();
        float a;
        // Scores 0..0.45 below the secure edge and 0.5 at the edge itself. Example with tolerance
        // 0.1: closure 0.95 scores 0.75.
        if (c < 1f - tol) a = 0.45f * c / (1f - tol);
        else if (c <= 1f + tol) a = 1f - 0.5f * Math.abs(c - 1f) / tol;
        else a = Math.max(0.1f, 0.4f - (c - 1f - tol) * 1.5f);
        if (eases[i] >= 2) a *= 0.9f;
        return SimIO.clamp(a, 0f, 1f);
    }

    /** Alignment from the closure imbalance around the socket; even closure reads 1. */
    public float alignment(int socket) {
        float mean = 0f;
        for (int p = 0; p < params.points(); p++) mean += closure[socket * params.points() + p];
        mean /= params.points();
        float x = 0f;
        float y = 0f;
        for (int p = 0; p < params.points(); p++) {
            float dev = closure[socket * params.points() + p] - mean;
            // Sums each deviation along its point's direction. StrictMath gives the same result on
            // every platform.
            x += dev * (float) StrictMath.cos(params.angle(p));
            y += dev * (float) StrictMath.sin(params.angle(p));
        }
        float rms = (float) StrictMath.sqrt(x * x + y * y) / params.points();
        // Example with 4 prongs at 1.2, 1, 1, 1: the vector length is 0.2, rms 0.05, so alignment
        // is 0.8.
        return Math.max(0f, 1f - rms * 4f);
    }

    public float socketQuality(int socket) {
        float acc = 0f;
        for (int p = 0; p < params.points(); p++) acc += pointAccuracy(socket * params.points() + p);
        // Alignment scales quality by 0.7..1 and seat by 0.8..1.
        float q = (acc / params.points()) * (0.7f + 0.3f * alignment(socket))
                * (0.8f + 0.2f * seat[socket]);
        return chipped[socket] ? q * 0.85f : q;
    }

    /** Job quality, 0..1. */
    public float quality() {
        float sum = 0f;
        for (int s = 0; s < params.sockets(); s++) sum += socketQuality(s);
        // Sockets is at least 1 for params built by create or load.
        return SimIO.clamp(sum / params.sockets(), 0f, 1f);
    }

    /** Removal quality: the worst socket strain costs up to 0.6. */
    public float removalQuality() {
        float worst = 0f;
        for (float st : strain) worst = Math.max(worst, st);
        // Full strain 1.0 leaves a removal quality of 0.4.
        return 1f - Math.min(0.6f, worst);
    }

    /** Defects of the current setting; each kind is reported once. */
    public EnumSet<SettingDefect> defects() {
        EnumSet<SettingDefect> out = EnumSet.noneOf(SettingDefect.class);
        float tol = params.tolerance();
        for (int s = 0; s < params.sockets(); s++) {
            if (alignment(s) < 0.7f || seat[s] < 0.45f) out.add(SettingDefect.CROOKED);
            if (chipped[s]) out.add(SettingDefect.CHIPPED_STONE);
            for (int p = 0; p < params.points(); p++) {
                int i = s * params.points() + p;
                if (closure[i] < 1f - tol) out.add(SettingDefect.LOOSE);
                if (closure[i] > 1f + tol) out.add(SettingDefect.BENT_PRONG);
                if (eases[i] >= 2 || closure[i] > 1f + 3f * tol) out.add(SettingDefect.SCRATCHED_METAL);
            }
        }
        return out;
    }

    // ---- Gates ----

    /** True when every point of the socket is at or above the secure edge. */
    public boolean secured(int socket) {
        for (int p = 0; p < params.points(); p++) {
            if (closure[socket * params.points() + p] < 1f - params.tolerance()) return false;
        }
        return true;
    }

    public boolean allSecured() {
        for (int s = 0; s < params.sockets(); s++) {
            if (!secured(s)) return false;
        }
        return true;
    }

    /** True when every point of the socket is below OPEN_BELOW. */
    public boolean opened(int socket) {
        for (int p = 0; p < params.points(); p++) {
            if (closure[socket * params.points() + p] >= OPEN_BELOW) return false;
        }
        return true;
    }

    /** Next point in order() still to close (or, when removing, still to open);
     *  -1 when none is left. */
    public int recommended(int socket) {
        // order() builds a new array on every call.
        for (int p : params.order()) {
            float c = closure[socket * params.points() + p];
            if (mode == Mode.REMOVE ? c >= OPEN_BELOW : c < 1f - params.tolerance()) return p;
        }
        return -1;
    }

    // ---- Accessors & persistence ----

    public SettingParams params() { return params; }
    public Mode mode() { return mode; }

    public float closure(int socket, int point) { return closure[socket * params.points() + point]; }
    public int eases(int socket, int point) { return eases[socket * params.points() + point]; }
    public float seat(int socket) { return seat[socket]; }
    public boolean seated(int socket) { return seat[socket] > 0f; }
    public boolean chipped(int socket) { return chipped[socket]; }
    public float strain(int socket) { return strain[socket]; }
    public float travel() { return travel; }
    public boolean gripping() { return gripping; }
    public int gripSocket() { return gripSocket; }
    public int gripPoint() { return gripPoint; }
    public int steps() { return steps; }
    public int lastEvents() { return events; }

    /** Drops the grip and resets travel to zero. */
    public void neutral() {
        release();
        travel = 0f;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("V", VERSION);
        tag.m_128359_("Mode", mode.name());
        SimIO.putFloats(tag, "Closure", closure);
        SimIO.putInts(tag, "Eases", eases);
        SimIO.putFloats(tag, "Seat", seat);
        int[] chips = new int[chipped.length];
        for (int i = 0; i < chips.length; i++) chips[i] = chipped[i] ? 1 : 0;
        SimIO.putInts(tag, "Chipped", chips);
        SimIO.putFloats(tag, "Strain", strain);
        tag.m_128350_("Travel", travel);
        tag.m_128379_("Gripping", gripping);
        tag.m_128379_("Prying", prying);
        tag.m_128405_("GripSocket", gripSocket);
        tag.m_128405_("GripPoint", gripPoint);
        tag.m_128350_("GripStart", gripStart);
        tag.m_128350_("GripRaw", gripRaw);
        tag.m_128350_("GripTravel", gripTravel);
        tag.m_128405_("Steps", steps);
        return tag;
    }

    public static SettingSim load(SettingParams params, CompoundTag tag) {
        Mode mode;
        try {
            mode = Mode.valueOf(tag.m_128461_("Mode"));
        } catch (IllegalArgumentException badMode) {
            // An unknown or missing mode name falls back to SET.
            mode = Mode.SET;
        }
        SettingSim s = new SettingSim(params, mode);
        int n = s.n;
        int sockets = params.sockets();
        System.arraycopy(SimIO.getFloats(tag, "Closure", n, 0f, 0f, MAX_CLOSURE),
                0, s.closure, 0, n);
        System.arraycopy(SimIO.getInts(tag, "Eases", n, 0, 0, 100), 0, s.eases, 0, n);
        System.arraycopy(SimIO.getFloats(tag, "Seat", sockets, 0f, 0f, 1f),
                0, s.seat, 0, sockets);
        int[] chips = SimIO.getInts(tag, "Chipped", sockets, 0, 0, 1);
        for (int i = 0; i < sockets; i++) s.chipped[i] = chips[i] != 0;
        System.arraycopy(SimIO.getFloats(tag, "Strain", sockets, 0f, 0f, 1f),
                0, s.strain, 0, sockets);
        s.travel = SimIO.finite(tag.m_128457_("Travel"), 0f, 1f);
        s.gripping = tag.m_128471_("Gripping");
        s.prying = tag.m_128471_("Prying");
        s.gripSocket = SimIO.clamp(tag.m_128451_("GripSocket"), -1, sockets - 1);
        s.gripPoint = SimIO.clamp(tag.m_128451_("GripPoint"), -1, params.points() - 1);
        // A grip needs both indices. If either was clamped to -1, the grip is dropped.
        if ((s.gripSocket < 0 || s.gripPoint < 0)) s.gripping = false;
        s.gripStart = SimIO.finite(tag.m_128457_("GripStart"), 0f, MAX_CLOSURE);
        s.gripRaw = SimIO.finite(tag.m_128457_("GripRaw"), 0f, 4f);
        s.gripTravel = SimIO.finite(tag.m_128457_("GripTravel"), 0f, 1f);
        // A negative saved step count reads as zero.
        s.steps = Math.max(0, tag.m_128451_("Steps"));
        return s;
    }

    /**
     * The copy shares the params record and goes through load's bounds.
     */
    public SettingSim copy() { return load(params, save()); }

    public void write(FriendlyByteBuf buf) { buf.m_130079_(save()); }
}
