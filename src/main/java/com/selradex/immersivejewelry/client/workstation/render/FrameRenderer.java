package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.math.Axis;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Renders one live workbench frame: the jewelry body and the settings seated on
 * it, built from the same {@link DesignLayout} the hit test uses.
 */
public final class FrameRenderer {

    /* --- shared surface evaluation: body, sockets and feature points ---- */

    /** A parametric shell in workbench space: an arc from {@code a0} to {@code a1}
     *  between radii {@code rIn} and {@code rOut}, scaled by {@code sx}/{@code sy}. */
    public record Surface(float cx, float cy, float a0, float a1,
                          float rIn, float rOut, float thickness, float sx, float sy) {
        boolean full() {
            // The 0.001 allowance absorbs float rounding of 2π, so a shell from 0 to (float)(2π)
            // counts as closed. Closed shells get no end caps and map u straight from the angle.
            return a1 - a0 >= (float) (Math.PI * 2 - 0.001);
        }
    }

    /** The workbench surface a body is worked on. */
    public static Surface surface(DesignLayout.Body body) {
        // These shells are shared by rendering and surfaceAt, so changing a radius or arc moves
        // both the mesh and the points a click maps to.
        return switch (body) {
            case RING -> new Surface(0, 0, 0, (float) (Math.PI * 2), 3.3f, 4.4f, 1.2f, 1, 1);
            case PENDANT, HALO -> new Surface(0, -0.6f, 0, (float) (Math.PI * 2), 0, 3.3f, 0.5f, 1, 1);
            case LOCKET -> new Surface(0, -0.6f, 0, (float) (Math.PI * 2), 0, 3.2f, 0.6f, 0.86f, 1.12f);
            case CUFF -> new Surface(0, 1.8f, (float) (Math.PI * 7 / 6), (float) (Math.PI * 11 / 6),
                    3.0f, 4.7f, 1.0f, 1, 1);
            case LINKS -> new Surface(0, 2.0f, (float) (Math.PI * 1.1), (float) (Math.PI * 1.9),
                    3.5f, 4.6f, 0.7f, 1, 1);
            case CIRCLET -> new Surface(0, -0.4f, (float) (Math.PI * 0.1), (float) (Math.PI * 0.9),
                    4.1f, 4.8f, 0.7f, 1, 1);
            case DIADEM -> new Surface(0, -0.6f, (float) (Math.PI / 12), (float) (Math.PI * 11 / 12),
                    3.8f, 4.6f, 0.8f, 1, 1);
        };
    }

    /** Normalized surface coordinates at a workbench point, or {@code null} when the
     *  point is off the shell: {@code u} runs along the arc, {@code v} runs from the
     *  inner to the outer radius. */
    @Nullable
    public static float[] surfaceAt(DesignLayout.Body body, float x, float y) {
        Surface s = surface(body);
        float dx = (x - s.cx()) / s.sx();
        float dy = (y - s.cy()) / s.sy();
        // Dividing by sx/sy first means r is measured in unscaled shell units. That keeps the
        // LOCKET ellipse testable against plain radii.
        float r = Mth.m_14116_(dx * dx + dy * dy);
        float margin = 0.6f;   // the shell is a band, not a line
        // With the 0.6 margin, RING accepts r from 2.7 to 5.0 around its 3.3–4.4 band.
        if (r < s.rIn() - margin || r > s.rOut() + margin) return null;
        float a = (float) Math.atan2(dy, dx);
        // Moves the angle into 0..2π so it can be compared with a0/a1, which are all given in that
        // range.
        if (a < 0) a += (float) (Math.PI * 2);
        float u;
        if (s.full()) {
            u = a / (float) (Math.PI * 2);
        } else {
            float span = s.a1() - s.a0();
            float rel = a - s.a0();
            // A point just before the arc start keeps a small negative rel. Anything further back
            // is measured a full turn forward. For CUFF, an angle of 0.1 gives rel 2.71, past span
            // + 0.25 = 2.34, so it is rejected.
            if (rel < -0.3f) rel += (float) (Math.PI * 2);
            if (rel < -0.25f || rel > span + 0.25f) return null;   // outside the arc
            // Points inside the 0.25 allowance are pinned to the end columns. The 0.9999 bound
            // keeps u * 24 below 24.
            u = Mth.m_14036_(rel / span, 0f, 0.9999f);
        }
        // The 0.1 floor avoids dividing by zero when rIn equals rOut. For PENDANT rIn is 0, so v =
        // r / 3.3.
        float v = Mth.m_14036_((r - s.rIn()) / Math.max(0.1f, s.rOut() - s.rIn()), 0f, 1f);
        return new float[]{u, v};
    }

