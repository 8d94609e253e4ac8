package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A thin immediate-mode geometry helper for the workstation renderers.
 *
 * <p>Every primitive is emitted as planar quads into the supplied {@link MultiBufferSource},
 * textured with the currently selected block-atlas sprite.
 */
public final class Geo {

    /** The plain workstation texture; every part defaults to it. */
    public static final ResourceLocation PLAIN = ImmersiveJewelry.id("block/workstation_plain");

    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;
    /**
     * The sprite and the translucency flag form the current material. Every material method
     * replaces both, so each primitive drawn afterwards uses them until the next material call.
     */
    private TextureAtlasSprite sprite;
    /** Translucent render type instead of the opaque one. */
    private boolean translucent;

    public Geo(PoseStack pose, MultiBufferSource buffers, int light) {
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
        // A new helper starts on the plain sprite with the opaque render type, since the flag
        // defaults to false.
        this.sprite = sprite(PLAIN);
    }

    /** The underlying matrix stack, for callers that position a part by hand. */
    public PoseStack pose() {
        return pose;
    }

    /** The packed light value all faces share. */
    public int light() {
        return light;
    }

    /** The same buffer source, for models drawn alongside the geometry this helper emits. */
    public MultiBufferSource buffers() {
        return buffers;
    }

    /** The block-atlas sprite for a texture id. */
    public static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(id);
    }

    // ------ Materials: reset state, pick the surface the next primitives wear ------

    /** The workstation's plain body surface; every part defaults to it. */
    public Geo plain() {
        this.sprite = sprite(PLAIN);
        this.translucent = false;
        return this;
    }

    /** Any block-atlas texture, opaque. */
    public Geo texture(ResourceLocation atlasTexture) {
        this.sprite = sprite(atlasTexture);
        this.translucent = false;
        return this;
    }

    /** The same, with the translucent render type. */
    public Geo translucentTexture(ResourceLocation atlasTexture) {
        texture(atlasTexture);
        this.translucent = true;
        return this;
    }

    /** The translucent render type over the plain surface. */
    public Geo glass() {
        this.sprite = sprite(PLAIN);
        this.translucent = true;
        return this;
    }

    private VertexConsumer out() {
        // The consumer is looked up per primitive from the current flag, so changing material
        // between two primitives also changes their render type.
        return buffers.m_6299_(translucent
                ? RenderType.m_110470_(TextureAtlas.f_118259_)
                : RenderType.m_110452_(TextureAtlas.f_118259_));
    }

    /** A planar quad from explicit model-space corners. UV (u0, v1) is the first corner. */
    public void quad(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3,
                     Vector3f normal, int color, float u0, float v0, float u1, float v1) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Transforming a copy leaves the caller's vector untouched. This matters because rod
        // passes its own axis vector in as a normal. The result is renormalised in case the pose
        // scales.
        Vector3f worldNormal = n.transform(new Vector3f(normal)).normalize();
        VertexConsumer out = out();
        // Corner UVs: p0 gets (u0, v1), p1 gets (u1, v1), p2 gets (u1, v0) and p3 gets (u0, v0).
        // With 0, 0, 1, 1 the quad covers the whole sprite.
        vertex(out, m, p0, worldNormal, color, u(u0), v(v1));
        vertex(out, m, p1, worldNormal, color, u(u1), v(v1));
        vertex(out, m, p2, worldNormal, color, u(u1), v(v0));
        vertex(out, m, p3, worldNormal, color, u(u0), v(v0));
    }

    /** A quad with its own normal on every corner, sampling the centre of the sprite. */
    public void quadSmooth(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3,
                           Vector3f n0, Vector3f n1, Vector3f n2, Vector3f n3, int color) {
        // All four UVs are 0.5, so every corner samples the same sprite point and the colour
        // argument does the shading.
        quadSmooth(p0, p1, p2, p3, n0, n1, n2, n3, color, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    private void quadSmooth(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3,
                            Vector3f n0, Vector3f n1, Vector3f n2, Vector3f n3,
                            int color, float u0, float v0, float u1, float v1) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        VertexConsumer out = out();
        // Unlike quad, p0 takes u1 and p1 takes u0 here. The corner order used by ring depends on
        // this mirrored layout.
        vertex(out, m, p0, n.transform(new Vector3f(n0)).normalize(), color, u(u1), v(v1));
        vertex(out, m, p1, n.transform(new Vector3f(n1)).normalize(), color, u(u0), v(v1));
        vertex(out, m, p2, n.transform(new Vector3f(n2)).normalize(), color, u(u0), v(v0));
        vertex(out, m, p3, n.transform(new Vector3f(n3)).normalize(), color, u(u1), v(v0));
    }

    /** A top/bottom disc quad projected into model-space U/V around {@code (cx, cz)}. */
    private void discQuad(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3,
                          Vector3f normal, int color, float cx, float cz, float radius) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector3f worldNormal = pose.m_85850_().m_252943_().transform(new Vector3f(normal)).normalize();
        VertexConsumer out = out();
        // Disc UVs come from x/z, so the diameter spans the whole sprite. For example, with radius
        // 4 and cx 0, a point at x 4 gives 0.5 + 4/8 = 1. The floor keeps a zero radius from
        // dividing by zero.
        float d = Math.max(0.001f, radius * 2f);
        for (Vector3f p : new Vector3f[]{p0, p1, p2, p3}) {
            vertex(out, m, p, worldNormal, color,
                    u(0.5f + (p.x - cx) / d), v(0.5f + (p.z - cz) / d));
        }
    }

    /** A planar quad whose model-space normal is derived from the first valid three corners. */
    public void face(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, int color) {
        Vector3f normal = new Vector3f(p1).sub(p0).cross(new Vector3f(p2).sub(p0));
        // The first two edges are collinear or coincident. The normal is retried with p3, and +Y
        // is the last fallback.
        if (normal.lengthSquared() < 1.0E-10f) {
            normal = new Vector3f(p3).sub(p0).cross(new Vector3f(p2).sub(p0));
        }
        if (normal.lengthSquared() < 1.0E-10f) normal.set(0, 1, 0);
        quad(p0, p1, p2, p3, normal.normalize(), color, 0f, 0f, 1f, 1f);
    }

    public void triangle(Vector3f p0, Vector3f p1, Vector3f p2, int color) {
        // Passing p2 twice makes the fourth corner repeat the third, so the quad collapses to a
        // triangle.
        face(p0, p1, p2, p2, color);
    }

    /** Maps a 0..1 sprite coordinate to the atlas U. */
    private float u(float fraction) {
        // The input is a 0..1 fraction of the sprite, scaled by 16 before the lookup. For example,
        // 0.5 becomes 8.
        return sprite.m_118367_(fraction * 16f);
    }

    private float v(float fraction) {
        return sprite.m_118393_(fraction * 16f);
    }

    private void vertex(VertexConsumer out, Matrix4f m, Vector3f p, Vector3f worldNormal,
                        int color, float u, float v) {
        // Colours are ARGB, and alpha is read with an unsigned shift. For example, 0x80FF0000
        // gives r 255, g 0, b 0, a 128.
        out.m_252986_(m, p.x, p.y, p.z)
                .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24) & 0xFF)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(worldNormal.x, worldNormal.y, worldNormal.z)
                .m_5752_();
    }

    // ------ Shapes (all positions in model space relative to the current pose) ------

    /** An axis-aligned box between two corners, every face planar and correctly outward-facing. */
    public void box(float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        Vector3f p000 = new Vector3f(x0, y0, z0), p100 = new Vector3f(x1, y0, z0);
        Vector3f p110 = new Vector3f(x1, y1, z0), p010 = new Vector3f(x0, y1, z0);
        Vector3f p001 = new Vector3f(x0, y0, z1), p101 = new Vector3f(x1, y0, z1);
        Vector3f p111 = new Vector3f(x1, y1, z1), p011 = new Vector3f(x0, y1, z1);
        // The UV span grows with the face size, up to the full sprite at 16 units.
        float u = Math.min(1f, Math.abs(x1 - x0) / 16f);
        // A face 4 units wide uses 0.25 of the sprite. At 16 units or more the span stays at 1, so
        // larger faces stretch the sprite.
        float vy = Math.min(1f, Math.abs(y1 - y0) / 16f);
        float w = Math.min(1f, Math.abs(z1 - z0) / 16f);
        // North (-Z), south (+Z), west (-X), east (+X), top (+Y), bottom (-Y)
        quad(p100, p000, p010, p110, new Vector3f(0, 0, -1), color, 0, 0, u, vy);
        quad(p001, p101, p111, p011, new Vector3f(0, 0, 1), color, 0, 0, u, vy);
        quad(p000, p001, p011, p010, new Vector3f(-1, 0, 0), color, 0, 0, w, vy);
        quad(p101, p100, p110, p111, new Vector3f(1, 0, 0), color, 0, 0, w, vy);
        quad(p010, p011, p111, p110, new Vector3f(0, 1, 0), color, 0, 0, u, w);
        quad(p001, p000, p100, p101, new Vector3f(0, -1, 0), color, 0, 0, u, w);
    }

    /** A box given its center and half-extents. */
    public void centred(float cx, float cy, float cz, float sx, float sy, float sz, int color) {
        box(cx - sx, cy - sy, cz - sz, cx + sx, cy + sy, cz + sz, color);
    }

    /** A closed vertical cylinder. */
    public void cylinder(float cx, float cz, float radius, float y0, float y1, int segments, int color) {
        ring(cx, cz, radius, radius, y0, y1, segments, color, true);
    }

    /** A turned profile: the side wall interpolates from {@code r0} at y0 to {@code r1} at y1
     *  (equal radii give a plain cylinder); {@code caps} adds the top and bottom discs. */
    public void ring(float cx, float cz, float r0, float r1, float y0, float y1,
                     int segments, int color, boolean caps) {
        // The wall's normal leans with the taper so shading follows the turned surface.
        float tilt = (r0 - r1) / Math.max(1e-4f, y1 - y0);
        for (int i = 0; i < segments; i++) {
            // When segments is zero or negative, nothing is drawn.
            float a0 = 6.2831855f * i / segments;
            float a1 = 6.2831855f * (i + 1) / segments;
            Vector3f bL = new Vector3f(cx + Mth.m_14089_(a0) * r0, y0, cz + Mth.m_14031_(a0) * r0);
            Vector3f bR = new Vector3f(cx + Mth.m_14089_(a1) * r0, y0, cz + Mth.m_14031_(a1) * r0);
            Vector3f tL = new Vector3f(cx + Mth.m_14089_(a0) * r1, y1, cz + Mth.m_14031_(a0) * r1);
            Vector3f tR = new Vector3f(cx + Mth.m_14089_(a1) * r1, y1, cz + Mth.m_14031_(a1) * r1);
            Vector3f nA = new Vector3f(Mth.m_14089_(a0), tilt, Mth.m_14031_(a0)).normalize();
            Vector3f nB = new Vector3f(Mth.m_14089_(a1), tilt, Mth.m_14031_(a1)).normalize();
            // Normals nB, nA, nA, nB match the angles of bR, bL, tL, tR. U spreads the sprite once
            // around the full turn, for example 1/8 per segment with 8 segments. V covers the
            // height divided by 16, capped at 1.
            quadSmooth(bR, bL, tL, tR, nB, nA, nA, nB, color,
                    i / (float) segments, 0f, (i + 1) / (float) segments,
                    Math.min(1f, (y1 - y0) / 16f));
            if (caps) {
                Vector3f top = new Vector3f(cx, y1, cz);
                Vector3f bottom = new Vector3f(cx, y0, cz);
                Vector3f upN = new Vector3f(0, 1, 0);
                Vector3f downN = new Vector3f(0, -1, 0);
                // Each cap is a pie slice per segment: repeating the centre point turns the quad
                // into a triangle. The top maps its UVs with r1 and the bottom with r0.
                discQuad(tL, top, top, tR, upN, color, cx, cz, r1);
                discQuad(bR, bottom, bottom, bL, downN, color, cx, cz, r0);
            }
        }
    }

    /** A flat, upward-facing annulus at height {@code y}. */
    public void annulus(float cx, float cz, float inner, float outer, float y, int segments, int color) {
        for (int i = 0; i < segments; i++) {
            float a0 = 6.2831855f * i / segments;
            float a1 = 6.2831855f * (i + 1) / segments;
            Vector3f iL = new Vector3f(cx + Mth.m_14089_(a0) * inner, y, cz + Mth.m_14031_(a0) * inner);
            Vector3f iR = new Vector3f(cx + Mth.m_14089_(a1) * inner, y, cz + Mth.m_14031_(a1) * inner);
            Vector3f oL = new Vector3f(cx + Mth.m_14089_(a0) * outer, y, cz + Mth.m_14031_(a0) * outer);
            Vector3f oR = new Vector3f(cx + Mth.m_14089_(a1) * outer, y, cz + Mth.m_14031_(a1) * outer);
            // Inner and outer corners share one projection scaled by the outer radius, so the
            // texture lines up across the whole ring.
            discQuad(iL, iR, oR, oL, new Vector3f(0, 1, 0), color, cx, cz, outer);
        }
    }

    /** A square beam between arbitrary endpoints. */
    public void rod(Vector3f from, Vector3f to, float thickness, int color) {
        Vector3f axis = new Vector3f(to).sub(from);
        float length = axis.length();
        // A beam shorter than 1e-4 has no usable axis and is skipped.
        if (length < 1e-4f) return;
        axis.div(length);
        // Build an orthonormal frame around the axis
        Vector3f side = Math.abs(axis.y) < 0.9f
                ? new Vector3f(0, 1, 0).cross(axis).normalize()
                : new Vector3f(1, 0, 0).cross(axis).normalize();
        Vector3f up = new Vector3f(axis).cross(side).normalize();
        float h = thickness * 0.5f;

        // Four corners at each end, then the beam is eight corners wearing six planar faces.
        Vector3f[] corner = new Vector3f[8];
        int idx = 0;
        for (Vector3f end : new Vector3f[]{from, to}) {
            // Both ends use the same corner order, so corner[i] and corner[4 + i] always form one
            // long edge.
            for (int[] s : new int[][]{{-1, -1}, {1, -1}, {1, 1}, {-1, 1}}) {
                corner[idx++] = new Vector3f(end)
                        .add(new Vector3f(side).mul(s[0] * h))
                        .add(new Vector3f(up).mul(s[1] * h));
            }
        }
        for (int i = 0; i < 4; i++) {
            int next = (i + 1) % 4;
            Vector3f sideNormal = new Vector3f(corner[next]).sub(corner[i]).cross(axis).normalize();
            // The UV window is centred with half-width thickness/32, capped at 0.5. For example,
            // thickness 8 gives 0.25..0.75.
            float ru = Math.min(0.5f, thickness / 32f);
            float rv = Math.min(0.5f, length / 32f);
            quad(corner[i], corner[next], corner[4 + next], corner[4 + i], sideNormal,
                    color, 0.5f - ru, 0.5f - rv, 0.5f + ru, 0.5f + rv);
        }
        float rx = Math.min(0.5f, thickness / 32f);
        // The start cap reverses the corner order and faces -axis. The end cap keeps the order and
        // faces +axis.
        quad(corner[3], corner[2], corner[1], corner[0], new Vector3f(axis).negate(),
                color, 0.5f - rx, 0.5f - rx, 0.5f + rx, 0.5f + rx);
        quad(corner[4], corner[5], corner[6], corner[7], axis,
                color, 0.5f - rx, 0.5f - rx, 0.5f + rx, 0.5f + rx);
    }

    // ------ Colour helpers ------

    public static int argb(int alpha, int rgb) {
        // Only the low 8 bits of alpha end up in the top byte.
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    public static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /** Linear blend of two colors, {@code t} = 0 keeps {@code a}, 1 reaches {@code b}. */
    public static int mix(int a, int b, float t) {
        // Clamping t keeps the result between a and b. For example, mix(0xFF000000, 0xFFFFFFFF,
        // 0.5f) gives 0xFF808080, because 127.5 rounds to 128.
        t = Mth.m_14036_(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF, aa = a >>> 24;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF, ba = b >>> 24;
        return (Math.round(aa + (ba - aa) * t) << 24)
                | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8)
                | Math.round(ab + (bb - ab) * t);
    }

    /** Brightness scale, {@code factor} >1 lightens, <1 darkens; alpha is kept. */
    public static int scale(int argb, float factor) {
        // Each channel is clamped after scaling. For example, 200 × 1.5 = 300, which becomes 255.
        int r = Mth.m_14045_(Math.round(((argb >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.m_14045_(Math.round(((argb >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.m_14045_(Math.round((argb & 0xFF) * factor), 0, 255);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
