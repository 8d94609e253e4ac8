package com.selradex.immersivejewelry.workstation.station;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Where the bench's staged items stand on the drawer surfaces, and how they are kept apart.
 */
public final class StagingDrawer {

    /**
     * A staging surface. {@code height} is the level a laid item's base sits on, in block units.
     */
    public record Surface(float x0, float z0, float x1, float z1, float height) {
        /**
         * The margin widens all four sides, and the edges count as inside.
         */
        public boolean holds(float x, float z, float margin) {
            return x >= x0 - margin && x <= x1 + margin && z >= z0 - margin && z <= z1 + margin;
        }

        public float centreX() {
            return (x0 + x1) / 2F;
        }

        public float centreZ() {
            return (z0 + z1) / 2F;
        }
    }

    /**
     * Both surfaces share the same z span and height, with x spans 0.2 apart. List order decides
     * ties in surfaceAt and clamped.
     */
    public static final List<Surface> SURFACES = List.of(
            new Surface(7.6F, 1.25F, 9.7F, 3.45F, 14.12F),
            new Surface(5.3F, 1.25F, 7.4F, 3.45F, 14.12F));

    public static final float TRAVEL = 2.4F;

    /** A staged item's footprint width. */
    public static final float ITEM_SIZE = 1.05F;

    /** The least centre-to-centre distance between two staged items. */
    public static final float SPACING = 0.95F;

    /** Degrees per turn step. */
    public static final float TURN_STEP = 15F;

    /** The default corner spots, tried in order. */
    private static final float[][] SPOTS = {
            {8.65F, 1.80F}, {6.35F, 1.80F},
            {8.65F, 2.90F}, {6.35F, 2.90F},
    };

    /** One laid item: where its base sits, and which way it faces. */
    public record Pose(float x, float z, float turn) {
        public Pose {
            turn = Mth.m_14177_(turn);
        }

        public CompoundTag save(int slot) {
            final CompoundTag tag = new CompoundTag();
            // The slot is cast to a byte, so only slots 0 to 127 keep their value. Larger ones
            // wrap around.
            tag.m_128344_("Slot", (byte) slot);
            tag.m_128350_("X", x);
            tag.m_128350_("Z", z);
            tag.m_128350_("Turn", turn);
            return tag;
        }

        /** Null when the saved values are not finite. */
        @Nullable
        public static Pose load(CompoundTag tag) {
            // Loading goes through clamped, so a saved point off the drawers comes back on the
            // nearest surface.
            return clamped(tag.m_128457_("X"), tag.m_128457_("Z"), tag.m_128457_("Turn"));
        }

        public Pose turned(float degrees) {
            return new Pose(x, z, turn + degrees);
        }
    }

    /** The surface a point lies on, allowing a small margin, or null when it is on none. */
    @Nullable
    public static Surface surfaceAt(float x, float z) {
        for (final Surface s : SURFACES) {
            // A 0.4 margin covers the 0.2 gap, so a point in the gap matches both surfaces. The
            // first surface in the list wins.
            if (s.holds(x, z, 0.4F)) return s;
        }
        return null;
    }

