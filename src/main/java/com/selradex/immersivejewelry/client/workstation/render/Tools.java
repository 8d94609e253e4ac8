package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.math.Axis;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The bench's hand tools. Each tool is first offered to {@link JewelryRigs}; only if no rig draws it
 * is the fallback geometry built here.
 */
public final class Tools {
    private static final ResourceLocation STEEL = ImmersiveJewelry.id("block/bench_steel");
    private static final ResourceLocation BRASS = ImmersiveJewelry.id("block/bench_brass");
    private static final ResourceLocation WOOD = ImmersiveJewelry.id("block/bench_wood");
    private static final ResourceLocation LEATHER = ImmersiveJewelry.id("block/bench_leather");

    /**
     * Pliers at {@code at} with local +z along {@code back}, the jaws opened by {@code open} in [0, 1];
     * {@code fine} tints the arms and grips.
     */
    public static void pliers(Geo geo, Vector3f at, Vector3f back, float open, boolean fine) {
        geo.pose().m_85836_();
        geo.pose().m_252880_(at.x, at.y, at.z);
        // Taking -z onto -back is the same rotation as taking +z onto back, as orient does.
        geo.pose().m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), new Vector3f(back).negate()));
        // The rig draws inside this pose. m_85849_ must still run before returning so the pose
        // stack stays balanced.
        if (JewelryRigs.tool(geo, JewelryRigs.Tool.PLIERS, open, false, fine)) {
            geo.pose().m_85849_();
            return;
        }
        // jaw runs from 3 to 25, so open 0.5 gives 14. Each arm turns by +jaw or -jaw about the
        // pivot at z = 1.4, so the arms splay symmetrically.
        float jaw = Mth.m_14036_(open, 0.0F, 1.0F) * 22.0F + 3.0F;
        geo.texture(STEEL);
        for (int side = -1; side <= 1; side += 2) {
            geo.pose().m_85836_();
            geo.pose().m_252880_(0, 0, 1.4F);
            geo.pose().m_252781_(Axis.f_252436_.m_252977_(side * jaw));
            geo.plain();
            blade(geo, side * 0.08F, -1.4F, 0.08F, side * 0.15F, -0.35F, 0.23F, 0.14F, 0xFFBAC4C7);
            blade(geo, side * 0.15F, -0.35F, 0.23F, side * 0.15F, 0.35F, 0.27F, 0.18F, 0xFF9DAAAF);
            // The blades are drawn after plain(), so STEEL is set again before each arm box.
            geo.texture(STEEL);
            geo.box(-0.15F + side * 0.15F, -0.18F, 0, 0.15F + side * 0.15F, 0.18F, 3.4F, fine ? 0xFFB8C8D8 : 0xFFFFFFFF);
            geo.pose().m_85849_();
        }
        geo.plain();
        geo.cylinder(0, 1.4F, 0.35F, -0.23F, 0.23F, 12, 0xFF6A7479);
        geo.cylinder(0, 1.4F, 0.19F, 0.23F, 0.27F, 10, 0xFFC2CCCF);
        geo.box(-0.13F, 0.271F, 1.375F, 0.13F, 0.28F, 1.425F, 0xFF4C5458);
        geo.texture(LEATHER);
        // The grips repeat the arm transform so they follow the jaw angle. They cover the back of
        // each arm, from z 2.2 to 3.4.
        for (int side = -1; side <= 1; side += 2) {
            geo.pose().m_85836_();
            geo.pose().m_252880_(0, 0, 1.4F);
            geo.pose().m_252781_(Axis.f_252436_.m_252977_(side * jaw));
            geo.box(-0.2F + side * 0.15F, -0.26F, 2.2F, 0.2F + side * 0.15F, 0.26F, 3.4F, fine ? 0xFF526A80 : 0xFF864A37);
            geo.pose().m_85849_();
        }
        geo.plain();
        geo.pose().m_85849_();
    }

    /** Push {@code geo}'s pose, moved to {@code at} and oriented so local +z points along {@code back}. */
    private static void orient(Geo geo, Vector3f at, Vector3f back) {
        geo.pose().m_85836_();
        geo.pose().m_252880_(at.x, at.y, at.z);
        // Callers must call m_85849_ when they are done, including on an early return.
        geo.pose().m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, 1), new Vector3f(back).normalize()));
    }

    /** A tapered, shaded blade from (x0, z0) with half-width w0 to (x1, z1) with half-width w1, half-height h. */
    private static void blade(Geo geo, float x0, float z0, float w0, float x1, float z1, float w1, float h, int color) {
        Vector3f a = new Vector3f(x0 - w0, -h, z0), b = new Vector3f(x0 + w0, -h, z0);
        Vector3f c = new Vector3f(x1 + w1, -h, z1), d = new Vector3f(x1 - w1, -h, z1);
        Vector3f e = new Vector3f(a).add(0, h * 2, 0), f = new Vector3f(b).add(0, h * 2, 0);
        Vector3f g = new Vector3f(c).add(0, h * 2, 0), j = new Vector3f(d).add(0, h * 2, 0);
        // The bottom is darkened to 0.85 and the two long sides to 0.9, while the top and ends
        // keep color.
        geo.face(a, b, c, d, Geo.scale(color, 0.85F));
        geo.face(j, g, f, e, color);
        geo.face(b, a, e, f, color);
        geo.face(d, c, g, j, color);
        geo.face(a, d, j, e, Geo.scale(color, 0.9F));
        geo.face(c, b, f, g, Geo.scale(color, 0.9F));
    }

    /** Fine-tip tweezers, the tips {@code open} from fully together to fully apart. */
    public static void tweezers(Geo geo, Vector3f at, Vector3f back, float open) {
        orient(geo, at, back);
        if (JewelryRigs.tool(geo, JewelryRigs.Tool.TWEEZERS, open, false, false)) {
            geo.pose().m_85849_();
            return;
        }
        // gap is each tip's offset from the centre line: 0.07 when closed, 0.37 when fully open.
        float gap = 0.07F + Mth.m_14036_(open, 0.0F, 1.0F) * 0.3F;
        geo.plain();
        for (int side : new int[] {-1, 1}) {
            blade(geo, side * gap, 0, 0.035F, side * 0.24F, 1.45F, 0.09F, 0.055F, 0xFFBFCACF);
            blade(geo, side * 0.24F, 1.45F, 0.09F, 0, 3.2F, 0.12F, 0.055F, 0xFFABB7BE);
            for (int i = 0; i < 4; i++) { // serrations
                float z = 1.65F + i * 0.17F;
                // Serrations follow the second blade's taper, from x = 0.24 at z = 1.45 down to 0
                // at z = 3.2 (1.75 = 3.2 - 1.45). At z = 1.65 this gives about 0.213.
                float x = side * (0.24F * (3.2F - z) / 1.75F);
                geo.box(x - 0.085F, 0.056F, z, x + 0.085F, 0.065F, z + 0.025F, 0xFF748189);
            }
        }
        geo.pose().m_85849_();
    }

    /** The pusher: a paddle on a shaft with a handle. */
    public static void pusher(Geo geo, Vector3f at, Vector3f back) {
        orient(geo, at, back);
        if (JewelryRigs.tool(geo, JewelryRigs.Tool.PUSHER, 0.0F, false, false)) {
            geo.pose().m_85849_();
            return;
        }
        geo.plain();
        blade(geo, 0, 0.0F, 0.24F, 0, 0.65F, 0.10F, 0.07F, 0xFFBCC6CA); // the paddle
        geo.rod(new Vector3f(0, 0, 0.60F), new Vector3f(0, 0, 1.40F), 0.19F, 0xFFABB7BE);
        handle(geo, 1.2F, 3.4F, 0.30F);
        geo.pose().m_85849_();
    }

    /** The burnisher: a bent shaft with a collar and a handle. */
    public static void burnisher(Geo geo, Vector3f at, Vector3f back) {
        orient(geo, at, back);
        if (JewelryRigs.tool(geo, JewelryRigs.Tool.BURNISHER, 0.0F, false, false)) {
            geo.pose().m_85849_();
            return;
        }
        geo.plain();
        geo.rod(new Vector3f(0, 0, 0.04F), new Vector3f(0, 0.16F, 0.55F), 0.24F, 0xFFD3DDE0);
        geo.rod(new Vector3f(0, 0.16F, 0.55F), new Vector3f(0, 0, 1.65F), 0.20F, 0xFFB9C6CE);
        geo.cylinder(0, 0.1F, 0.13F, -0.08F, 0.08F, 10, 0xFFE0E8E9);
        handle(geo, 1.5F, 3.6F, 0.26F);
        geo.pose().m_85849_();
    }

    /** A brass ferrule and wooden grip running from {@code start} to {@code end} along the tool. */
    private static void handle(Geo geo, float start, float end, float radius) {
        geo.pose().m_85836_();
        // The 90 turn lays the axis of the cylinder and the rings along the tool, so start and end
        // are distances along local z.
        geo.pose().m_252781_(Axis.f_252529_.m_252977_(90));
        geo.texture(BRASS);
        // The ferrule overlaps the first wood ring by 0.05. The wood then swells from 0.7 to full
        // radius and narrows to 0.8 of it by end.
        geo.cylinder(0, 0, radius * 0.72F, start, start + 0.32F, 10, 0xFFE0CEAE);
        geo.texture(WOOD);
        geo.ring(0, 0, radius * 0.7F, radius, start + 0.27F, start + 0.75F, 10, 0xFFFFFFFF, true);
        geo.ring(0, 0, radius, radius * 0.8F, start + 0.75F, end, 10, 0xFFFFFFFF, true);
        geo.pose().m_85849_();
        geo.plain();
    }

    /** The brush, tip at {@code at}, its bristles spread wider when {@code dabbing}. */
    public static void brush(Geo geo, Vector3f at, Vector3f back, boolean dabbing) {
        orient(geo, at, back);
        if (JewelryRigs.tool(geo, JewelryRigs.Tool.BRUSH, 0.0F, dabbing, false)) {
            geo.pose().m_85849_();
            return;
        }
        geo.plain();
        float spread = dabbing ? 0.30F : 0.20F;
        // Bristle tips fan out by spread * 0.5 per step and gather to 0.065 per step at the
        // ferrule end, z = 0.72. The outer tips sit slightly further back.
        for (int i = -2; i <= 2; i++) // the bristle fan
            for (int row : new int[] {-1, 1})
                geo.rod(new Vector3f(i * spread * 0.5F, row * 0.07F, 0.03F + Math.abs(i) * 0.025F),
                    new Vector3f(i * 0.065F, row * 0.055F, 0.72F), 0.065F, (i + row) % 2 == 0 ? 0xFF5B4533 : 0xFF3A3028);
        geo.texture(BRASS);
        geo.box(-0.22F, -0.13F, 0.65F, 0.22F, 0.13F, 1.10F, 0xFFE0CEAE);
        geo.texture(WOOD);
        geo.rod(new Vector3f(0, 0, 1.05F), new Vector3f(0, 0, 3.2F), 0.30F, 0xFFFFFFFF);
        geo.plain();
        geo.pose().m_85849_();
    }

    /** The polishing cloth at {@code at}, pressed flatter while {@code rubbing}. */
    public static void cloth(Geo geo, Vector3f at, boolean rubbing) {
        geo.pose().m_85836_();
        geo.pose().m_252880_(at.x, at.y, at.z);
        // The pose is popped before the fallback, because the fallback places its parts in
        // absolute coordinates taken from at.
        boolean drawn = JewelryRigs.tool(geo, JewelryRigs.Tool.CLOTH, 0.0F, rubbing, false);
        geo.pose().m_85849_();
        if (drawn) return;
        float h = rubbing ? 0.18F : 0.30F;
        geo.plain();
        geo.centred(at.x, at.y, at.z - 0.25F, 0.85F, 0.85F, h, 0xFFE8E0D0);
        geo.plain();
        geo.centred(at.x + 0.2F, at.y - 0.15F, at.z - 0.25F - h, 0.6F, 0.6F, 0.05F, 0xFFD0C4B0);
    }

    /** Draw a tool by kind, laid at rest at {@code at}; kinds without a resting pose draw nothing. */
    public static void resting(Geo geo, BenchPainter.Tool tool, Vector3f at) {
        // Tools lie along +z with their tip 1.4 short of at. Kinds not listed, pliers included,
        // fall to default and draw nothing.
        Vector3f back = new Vector3f(0, 0, 1);
        Vector3f tip = new Vector3f(at.x, at.y, at.z - 1.4F);
        switch (tool) {
            case TWEEZERS -> tweezers(geo, tip, back, 0.4F);
            case PUSHER -> pusher(geo, tip, back);
            case BURNISHER -> burnisher(geo, tip, back);
            case BRUSH -> brush(geo, tip, back, false);
            case CLOTH -> {
                geo.plain();
                // The resting cloth is a flat 1.8 by 1.8 slab just below at.y.
                geo.box(at.x - 0.9F, at.y - 0.4F, at.z - 0.9F, at.x + 0.9F, at.y - 0.05F, at.z + 0.9F, 0xFFE8E0D0);
            }
            default -> {
            }
        }
    }

    private Tools() {
    }
}