    /* --- the body --------------------------------------------------------- */

    /** The substrate look: raw metal, painted by the live surface work or by the
     *  finish once it is done, and dulled by wear. */
    public record Look(int metal, int recess, int highlight, @Nullable SurfaceSim surface,
                       @Nullable SurfaceParams.Mode finished, float wear) {
        int colorAt(float u, float v) {
            // Raw metal is the metal at 80% brightness, pulled 18% toward grey. Forcing 0xFF alpha
            // is needed because metal, recess and highlight are stored without alpha.
            int raw = Geo.mix(Geo.scale(0xFF000000 | metal, 0.80f), 0xFF8C8C8C, 0.18f);
            int bright = 0xFF000000 | highlight;
            int dark = 0xFF000000 | recess;
            // 24 columns along the surface, 6 rows across it
            int cell = Mth.m_14045_((int) (u * SurfaceParams.U), 0, SurfaceParams.U - 1) * SurfaceParams.V
                    + Mth.m_14045_((int) (v * SurfaceParams.V), 0, SurfaceParams.V - 1);
            // cell runs 0..143, column * 6 + row. For example u 0.5, v 0.5 gives column 12, row 3,
            // so cell 75. It must match the indexing of cover(), high() and target().
            int c;
            if (surface != null) {
                // Live work: the accumulating field over the bare raw-metal base.
                SurfaceParams p = surface.params();
                // cover is the blend weight from the base toward the mode's finished color at this
                // cell.
                float cover = surface.cover(cell);
                c = switch (p.mode()) {
                    case POLISH -> Geo.mix(raw, Geo.mix(0xFF000000 | metal, bright, 0.55f), cover);
                    case BURNISH -> Geo.mix(raw, Geo.mix(0xFF000000 | metal, bright, 0.25f), cover);
                    // In phase 0 every cell darkens toward recess. In later phases only cells
                    // marked high brighten back, and the rest stay fully dark.
                    case PATINA ->
                        surface.phase() == 0 ? Geo.mix(raw, dark, cover)
                            : p.high()[cell] ? Geo.mix(dark, Geo.mix(0xFF000000 | metal, bright, 0.4f), cover)
                                             : dark;
                    // Damaged cells start from raw dimmed to 62% and blend up to the even tone.
                    // Undamaged cells already show that tone.
                    case REPAIR ->   // restore the damaged plot to even value, in place
                        p.target()[cell] ? Geo.mix(Geo.scale(raw, 0.62f),
                                Geo.mix(0xFF000000 | metal, bright, 0.2f), cover)
                                         : Geo.mix(0xFF000000 | metal, bright, 0.2f);
                };
            } else if (finished != null) {
                // Highlights fall on the two edge bands (v below 0.17 or above 0.83) and on every
                // fourth cell index.
                boolean high = v < 0.17f || v > 0.83f || (cell % 4 == 0);
                c = switch (finished) {
                    case POLISH -> Geo.mix(0xFF000000 | metal, bright, high ? 0.65f : 0.45f);
                    case BURNISH -> Geo.mix(0xFF000000 | metal, bright, high ? 0.32f : 0.2f);
                    case PATINA -> high ? Geo.mix(0xFF000000 | metal, bright, 0.45f) : dark;
                    case REPAIR -> 0xFF000000 | metal;   // the value is even again
                };
            } else {
                c = raw;
            }
            // Wear tints toward a grey-brown and is capped at half strength, so wear 0.8 blends
            // the same as 0.5. Zero or negative wear leaves the color untouched.
            if (wear > 0) c = Geo.mix(c, 0xFF5A5650, Mth.m_14036_(wear, 0, 0.5f));
            return c;
        }

        public @Nullable SurfaceSim surface() { return surface; }
        public @Nullable SurfaceParams.Mode finished() { return finished; }
    }

