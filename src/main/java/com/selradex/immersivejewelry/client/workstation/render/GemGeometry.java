package com.selradex.immersivejewelry.client.workstation.render;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Deterministic geometry of a cut stone.
 *
 * <p>A seeded rough block is clipped by girdle, pavilion, region and table planes. Each plane
 * eases from where it first touches the rough toward its planned offset as progress grows, so the
 * stone is a pure function of {@code (profile, seed, ratios, chips, progress)}. Built shapes are
 * cached by a key of those values, quantised to 1/512.
 */
public final class GemGeometry {

    /** Cutting style. */
    public enum Profile {
        ROUND, BRILLIANT, EMERALD, CABOCHON, ROUGH;

        /**
         * Unknown strings, "rough" included, fall back to ROUND, so this never yields ROUGH. A
         * null string throws from the switch.
         */
        public static Profile of(String visualProfile) {
            return switch (visualProfile) {
                case "brilliant" -> BRILLIANT;
                case "emerald", "step" -> EMERALD;
                case "cabochon", "dome" -> CABOCHON;
                default -> ROUND;
            };
        }
    }

    private static final int CACHE = 96;

    /** Access-ordered cache of built shapes, bounded to {@link #CACHE} entries. */
    @SuppressWarnings("serial")
    private static final Map<String, Polyhedron> SHAPES =
            new LinkedHashMap<String, Polyhedron>(CACHE, 0.75f, true) {
                // With access order, each hit moves its key to the end, so the least recently used
                // shape is dropped once there are more than 96.
                @Override protected boolean removeEldestEntry(Map.Entry<String, Polyhedron> eldest) {
                    return size() > CACHE;
                }
            };

    private GemGeometry() {}

    public static void clear() { SHAPES.clear(); }

    /**
     * The stone in progress.
     *
     * @param depth region depth, aligned with {@code target} and in the same units
     * @param target target region depth; {@code depth / target} is the cut ratio of each region
     * @param progress overall progress, clamped to 0..1
     */
    public static Polyhedron shape(Profile profile, long seed, float[] depth, float[] target, int chips, float progress) {
        // A null depth means no regions. Otherwise target must be at least as long as depth.
        int regions = depth == null ? 0 : depth.length;
        float[] ratios = new float[regions];
        StringBuilder key = new StringBuilder().append(profile.ordinal()).append(':')
                .append(seed).append(':').append(regions).append(':').append(chips);
        // The same 1/512 step is used for the key and for the shape built below, so a cached entry
        // always matches its key. For example, progress 0.5 gives step 256.
        int progressStep = Math.round(Mth.m_14036_(progress, 0f, 1f) * 512f);
        key.append(':').append(progressStep);
        for (int i = 0; i < regions; i++) {
            // The target is floored at 0.05 to avoid dividing by zero, and negative ratios become
            // 0. Depth 0.4 over target 0.8 gives 0.5, which is step 256.
            float r = Math.max(0f, depth[i] / Math.max(0.05f, target[i]));
            // Quantised so nearby values share a cached shape.
            int step = Math.round(r * 512f);
            key.append(',').append(step);
            ratios[i] = step / 512f;
        }
        return SHAPES.computeIfAbsent(key.toString(),
                k -> build(profile, seed, ratios, chips, progressStep / 512f));
    }

    public static Polyhedron finished(Profile profile, long seed, int regions) {
        return finished(profile, seed, regions, 0);
    }

    public static Polyhedron finished(Profile profile, long seed, int regions, int chips) {
        // There are always at least two regions. Depth equal to target gives each region a ratio
        // of exactly 1.
        float[] d = new float[Math.max(2, regions)];
        float[] t = new float[d.length];
        Arrays.fill(d, 0.80f);
        Arrays.fill(t, 0.80f);
        return shape(profile, seed, d, t, chips, 1f);
    }

    /** Native rough: an irregular block, deterministic per seed. */
    public static Polyhedron rough(long seed) {
        return shape(Profile.ROUGH, seed, null, null, 0, 0f);
    }

    // -------------------------------------------------------------------------

