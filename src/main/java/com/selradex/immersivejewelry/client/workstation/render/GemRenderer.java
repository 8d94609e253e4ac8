package com.selradex.immersivejewelry.client.workstation.render;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.config.ClientConfig;

import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Draws gem stones and their target outlines.
 *
 * <p>Facet colours derive from the face tag: rough, chip, pavilion, girdle and table each have
 * their own shade, and region facets are tinted by the per-region state in {@link Regions}.
 */
public final class GemRenderer {

    /** Chip mask for a damage class, one bit per region. */
    public static int damageMask(GemDamage damage) {
        // CHIPPED marks region 0, and FRACTURED marks regions 0 and 2.
        return switch (damage) {
            case CHIPPED -> 0b000001;
            case FRACTURED -> 0b000101;
            default -> 0;
        };
    }

    /**
     * Per-region quantities, passed in rather than read from gameplay state here.
     */
    public interface Regions {
        default float glint(int region) { return 0f; }
        default float scratch(int region) { return 0f; }
        default boolean inWindow(int region) { return false; }
        default boolean over(int region) { return false; }
        default boolean highlighted(int region) { return false; }

        Regions NONE = new Regions() {};
    }

    public static Regions damage(GemDamage damage) {
        // Any damage other than NONE scratches every region uniformly: 0.18 when scratched and
        // 0.08 otherwise.
        if (damage == GemDamage.NONE) return Regions.NONE;
        return new Regions() {
            @Override public float scratch(int region) {
                return damage == GemDamage.SCRATCHED ? 0.18f : 0.08f;
            }
        };
    }

    /**
     * One stone.
     *
     * @param opaque {@code true} -> never translucent, whatever the config says
     * @param smooth smooth-shade the region facets; all other faces stay flat
     * @param sparkle 0..1 specular, scaled by the configured sparkle intensity
     */
    public static void draw(Geo geo, Polyhedron shape, float size, int color,
                            boolean opaque, boolean smooth, float sparkle, Regions regions) {
        // Opaque wins over the translucency setting.
        boolean translucent = !opaque && ClientConfig.get(ClientConfig.GEM_TRANSLUCENCY);
        if (translucent) geo.glass(); else {
            geo.plain();
        }

        // Translucent faces use alpha 216 of 255.
        int alpha = translucent ? 216 : 255;
        float sparkleScale = (float) ClientConfig.get(ClientConfig.GEM_SPARKLE_INTENSITY);

        for (Polyhedron.Face face : shape.faces()) {
            List<Vector3f> loop = face.points();
            // Reduced motion zeroes only the per-region twinkle. Sparkle on the table and facets
            // still applies.
            int colour = faceColor(face, color, sparkle * sparkleScale, regions,
                    ClientConfig.get(ClientConfig.REDUCED_MOTION) ? 0f : sparkleScale);
            int argb = alpha << 24 | (colour & 0xFFFFFF);

            // Points are fanned from vertex 0 two at a time. A 5-point loop gives quads (0,1,2,3)
            // and (0,3,4,4), and a triangle gives (0,1,2,2).
            for (int i = 1; i + 1 < loop.size(); i += 2) {
                Vector3f a = scaled(loop.get(0), size);
                Vector3f b = scaled(loop.get(i), size);
                Vector3f c = scaled(loop.get(i + 1), size);
                // Odd loops: repeat the last vertex so the fan still reaches it. A degenerate
                // quad is free and a missed one is a hole.
                Vector3f d = i + 2 < loop.size() ? scaled(loop.get(i + 2), size) : c;
                // Only region facets (non-negative tags) are smooth-shaded.
                if (smooth && face.tag() >= 0) {
                    geo.quadSmooth(a, b, c, d, dome(a), dome(b), dome(c), dome(d), argb);
                } else {
                    geo.quad(a, b, c, d, face.normal(), argb, 0, 0, 1, 1);
                }
            }
        }
        // Resets the render mode so later drawing is not left in glass mode.
        geo.plain();
    }

    private static Vector3f scaled(Vector3f point, float scale) {
        return new Vector3f(point).mul(scale);
    }

    /**
     * Continuous direction for smooth shading: the position lifted by 0.4 in y, with y kept at
     * least 0.2, normalised.
     */
    private static Vector3f dome(Vector3f position) {
        return new Vector3f(position.x, Math.max(0.2f, position.y + 0.4f), position.z).normalize();
    }

    /** Facet colour from its tag and the per-region state. */
    private static int faceColor(Polyhedron.Face face, int body,
                                 float sparkle, Regions regions, float glintScale) {
        int base = 0xFF000000 | body;
        int tag = face.tag();
        // Rough.
        if (tag == Polyhedron.ROUGH) return Geo.scale(Geo.mix(base, 0xFF8A8478, 0.5f), 0.72f);
        // Chip.
        if (tag == Polyhedron.CHIP) return Geo.scale(Geo.mix(base, 0xFF3A3530, 0.45f), 0.70f);
        // Pavilion.
        if (tag == Polyhedron.PAVILION) return Geo.scale(base, 0.78f);
        // Girdle.
        if (tag == Polyhedron.GIRDLE) return Geo.scale(Geo.mix(base, 0xFFFFFFFF, 0.10f), 0.86f);
        // Table.
        if (tag == Polyhedron.TABLE) return Geo.mix(base, 0xFFFFFFFF, 0.18f + 0.25f * sparkle);

        // Region facets.
        float scratch = Mth.m_14036_(regions.scratch(tag) * 1.5f, 0f, 0.6f);
        int c = Geo.mix(base, 0xFFFFFFFF, 0.06f + 0.18f * sparkle);
        if (regions.inWindow(tag)) c = Geo.mix(c, 0xFFFFFFFF, 0.12f);
        if (regions.over(tag)) c = Geo.scale(c, 0.85f);
        if (scratch > 0f) c = Geo.mix(c, 0xFF9A958C, scratch);
        float twinkle = Mth.m_14036_(regions.glint(tag), 0f, 1f) * glintScale;
        if (twinkle > 0f) c = Geo.mix(c, 0xFFFFFFFF, 0.55f * twinkle);
        // The highlight is mixed last, so it tints over every other state.
        if (regions.highlighted(tag)) c = Geo.mix(c, 0xFFFFE6A0, 0.25f);
        return c;
    }

    /**
     * Outline of the target shape: thin rods along the edges of the region facets and the table,
     * drawn slightly outside the surface.
     */
    public static void guide(Geo geo, Polyhedron target, float size, int argb) {
        geo.glass();
        float width = 0.05f;
        for (Polyhedron.Face face : target.faces()) {
            // Of the negative tags, only the table is outlined.
            if (face.tag() < 0 && face.tag() != Polyhedron.TABLE) continue;
            List<Vector3f> loop = face.points();
            for (int i = 0; i < loop.size(); i++) {
                // Scaling by 1.01 lifts the rods just off the surface so they are not hidden by
                // the stone's faces.
                Vector3f a = new Vector3f(loop.get(i)).mul(size * 1.01f);
                Vector3f b = new Vector3f(loop.get((i + 1) % loop.size())).mul(size * 1.01f);
                geo.rod(a, b, width, argb);
            }
        }
        geo.plain();
    }

    private GemRenderer() {}
}