    /**
     * Lets bandShape take either the look's per-cell color or one fixed color.
     */
    private interface CellColor { int at(float u, float v); }

    /** Build the body into the current builder (caller owns the pose/flush around it). */
    public static void body(Geo geo, DesignLayout layout, Look look) {
        geo.plain();
        Surface s = surface(layout.body());
        switch (layout.body()) {
            case RING -> {
                band(geo, s, look, 32);
                DesignLayout.Socket head = layout.socket(0);
                float headR = head.radius();
                // two separate arms: wide shank at the sides -> shoulder -> head
                for (int side : new int[]{-1, 1}) {
                    org.joml.Vector3f shank = new org.joml.Vector3f(side * 2.55f, 3.25f, 0);
                    org.joml.Vector3f shoulder = new org.joml.Vector3f(side * 1.65f, 4.2f, 0.12f);
                    org.joml.Vector3f seat = new org.joml.Vector3f(
                            head.x() + side * headR * 0.7f, head.y(), -0.15f);
                    // Different u values make the two arms sample different surface columns, so
                    // wear and finish patterns can differ per side.
                    geo.rod(shank, shoulder, 0.48f, look.colorAt(side < 0 ? 0.36f : 0.14f, 1f));
                    geo.rod(shoulder, seat, 0.32f, look.colorAt(0.25f, 1f));
                }
            }
            case PENDANT, HALO -> {
                plate(geo, s, look, 28);
                rim(geo, s.cx(), s.cy(), s.rOut() - 0.35f, s.rOut() + 0.1f, 0.45f, look, s);
                // The bail sits 0.55 above the top of the shell: for PENDANT, -0.6 + 3.3 + 0.55 =
                // 3.25.
                bail(geo, s.cx(), s.cy() + s.rOut() * s.sy() + 0.55f, look);
                if (layout.body() == DesignLayout.Body.HALO) {
                    // the halo ring around the first setting
                    DesignLayout.Socket c = layout.socket(0);
                    rim(geo, c.x(), c.y(), c.radius() + 0.45f, c.radius() + 0.85f, 0.55f, look, s);
                }
            }
            case LOCKET -> {
                // an ellipse with a rim, a hinge block and a bail
                plate(geo, s, look, 28);
                rim(geo, s.cx(), s.cy(), s.rOut() - 0.3f, s.rOut() + 0.1f, 0.5f, look, s);
                // The hinge block sits just above the ellipse top (-0.6 + 3.2 * 1.12 + 0.15 ≈
                // 3.13), and the bail sits 0.6 higher.
                geo.centred(s.cx(), s.cy() + s.rOut() * s.sy() + 0.15f, 0,
                        0.7f, 0.25f, 0.35f, look.colorAt(0.25f, 1f));
                bail(geo, s.cx(), s.cy() + s.rOut() * s.sy() + 0.75f, look);
            }
            case CUFF -> {
                // the cuff band plus a thinner band closing the back
                band(geo, s, look, 18);
                // This arc runs from the cuff's end round to its start plus a full turn, 11π/6 to
                // 19π/6. Together with the 2π/3 cuff it closes the circle. It is not full, so it
                // gets its own end caps.
                Surface back = new Surface(s.cx(), s.cy(), s.a1(), s.a0() + (float) (Math.PI * 2),
                        3.55f, 4.1f, 0.6f, 1, 1);
                bandShape(geo, back, (u, v) -> Geo.scale(look.colorAt(0.5f, 0.5f), 0.85f), 18, 0.5f);
            }
            case LINKS -> {
                // a train of chain loops along the arc
                int links = 9;
                for (int i = 0; i < links; i++) {
                    float t = (i + 0.5f) / links;
                    // Links are centred in nine equal slices of the arc, on radius 4.05 midway
                    // between 3.5 and 4.6.
                    float a = Mth.m_14179_(t, s.a0(), s.a1());
                    float x = s.cx() + Mth.m_14089_(a) * 4.05f;
                    float y = s.cy() + Mth.m_14031_(a) * 4.05f;
                    linkLoop(geo, x, y, a, 0.55f, 0.32f, look.colorAt(t, 0.5f));
                }
            }
            case CIRCLET -> band(geo, s, look, 20);
            case DIADEM -> {
                // the rim band with a crest arch over each setting
                band(geo, s, look, 20);
                for (DesignLayout.Socket socket : layout.sockets()) {
                    float top = socket.y() + socket.radius() + 0.9f;
                    int c = look.colorAt(0.5f, 1f);
                    // an arch from two feet on the band to a crown point
                    org.joml.Vector3f l = crestFoot(s, socket.x() - socket.radius() - 0.5f);
                    org.joml.Vector3f r = crestFoot(s, socket.x() + socket.radius() + 0.5f);
                    org.joml.Vector3f t = new org.joml.Vector3f(socket.x(), top, 0.25f);
                    geo.rod(l, t, 0.3f, c);
                    geo.rod(t, r, 0.3f, c);
                    // struts tying the arch feet into the setting
                    geo.rod(l, new org.joml.Vector3f(socket.x(), socket.y() - socket.radius() * 0.6f, -0.15f),
                            0.22f, Geo.scale(c, 0.9f));
                    geo.rod(r, new org.joml.Vector3f(socket.x(), socket.y() - socket.radius() * 0.6f, -0.15f),
                            0.22f, Geo.scale(c, 0.9f));
                }
            }
        }
    }

