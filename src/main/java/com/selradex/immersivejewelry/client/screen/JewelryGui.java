/*
 * Provides static pixel-drawing helpers built only from filled rectangles. A ring is plotted as
 * one-pixel dots spaced around a circle, and a polygon is filled row by row with an even-odd
 * scanline pass, which the diamond reuses as a four-point shape. Two colour functions work channel
 * by channel on packed ints: one scales a colour brighter or darker, the other blends two colours.
 */
package com.selradex.immersivejewelry.client.screen;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Pixel helpers for the station canvas panels: dotted rings and scanline-filled
 * polygons, plus the small colour maths they share.
 */
public final class JewelryGui {

    /** Ring outline approximated by single-pixel dots. */
    public static void ring(GuiGraphics g, float cx, float cy, float radius, int color) {
        // Larger rings get more dots so the outline stays closed, with a floor of 16. For example,
        // radius 2 gives round(12) but still 16 steps, while radius 10 gives 60.
        int steps = Math.max(16, Math.round(radius * 6.0F));
        for (int i = 0; i < steps; i++) {
            float angle = i * 6.2831855F / steps;
            int px = Math.round(cx + Mth.m_14089_(angle) * radius);
            int py = Math.round(cy + Mth.m_14031_(angle) * radius);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /** Fill one convex or concave simple polygon given as x,y pairs, by even-odd scanlines. */
    public static void polygon(GuiGraphics g, float[] pts, int color) {
        // Fewer than three points (six numbers) cannot enclose an area, so nothing is drawn.
        if (pts.length < 6) {
            return;
        }
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 1; i < pts.length; i += 2) {
            minY = Math.min(minY, pts[i]);
            maxY = Math.max(maxY, pts[i]);
        }
        int edges = pts.length / 2;
        // A scanline crosses each edge at most once, so one slot per edge holds every crossing.
        float[] xs = new float[edges];
        for (int y = Mth.m_14143_(minY); y <= Mth.m_14167_(maxY); y++) {
            float sy = y + 0.5F;
            int count = 0;
            for (int i = 0; i < edges; i++) {
                float ax = pts[i * 2];
                float ay = pts[i * 2 + 1];
                float bx = pts[((i + 1) % edges) * 2];
                float by = pts[((i + 1) % edges) * 2 + 1];
                // The half-open test counts a vertex shared by two edges only once. It also skips
                // horizontal edges, where ay equals by, so the division below never divides by
                // zero.
                if ((ay <= sy && by > sy) || (by <= sy && ay > sy)) {
                    xs[count++] = ax + (sy - ay) / (by - ay) * (bx - ax);
                }
            }
            Arrays.sort(xs, 0, count);
            // Sorted crossings pair up as inside spans. For example, a diamond centred at 10,10
            // with r 2 crosses row 9 (sy 9.5) at 8.5 and 11.5, which round to a fill from 9 to 12.
            for (int i = 0; i + 1 < count; i += 2) {
                g.m_280509_(Math.round(xs[i]), y, Math.round(xs[i + 1]), y + 1, color);
            }
        }
    }

    /** Filled diamond of half-diagonal {@code r} centred on cx, cy. */
    public static void diamond(GuiGraphics g, float cx, float cy, float r, int color) {
        polygon(g, new float[] {cx, cy - r, cx + r, cy, cx, cy + r, cx - r, cy}, color);
    }

    public static int scale(int argb, float factor) {
        // Each channel is multiplied and clamped to 0..255 while alpha is kept as is. For example,
        // factor 1.5 turns red 128 into 192 and red 200 into 255, because 300 is clamped.
        int r = Mth.m_14045_(Math.round(((argb >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.m_14045_(Math.round(((argb >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.m_14045_(Math.round((argb & 0xFF) * factor), 0, 255);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    public static int mix(int a, int b, float t) {
        // Because t is clamped, values outside 0..1 return one of the endpoint colours.
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        // Only the RGB channels are blended, and the result's top byte stays zero. For example,
        // mixing 0x000000 and 0xFF0000 at t 0.5 gives red round(127.5) = 128, which is 0x800000.
        return (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8)
                | Math.round(ab + (bb - ab) * t);
    }

    private JewelryGui() {}
}