    /*
     * Face tags: -1 rough, -2 table, -3 pavilion, -4 girdle, -5 chip, 0.. region index.
     */
    private static Polyhedron build(Profile profile, long seed, float[] ratios, int chips, float progress) {
        // The RNG is seeded only from the seed, so the rough's nicks are identical on every build.
        Random rng = new Random(seed * 31 + 7);

        // Rough: block plus seeded nicks.
        Polyhedron rough = Polyhedron.box(1.20f, 1.00f, 1.15f, Polyhedron.ROUGH);
        for (int i = 0; i < 14; i++) {
            Vector3f n = new Vector3f(rng.nextFloat() * 2 - 1, rng.nextFloat() * 2 - 1, rng.nextFloat() * 2 - 1);
            // Near-zero random vectors are skipped because their direction after normalising is
            // meaningless.
            if (n.lengthSquared() < 0.05f) continue;
            n.normalize();
            rough = rough.clip(n, 0.92f + rng.nextFloat() * 0.20f, Polyhedron.ROUGH);
        }
        if (profile == Profile.ROUGH || ratios.length == 0) return rough;

        Polyhedron stone = rough;
        int k = ratios.length;
        float p = Mth.m_14036_(progress, 0f, 1f);
        // Emerald is an elongated octagon; its girdle and pavilion follow that silhouette.
        boolean emerald = profile == Profile.EMERALD;
        // For example, 4 regions give 12 sides and 8 regions give 16.
        int sides = emerald ? 8 : Math.max(12, k * 2);
        float maxR = emerald ? 0.72f : 0.78f;
        for (int i = 0; i < sides; i++) {
            float a = 6.2831855f * i / sides;
            Vector3f normal = new Vector3f(Mth.m_14089_(a), 0, Mth.m_14031_(a));
            // Scaling the normal, then dividing both it and the offset by its length, stretches
            // the girdle to 1.12 × maxR along x and 0.85 × maxR along z.
            if (emerald) normal.set(normal.x / 1.12f, 0f, normal.z / 0.85f);
            float width = normal.length();
            stone = plane(stone, rough, normal.div(width), maxR / width, p, Polyhedron.GIRDLE);
            if (profile != Profile.CABOCHON) {
                // Pavilion: one plane below each girdle side.
                Vector3f below = new Vector3f(Mth.m_14089_(a) * 0.56f, -0.78f, Mth.m_14031_(a) * 0.56f);
                if (emerald) below.set(below.x / 1.12f, below.y, below.z / 0.85f);
                // Divided by the unnormalised length for the same reason as the girdle offset.
                float depthLimit = 0.4836f / below.length();
                stone = plane(stone, rough, below.normalize(), depthLimit, p, Polyhedron.PAVILION);
            }
        }
        if (profile == Profile.CABOCHON) {
            // A flat base instead of a pavilion.
            stone = plane(stone, rough, new Vector3f(0, -1, 0), 0.18f, p, Polyhedron.PAVILION);
        }

        for (int i = 0; i < k; i++) {
            float t = ratios[i];
            float a = 6.2831855f * i / k;
            switch (profile) {
                // Region planes ease by the region's own ratio rather than overall progress. A
                // ratio above 1 carves deeper than planned.
                case ROUND -> stone = plane(stone, rough, crown(a, 48), crownOffset(48, maxR, 0.06f), t, i);
                case BRILLIANT -> {
                    // Two facets either side of the region, then a steeper one above it.
                    for (int s = -1; s <= 1; s += 2) {
                        Vector3f n = crown(a + s * (float) Math.PI / k * 0.42f, 42);
                        stone = plane(stone, rough, n, crownOffset(42, maxR, 0.06f), t, i);
                    }
                    stone = plane(stone, rough, crown(a, 58), crownOffset(58, 0.68f, 0.18f), t, i);
                }
                case EMERALD -> {
                    // Two step facets per region, stretched to the same octagon as the girdle.
                    for (float incline : new float[]{65, 35}) {
                        Vector3f n = crown(a, incline);
                        n.set(n.x / 1.12f, n.y, n.z / 0.85f);
                        float clearance = incline == 65 ? crownOffset(incline, maxR, 0.04f)
                                : crownOffset(incline, 0.57f, 0.24f);
                        float distance = clearance / n.length();
                        stone = plane(stone, rough, new Vector3f(n).normalize(), distance, t, i);
                    }
                }
                case CABOCHON -> {
                    // Four bands of facets rising toward the apex.
                    for (int level = 0; level < 4; level++) {
                        for (int s = -1; s <= 1; s += 2) {
                            Vector3f n = crown(a + s * (float) Math.PI / k * 0.5f, 18f + level * 22f);
                            float dist = 0.76f - 0.06f * n.y;
                            stone = plane(stone, rough, n, dist, t, i);
                        }
                    }
                }
            }

            // Bit i of chips marks a chip on region i.
            if ((chips & 1 << i) != 0) {
                // A chip takes off a small facet beside the region.
                Vector3f n = new Vector3f(Mth.m_14089_(a + 0.2f), 0.35f, Mth.m_14031_(a + 0.2f)).normalize();
                // The chip appears as soon as either the overall or the region progress has
                // started.
                stone = plane(stone, rough, n, 0.64f, Math.max(p, t), Polyhedron.CHIP);
            }
        }

        // Table.
        if (profile != Profile.CABOCHON) {
            // The table is cut last, so it flattens the top of every crown facet.
            stone = plane(stone, rough, new Vector3f(0, 1, 0), 0.42f, p, Polyhedron.TABLE);
        }
        return stone;
    }

    /** Offset of a crown plane at the given incline that passes through ({@code radius}, {@code height}). */
    private static float crownOffset(float inclineDegrees, float radius, float height) {
        float u = inclineDegrees * 0.017453292f;
        // At 48°, radius 0.78 and height 0.06: 0.78 × 0.743 + 0.06 × 0.669 ≈ 0.620.
        return radius * Mth.m_14031_(u) + height * Mth.m_14089_(u);
    }

    /** Unit normal of a facet rising above horizontal by {@code inclineDegrees}, at azimuth {@code a}. */
    private static Vector3f crown(float a, float inclineDegrees) {
        float u = inclineDegrees * 0.017453292f;
        // An incline of 0° gives a straight-up normal (a flat facet), and 90° gives a horizontal
        // one.
        return new Vector3f(Mth.m_14089_(a) * Mth.m_14031_(u), Mth.m_14089_(u), Mth.m_14031_(a) * Mth.m_14031_(u)).normalize();
    }

    private static Polyhedron plane(Polyhedron stone, Polyhedron rough, Vector3f normal, float planned,
                                    float progress, int tag) {
        if (progress <= 0f) return stone;
        // Ease from where the plane first touches the rough toward the planned offset.
        float touch = rough.support(normal);
        // At progress 0 the offset equals the rough's support, so nothing is cut. The min keeps
        // the plane from easing outward past the rough.
        float value = progress <= 1f ? Mth.m_14179_(progress, touch, Math.min(touch, planned))
                // Beyond full progress the carve simply continues deeper.
                : planned - (progress - 1f) * 0.18f;
        return stone.clip(normal, value, tag);
    }

}