    /** The point on the band's mid radius a crest arch rests on, with x clamped to
     *  the band's arc. */
    private static org.joml.Vector3f crestFoot(Surface band, float x) {
        // The clamp bounds come from cos(a1) and cos(a0), so they need cos(a1) ≤ cos(a0), as for
        // arcs on the upper half within 0..π. For DIADEM, radius 4.2 limits dx to about ±4.06.
        float radius = (band.rIn() + band.rOut()) * 0.5f;
        float dx = Mth.m_14036_(x - band.cx(),
                Mth.m_14089_(band.a1()) * radius, Mth.m_14089_(band.a0()) * radius);
        // The y value takes the upper half of the circle. The max with 0 keeps the value under the
        // root from going negative at the clamp ends.
        return new org.joml.Vector3f(band.cx() + dx,
                band.cy() + Mth.m_14116_(Math.max(0f, radius * radius - dx * dx)), 0.25f);
    }

    /** Walk a band surface colored by the look. */
    private static void band(Geo geo, Surface s, Look look, int segments) {
        bandShape(geo, s, look::colorAt, segments, s.thickness());
    }

    private static void bandShape(Geo geo, Surface s, CellColor color, int segments, float thickness) {
        float zf = thickness * 0.5f, zb = -thickness * 0.5f;
        int rows = 3;   // rows from the inner to the outer radius
        for (int i = 0; i < segments; i++) {
            float t0 = i / (float) segments, t1 = (i + 1) / (float) segments;
            float a0 = Mth.m_14179_(t0, s.a0(), s.a1()), a1 = Mth.m_14179_(t1, s.a0(), s.a1());
            // front face (toward the viewer), one quad per row
            for (int j = 0; j < rows; j++) {
                float v0 = j / (float) rows, v1 = (j + 1) / (float) rows;
                float r0 = Mth.m_14179_(v0, s.rIn(), s.rOut()), r1 = Mth.m_14179_(v1, s.rIn(), s.rOut());
                int c = color.at((t0 + t1) * 0.5f, (v0 + v1) * 0.5f);
                // The two edge rows are pulled down onto the inner and outer
                // walls so front, wall and back panels close without gaps.
                float innerZ = (j == 0) ? zf * 0.55f : zf;
                float outerZ = (j == rows - 1) ? zf * 0.55f : zf;
                geo.face(p(s, a0, r0, innerZ), p(s, a0, r1, outerZ), p(s, a1, r1, outerZ),
                        p(s, a1, r0, innerZ), c);
            }
            // back face
            int back = Geo.scale(color.at((t0 + t1) * 0.5f, 0.5f), 0.7f);
            // The vertex order is reversed from the front face, so the back face looks away from
            // the viewer.
            geo.face(p(s, a1, s.rIn(), zb), p(s, a1, s.rOut(), zb),
                    p(s, a0, s.rOut(), zb), p(s, a0, s.rIn(), zb), back);
            // outer wall
            int outer = Geo.scale(color.at((t0 + t1) * 0.5f, 1f), 0.92f);
            geo.face(p(s, a0, s.rOut(), zb), p(s, a1, s.rOut(), zb),
                    p(s, a1, s.rOut(), zf * 0.55f), p(s, a0, s.rOut(), zf * 0.55f), outer);
            // inner wall
            int inner = Geo.scale(color.at((t0 + t1) * 0.5f, 0f), 0.75f);
            geo.face(p(s, a0, s.rIn(), zf * 0.55f), p(s, a1, s.rIn(), zf * 0.55f),
                    p(s, a1, s.rIn(), zb), p(s, a0, s.rIn(), zb), inner);
        }
        // A closed shell meets itself at a0 + 2π, so caps would be hidden inside it.
        if (!s.full()) {
            // end caps at the arc ends
            for (float a : new float[]{s.a0(), s.a1()}) {
                boolean start = (a == s.a0());
                int c = Geo.scale(color.at(start ? 0f : 1f, 0.5f), 0.85f);
                for (int j = 0; j < rows; j++) {
                    float r0 = Mth.m_14179_(j / (float) rows, s.rIn(), s.rOut());
                    float r1 = Mth.m_14179_((j + 1) / (float) rows, s.rIn(), s.rOut());
                    // End cap corners follow the same edge-row pull as the front face.
                    org.joml.Vector3f i0 = p(s, a, r0, j == 0 ? zf * 0.55f : zf);
                    org.joml.Vector3f o0 = p(s, a, r1, j == rows - 1 ? zf * 0.55f : zf);
                    org.joml.Vector3f o1 = p(s, a, r1, zb);
                    org.joml.Vector3f i1 = p(s, a, r0, zb);
                    // The start cap flips its winding so both caps face outward along the arc.
                    if (start) geo.face(o0, i0, i1, o1, c);
                    else geo.face(i0, o0, o1, i1, c);
                }
            }
        }
    }