    /**
     * The pose held to the nearest surface so the item's footprint stays on it.
     * Null when any value is not finite.
     */
    @Nullable
    public static Pose clamped(float x, float z, float turn) {
        if (!Float.isFinite(x) || !Float.isFinite(z) || !Float.isFinite(turn)) return null;
        Surface best = SURFACES.get(0);
        float bestD = Float.MAX_VALUE;
        for (final Surface s : SURFACES) {
            // dx and dz are 0 inside the span, so d is the squared distance to the rectangle. Ties
            // keep the earlier surface.
            final float dx = Math.max(0, Math.max(s.x0() - x, x - s.x1()));
            final float dz = Math.max(0, Math.max(s.z0() - z, z - s.z1()));
            final float d = dx * dx + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = s;
            }
        }
        // This holds the footprint on the surface. For the first surface, x stays in 8.125..9.175
        // and z stays in 1.775..2.925.
        final float half = ITEM_SIZE / 2F;
        return new Pose(
                Mth.m_14036_(x, best.x0() + half, best.x1() - half),
                Mth.m_14036_(z, best.z0() + half, best.z1() - half),
                turn);
    }

    /**
     * True when no other laid item is closer than {@link #SPACING} to {@code (x, z)}.
     * The item at index {@code slot} is ignored.
     */
    public static boolean clear(@Nullable final Pose[] poses, final int slot, final float x, final float z) {
        // A null array means nothing is laid, so every point is clear.
        if (poses == null) return true;
        for (int i = 0; i < poses.length; i++) {
            final Pose other = poses[i];
            if (i == slot || other == null) continue;
            final float dx = other.x() - x;
            final float dz = other.z() - z;
            // SPACING squared
            if (dx * dx + dz * dz < 0.9025F) return false;
        }
        return true;
    }

    /**
     * The clear pose nearest a wanted one, found by walking the surfaces on a 0.1 grid.
     * Null when nothing is clear.
     */
    @Nullable
    public static Pose nearestClear(@Nullable final Pose[] poses, final int slot, final Pose wanted) {
        // A clear wanted pose is returned unchanged and is not held to a surface.
        if (clear(poses, slot, wanted.x(), wanted.z())) return wanted;
        Pose best = null;
        float bestD = Float.MAX_VALUE;
        final float half = ITEM_SIZE / 2F;
        final float step = 0.1F;
        for (final Surface s : SURFACES) {
            // The 0.001 lets the last grid point survive float drift from adding the step. Grid
            // points start half an item in, so every candidate's footprint is on a surface.
            for (float x = s.x0() + half; x <= s.x1() - half + 0.001F; x += step) {
                for (float z = s.z0() + half; z <= s.z1() - half + 0.001F; z += step) {
                    if (!clear(poses, slot, x, z)) continue;
                    final float dx = x - wanted.x();
                    final float dz = z - wanted.z();
                    final float d = dx * dx + dz * dz;
                    if (d < bestD) {
                        bestD = d;
                        best = new Pose(x, z, wanted.turn());
                    }
                }
            }
        }
        return best;
    }

    /**
     * The first clear corner spot; failing that, the clear pose nearest this slot's own corner,
     * or that corner itself when nothing is clear.
     */
    public static Pose spot(@Nullable final Pose[] poses, final int slot) {
        // Spots are each surface's x centre, 0.55 in from the z edges: 2.3 apart in x and 1.1
        // apart in z, so all four can be clear together.
        for (final float[] c : SPOTS) {
            if (clear(poses, slot, c[0], c[1])) return new Pose(c[0], c[1], 0F);
        }
        // floorMod keeps any slot index in range. For example, slot 5 uses the spot at (6.35,
        // 1.80).
        final float[] corner = SPOTS[Math.floorMod(slot, SPOTS.length)];
        final Pose near = nearestClear(poses, slot, new Pose(corner[0], corner[1], 0F));
        // This fallback may overlap other items.
        return near != null ? near : new Pose(corner[0], corner[1], 0F);
    }

    public static ListTag save(Pose[] poses) {
        final ListTag list = new ListTag();
        for (int i = 0; i < poses.length; i++) {
            // Each entry carries its own slot index, so empty slots are left out but later slots
            // keep their index.
            if (poses[i] != null) list.add(poses[i].save(i));
        }
        return list;
    }

    /** Clears {@code into} and refills it from {@code list}, ignoring slots that no longer exist. */
    public static void load(final ListTag list, final Pose[] into) {
        Arrays.fill(into, null);
        for (final Tag t : list) {
            if (!(t instanceof CompoundTag tag)) continue;
            final int slot = tag.m_128445_("Slot");
            // Pose.load can return null, which leaves the slot empty.
            if (slot >= 0 && slot < into.length) into[slot] = Pose.load(tag);
        }
    }

    /**
     * Reads staging poses from an older save's {@code poses} list, turning each rotation
     * quaternion into a yaw, clamping them to the surfaces and moving them apart.
     */
    public static void migrate(final CompoundTag station, final Pose[] into) {
        // Poses are read into survey first, so the spacing checks below see only slots already
        // placed into.
        final Pose[] survey = new Pose[into.length];

        // The list holds compound tags, which the cast below relies on.
        for (Tag t : station.m_128437_("poses", 10)) {
            final CompoundTag tag = (CompoundTag) t;
            if (!"staging".equals(tag.m_128461_("Group"))) continue;
            final int slot = tag.m_128451_("Slot");
            if (slot < 0 || slot >= survey.length) continue;

            final float qx = tag.m_128457_("qx"), qy = tag.m_128457_("qy");
            final float qz = tag.m_128457_("qz"), qw = tag.m_128457_("qw");
            // This is yaw about the vertical axis. For example, the identity quaternion (0, 0, 0,
            // 1) gives 0. A non-finite yaw falls back to 0.
            final float yaw = (float) Math.toDegrees(
                    Math.atan2(2.0 * (qw * qy + qx * qz), 1.0 - 2.0 * (qy * qy + qx * qx)));
            survey[slot] = clamped(tag.m_128457_("x"), tag.m_128457_("z"), Float.isFinite(yaw) ? yaw : 0);
        }

        Arrays.fill(into, null);
        // Slots are placed in index order, so lower slots keep their read spot and later ones move
        // aside.
        for (int i = 0; i < survey.length; i++) {
            if (survey[i] == null) continue;
            // Keep the read pose when no clear one can be found.
            final Pose placed = nearestClear(into, i, survey[i]);
            into[i] = placed != null ? placed : survey[i];
        }
    }

    private StagingDrawer() {
    }
}