    /** A workbench point on a band surface: angle a (0 = +x), radius r. */
    private static org.joml.Vector3f p(Surface s, float a, float r, float z) {
        return new org.joml.Vector3f(s.cx() + Mth.m_14089_(a) * r * s.sx(),
                s.cy() + Mth.m_14031_(a) * r * s.sy(), z);
    }

    /** A smooth plate (pendant head, locket body): fan of quads from the center. */
    private static void plate(Geo geo, Surface s, Look look, int segments) {
        float zf = s.thickness() * 0.5f, zb = -s.thickness() * 0.5f;
        int rows = 4;
        for (int i = 0; i < segments; i++) {
            float t0 = i / (float) segments, t1 = (i + 1) / (float) segments;
            // A plate is always a full disc from the center. The shell's arc and rIn are ignored,
            // but sx/sy still apply through p.
            float a0 = t0 * (float) (Math.PI * 2), a1 = t1 * (float) (Math.PI * 2);
            for (int j = 0; j < rows; j++) {
                float v0 = j / (float) rows, v1 = (j + 1) / (float) rows;
                float r0 = v0 * s.rOut(), r1 = v1 * s.rOut();
                int c = look.colorAt((t0 + t1) * 0.5f, (v0 + v1) * 0.5f);
                if (j == 0) {
                    // The innermost row repeats a corner, so it collapses to a triangle meeting at
                    // the center.
                    geo.face(p(s, a0, 0, zf), p(s, a0, r1, zf), p(s, a1, r1, zf), p(s, a1, r1, zf), c);
                } else {
                    geo.face(p(s, a0, r0, zf), p(s, a0, r1, zf), p(s, a1, r1, zf), p(s, a1, r0, zf), c);
                }
            }
            // The back is a reversed-winding triangle per segment, shaded to 70%.
            geo.face(p(s, a1, s.rOut(), zb), p(s, a0, s.rOut(), zb),
                    p(s, a0, 0, zb), p(s, a0, 0, zb), Geo.scale(look.colorAt(t0, 0.5f), 0.7f));
            // rim wall, colored from the outer edge
            geo.face(p(s, a0, s.rOut(), zb), p(s, a1, s.rOut(), zb),
                    p(s, a1, s.rOut(), zf), p(s, a0, s.rOut(), zf),
                    Geo.scale(look.colorAt(t0, 1f), 0.9f));
        }
    }

    /** A raised rim around a center, sitting on the front of the plate. */
    private static void rim(Geo geo, float cx, float cy, float rIn, float rOut, float height,
                            Look look, Surface s) {
        // The rim inherits sx/sy, so on a LOCKET it follows the ellipse rather than a circle.
        Surface r = new Surface(cx, cy, 0, (float) (Math.PI * 2), rIn, rOut, height, s.sx(), s.sy());
        // lift the band onto the plate's front face
        geo.pose().m_85836_();
        geo.pose().m_252880_(0, 0, s.thickness() * 0.5f);
        // Sampling v at 0.95 gives the rim the outer-edge color of the look at every u.
        bandShape(geo, r, (u, v) -> look.colorAt(u, 0.95f), 28, height);
        geo.pose().m_85849_();
    }

    /** The bail loop: a small full torus hanging off the point. */
    private static void bail(Geo geo, float x, float y, Look look) {
        Surface loop = new Surface(x, y, 0, (float) (Math.PI * 2), 0.42f, 0.82f, 0.4f, 1, 1);
        bandShape(geo, loop, (u, v) -> look.colorAt(0.25f, 1f), 14, 0.4f);
    }

    /** One oval chain loop, turned across the chain path. */
    private static void linkLoop(Geo geo, float x, float y, float a, float rx, float ry, int color) {
        geo.pose().m_85836_();
        geo.pose().m_252880_(x, y, 0);
        geo.pose().m_252781_(Axis.f_252403_.m_252961_(a + (float) (Math.PI / 2)));
        // a local torus scaled to an oval
        Surface loop = new Surface(0, 0, 0, (float) (Math.PI * 2), 0.62f, 1.0f, 0.45f, rx, ry);
        bandShape(geo, loop, (u, v) -> color, 12, 0.45f);
        geo.pose().m_85849_();
    }

    /* --- sockets ---------------------------------------------------------- */

    /** Per-feature state for one setting: closure of each point, which point is
     *  targeted, and which are still loose. */
    public interface Points {
        float closure(int socket, int point);

        /** Whether the feature is the currently targeted one. */
        default boolean targeted(int socket, int point) { return false; }

        /** Whether a feature is still below the 0.88 closure bar. */
        default boolean loose(int socket, int point) { return closure(socket, point) < 0.88f; }
    }

    /** One setting seated at its socket: gallery, seat, stringers, then either a
     *  bezel or the prongs. */
    public static void setting(Geo geo, DesignLayout.Socket socket, int index,
                               SettingStyle style, int points, float tolerance,
                               Points state, Look look, boolean seated, boolean highContrast) {
        geo.plain();
        float r = socket.radius();
        // the gallery: an annular plate around the stone
        int metal = look.colorAt(0.5f, 0.8f);
        Surface gallery = new Surface(socket.x(), socket.y(), 0, (float) (Math.PI * 2),
                r * 0.79f, r * 0.94f, 0.18f, 1, 1);
        bandShape(geo, gallery, (u, v) -> metal, 24, 0.18f);
        // the seat ring set back behind the gallery
        geo.pose().m_85836_();
        geo.pose().m_252880_(0, 0, -0.5f);
        Surface seat = new Surface(socket.x(), socket.y(), 0, (float) (Math.PI * 2),
                r * 0.43f, r * 0.59f, 0.15f, 1, 1);
        bandShape(geo, seat, (u, v) -> Geo.scale(metal, 0.8f), 16, 0.15f);
        geo.pose().m_85849_();
        // four stringers tying the seat to the gallery
        for (int i = 0; i < 4; i++) {
            // The stringers sit at 45°, 135°, 225° and 315°. Each runs from the seat ring (0.53r,
            // set back to z -0.5) to the gallery (0.87r, z 0).
            float a = (float) (Math.PI / 4) + i * (float) (Math.PI / 2);
            geo.rod(new org.joml.Vector3f(socket.x() + Mth.m_14089_(a) * r * 0.53f,
                            socket.y() + Mth.m_14031_(a) * r * 0.53f, -0.5f),
                    new org.joml.Vector3f(socket.x() + Mth.m_14089_(a) * r * 0.87f,
                            socket.y() + Mth.m_14031_(a) * r * 0.87f, 0), 0.18f, Geo.scale(metal, 0.9f));
        }
        if (style == SettingStyle.BEZEL) {
            bezel(geo, socket, index, points, tolerance, state, metal, highContrast);
        } else {
            // A count of zero draws no prongs. prong is never reached then, so its division by
            // points is safe.
            for (int q = 0; q < points; q++) prong(geo, socket, index, q, points, state, metal, highContrast);
        }
    }

    private static void prong(Geo geo, DesignLayout.Socket socket, int s, int q, int points,
                              Points state, int metal, boolean highContrast) {
        // Prongs are offset half a step from the socket's turn. Four points sit at π/4 + q·π/2 +
        // turn.
        float angle = (float) Math.PI / points + q * (float) (Math.PI * 2) / points + socket.turn();
        // 1.4 is the furthest overbend drawn, and the fold's second stage divides by that 0.4
        // range.
        float closure = Mth.m_14036_(state.closure(s, q), 0, SettingSim.MAX_CLOSURE);
        float r = socket.radius();
        float cos = Mth.m_14089_(angle);
        float sin = Mth.m_14031_(angle);
        Vector3f base = new Vector3f(socket.x() + cos * (r + 0.12f), socket.y() + sin * (r + 0.12f), -0.45f);
        Vector3f knee = new Vector3f(socket.x() + cos * (r + 0.2f), socket.y() + sin * (r + 0.2f), 0.2f);
        // the tip folds in over the stone up to closure 1, then overbends further
        float tipR = closure < 1 ? Mth.m_14179_(closure, r + 0.55f, r - 0.16f)
                : Mth.m_14179_((closure - 1) / 0.4f, r - 0.16f, r - 0.48f);
        float tipZ = closure < 1 ? Mth.m_14179_(closure, 0.85f, 0.55f)
                : Mth.m_14179_((closure - 1) / 0.4f, 0.55f, 0.4f);
        // Worked example of the tip position. At closure 0 the tip is at r + 0.55, z 0.85. At
        // closure 1 it is at r - 0.16, z 0.55. At 1.4 it is at r - 0.48, z 0.4.
        Vector3f tip = new Vector3f(socket.x() + cos * tipR, socket.y() + sin * tipR, tipZ);
        int color = 0xFF000000 | metal;
        if (state.targeted(s, q)) {
            // The target highlight wins over the overbent tint.
            color = highContrast ? 0xFFFFE600 : Geo.mix(color, 0xFFFFF0B0, 0.55f);
        } else if (closure > 1.12f) {
            // overbent
            color = Geo.mix(color, 0xFF6A3A2A, 0.35f);
        }
        geo.rod(base, knee, 0.3f, color);
        geo.rod(knee, tip, 0.27f, color);
    }

    private static void bezel(Geo geo, DesignLayout.Socket socket, int s, int sectors, float tolerance,
                              Points state, int metal, boolean highContrast) {
        // Uses at least 24 segments and six per sector. For example, five sectors give 30.
        int segments = Math.max(24, sectors * 6);
        float r = socket.radius() + 0.14f;
        for (int i = 0; i < segments; i++) {
            float a0 = (float) (Math.PI * 2) * i / segments, a1 = (float) (Math.PI * 2) * (i + 1) / segments;
            float c0 = rimClosure(state, s, sectors, a0), c1 = rimClosure(state, s, sectors, a1);
            // the wall leans inward with closure and ripples once pushed past tolerance
            float lean0 = Mth.m_14036_(c0, 0, SettingSim.MAX_CLOSURE) * 0.24f, lean1 = Mth.m_14036_(c1, 0, SettingSim.MAX_CLOSURE) * 0.24f;
            // Past tolerance the wall ripples seven times around. For example, closure 1.3 gives a
            // ripple amplitude of 0.06.
            float pinch0 = c0 > 1 + tolerance ? (c0 - 1) * 0.20f * Mth.m_14031_(a0 * 7) : 0;
            float pinch1 = c1 > 1 + tolerance ? (c1 - 1) * 0.20f * Mth.m_14031_(a1 * 7) : 0;
            org.joml.Vector3f b0 = new org.joml.Vector3f(socket.x() + Mth.m_14089_(a0) * r,
                    socket.y() + Mth.m_14031_(a0) * r, -0.3f);
            org.joml.Vector3f b1 = new org.joml.Vector3f(socket.x() + Mth.m_14089_(a1) * r,
                    socket.y() + Mth.m_14031_(a1) * r, -0.3f);
            // Lean reaches at most 0.336 at the 1.4 clamp. The ripple adds to or takes from it.
            float tr0 = r - lean0 + pinch0, tr1 = r - lean1 + pinch1;
            org.joml.Vector3f t0 = new org.joml.Vector3f(socket.x() + Mth.m_14089_(a0) * tr0,
                    socket.y() + Mth.m_14031_(a0) * tr0, 0.55f);
            org.joml.Vector3f t1 = new org.joml.Vector3f(socket.x() + Mth.m_14089_(a1) * tr1,
                    socket.y() + Mth.m_14031_(a1) * tr1, 0.55f);
            // Rounds the segment's middle to the nearest sector centre, then wraps. With four
            // sectors, a midpoint at 350° gives 4.39, which becomes 4 and wraps to sector 0.
            int sector = Mth.m_14045_((int) ((a0 + a1) * 0.5f / (float) (Math.PI * 2) * sectors + 0.5f) % sectors,
                    0, sectors - 1);
            float cm = (c0 + c1) * 0.5f;
            int color = 0xFF000000 | metal;
            if (state.targeted(s, sector)) color = highContrast ? 0xFFFFE600 : Geo.mix(color, 0xFFFFF0B0, 0.4f);
            // This tint comes after the target color, so an overclosed targeted sector is darkened
            // too.
            if (cm > 1f + tolerance) color = Geo.mix(color, 0xFF6A3A2A, 0.3f);
            geo.face(b0, b1, t1, t0, color);
            // A second face with reversed winding at 80% shade makes the wall visible from inside
            // the setting.
            geo.face(b1, b0, t0, t1, Geo.scale(color, 0.8f));
            if (cm < 1f - tolerance) {
                // a bright edge line where the wall is still open
                int line = highContrast ? 0xFFFFFFFF : Geo.mix(color, 0xFFFFFFFF, 0.65f);
                org.joml.Vector3f e0 = new org.joml.Vector3f(t0).add(0, 0, 0.04f);
                org.joml.Vector3f e1 = new org.joml.Vector3f(t1).add(0, 0, 0.04f);
                geo.rod(e0, e1, 0.09f, line);
            }
        }
    }

    /** Closure at angle a, interpolated between the two sectors bracketing it. */
    private static float rimClosure(Points state, int s, int sectors, float a) {
        // Sector i is centred at angle i·2π/sectors, the same centres the bezel's sector pick
        // rounds to. With four sectors, a = π/4 gives pos 0.5, halfway between sectors 0 and 1.
        float pos = a / (float) (Math.PI * 2) * sectors;
        // Wrapping makes the last sector blend back into sector 0, and an angle of 2π lands on
        // sector 0.
        int i0 = Mth.m_14143_(pos) % sectors, i1 = (i0 + 1) % sectors;
        float t = pos - Mth.m_14143_(pos);
        return Mth.m_14179_(t, state.closure(s, i0), state.closure(s, i1));
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private FrameRenderer() {}
}
