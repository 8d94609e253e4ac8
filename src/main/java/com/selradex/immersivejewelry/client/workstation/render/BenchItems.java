package com.selradex.immersivejewelry.client.workstation.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.scene.SceneDefinition;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the items held by the bench in the world: the supply jars' contents, the staged items lying in the
 * drawer (cut stones as proper stones), and their count tags.
 */
public final class BenchItems {

    private BenchItems() {}

    /** How far above its resting place a laid item starts before settling. */
    private static final float DROP = 0.6F;
    /** Seconds a laid item takes to sink into its resting place. */
    private static final float SETTLE_SECONDS = 0.18F;
    /**
     * Keyed weakly by the bench, so an entry goes once the bench is no longer referenced. Each
     * bench holds four slots of {x, z, turn, drop start in ms}, and a slot is null until its first
     * sighting.
     */
    private static final Map<JewelersBenchBlockEntity, float[][]> SETTLES = new WeakHashMap<>();

    /** How one scene draws its items: sizes, count tags, and the lamp's light level. */
    public record Look(float jarItemSize, boolean countsAlways, float stagedSize,
                      boolean settles, boolean countsOnHover, int lamp) {
        /**
         * Used when there is no scene: jar items at 0.9, staged items at 1.05, counts shown, no
         * settling, no lamp.
         */
        public static final Look DEFAULT = new Look(0.9F, true, 1.05F, false, true, 0);

        /** Reads the drawing off the scene, or the default when there is no scene. */
        public static Look of(@Nullable SceneDefinition scene) {
            if (scene == null) {
                return DEFAULT;
            }
            // Only the first jar's node is read, and its settings apply to all three jars.
            SceneDefinition.Node jar = scene.node("supply_0");
            SceneDefinition.Node lamp = scene.node("lamp");
            SceneDefinition.Placing placing = scene.placing();
            return new Look(
                    jar != null && jar.slot() != null ? jar.slot().itemSize() : DEFAULT.jarItemSize(),
                    jar == null || jar.slot() == null || jar.slot().countsAlways(),
                    placing != null ? placing.itemSize() : DEFAULT.stagedSize(),
                    placing != null && placing.settles(),
                    placing == null || placing.countsOnHover(),
                    lamp != null && lamp.light() != null ? lamp.light().level() : 0);
        }
    }

    /** The light to paint with: the block's own, with its block light raised to at least the lamp's level. */
    public static int lit(int light, Look look) {
        if (look.lamp() <= 0) {
            return light;
        }
        return LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), look.lamp()),
                LightTexture.m_109894_(light));
    }

    public static void draw(JewelersBenchBlockEntity bench, PoseStack pose, MultiBufferSource buffers, int light,
                            Look look, Direction facing, float drawerShut, boolean drawerShown, int hoveredStaged) {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        // The jar items are turned by this inside the bench's own frame, so they face the camera
        // whatever way the bench faces.
        float local = yawOf(facing) - camera.m_90590_();
        // Text faces the camera in world space, whatever the bench turns to underneath.
        Quaternionf facingCamera = new Quaternionf()
                .rotationY((float) Math.toRadians(yawOf(facing)))
                .mul(camera.m_253121_());

        for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) {
            ItemStack stack = bench.supply(i);
            if (stack.m_41619_()) {
                continue;
            }
            Vector3f at = BenchPainter.supplySlot(i);
            pose.m_85836_();
            // Lifted by half the item's size plus 0.02 so it rests on the jar floor. At size 0.9
            // it sits 0.47 above the slot.
            pose.m_252880_(at.x, at.y + look.jarItemSize() / 2F + 0.02F, at.z);
            pose.m_252781_(Axis.f_252436_.m_252977_(local + 180F));
            pose.m_85841_(look.jarItemSize(), look.jarItemSize(), look.jarItemSize());
            mc.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                    pose, buffers, bench.m_58904_(), (int) bench.m_58899_().m_121878_() + i);
            pose.m_85849_();
            if (look.countsAlways() && stack.m_41613_() > 1) {
                count(pose, buffers, stack.m_41613_(), new Vector3f(at.x, 15.75F, at.z), facingCamera, light);
            }
        }

        // With the drawer hidden, the settle records are left untouched until it is shown again.
        if (!drawerShown) {
            return;
        }

        float[][] settles = SETTLES.computeIfAbsent(bench, b -> new float[JewelersBenchBlockEntity.STAGING][]);
        long now = Util.m_137550_();
        JewelryDefinitions defs = JewelryDefinitions.client();
        // All staged slots lie at the height of the first surface.
        float height = StagingDrawer.SURFACES.get(0).height();
        for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
            ItemStack stack = bench.staged(i);
            if (stack.m_41619_()) {
                // Clearing the record makes the next item in this slot a first sighting, so it
                // appears in place instead of dropping.
                settles[i] = null;
                continue;
            }
            StagingDrawer.Pose at = bench.stagedPose(i);
            float lift = settle(settles, i, at, now, look.settles());

            float x = at.x();
            // Slot positions are shifted along z by the drawer's offset, so the items travel with
            // the drawer.
            float z = at.z() + drawerShut;
            GemData gem = CutGemItem.data(stack).orElse(null);
            pose.m_85836_();
            if (gem != null) {
                // Cut stones are drawn as loose stones rather than as flat items.
                BenchPainter.looseStone(new Geo(pose, buffers, light),
                        new Vector3f(x, height + 0.25F + lift, z),
                        gem, defs, 0.45F, (float) Math.toRadians(at.turn()));
            } else {
                pose.m_252880_(x, height + 0.04F + lift, z);
                pose.m_252781_(Axis.f_252436_.m_252977_(at.turn()));
                pose.m_252781_(Axis.f_252529_.m_252977_(-90F));
                pose.m_85841_(look.stagedSize(), look.stagedSize(), look.stagedSize());
                mc.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                        pose, buffers, bench.m_58904_(), (int) bench.m_58899_().m_121878_() + 10 + i);
            }
            pose.m_85849_();
            // In the drawer, a count shows only over the hovered slot and only for stacks of two
            // or more.
            if (stack.m_41613_() > 1 && look.countsOnHover() && i == hoveredStaged) {
                count(pose, buffers, stack.m_41613_(), new Vector3f(x, height + 0.9F, z), facingCamera, light);
            }
        }
    }

    /** The carried stack hovering over the slot it would be laid in. */
    public static void preview(JewelersBenchBlockEntity bench, ItemStack carried, StagingDrawer.Pose at,
                               PoseStack pose, MultiBufferSource buffers, int light, Look look, float drawerShut) {
        if (carried.m_41619_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        float height = StagingDrawer.SURFACES.get(0).height();
        float z = at.z() + drawerShut;
        GemData gem = CutGemItem.data(carried).orElse(null);
        pose.m_85836_();
        if (gem != null) {
            BenchPainter.looseStone(new Geo(pose, buffers, light),
                    new Vector3f(at.x(), height + 0.25F + DROP, z),
                    gem, JewelryDefinitions.client(), 0.45F, (float) Math.toRadians(at.turn()));
        } else {
            pose.m_252880_(at.x(), height + 0.04F + DROP, z);
            pose.m_252781_(Axis.f_252436_.m_252977_(at.turn()));
            pose.m_252781_(Axis.f_252529_.m_252977_(-90F));
            pose.m_85841_(look.stagedSize(), look.stagedSize(), look.stagedSize());
            mc.m_91291_().m_269128_(carried, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                    pose, buffers, bench.m_58904_(), 7);
        }
        pose.m_85849_();
    }

    /**
     * The lift of a staged item above its resting place. When a natural-settling scene sees an item move,
     * the item starts {@link #DROP} above its place and eases down over {@link #SETTLE_SECONDS}; a first
     * sighting or a turn in place does not fall.
     */
    private static float settle(float[][] settles, int i, StagingDrawer.Pose at, long now, boolean natural) {
        float[] seen = settles[i];
        if (seen == null) {
            settles[i] = new float[] {at.x(), at.z(), at.turn(), Float.NEGATIVE_INFINITY};
            // A first sighting may be a load, so the item appears in place.
            return 0F;
        }
        // Any change of position or turn replaces the record.
        if (seen[0] != at.x() || seen[1] != at.z() || seen[2] != at.turn()) {
            // A change of turn alone restarts nothing, so the item does not fall.
            boolean moved = seen[0] != at.x() || seen[1] != at.z();
            settles[i] = seen = new float[] {at.x(), at.z(), at.turn(),
                    moved && natural ? now : Float.NEGATIVE_INFINITY};
        }
        // Zero lift when the scene does not settle, or when the record holds no drop start.
        if (!natural || !Float.isFinite(seen[3])) {
            return 0F;
        }
        // Example: 90 ms after the drop start, t = 0.09 / 0.18 = 0.5, eased = 0.75, and the lift
        // is 0.6 × 0.25 = 0.15. From 180 ms on, the lift is zero.
        float t = Mth.m_14036_((now - seen[3]) / 1000F / SETTLE_SECONDS, 0F, 1F);
        float eased = 1F - (1F - t) * (1F - t);   // ease-out: it drops, then lands
        return DROP * (1F - eased);
    }

    /** Draws a stack count as camera-facing text. */
    private static void count(PoseStack pose, MultiBufferSource buffers, int count, Vector3f at,
                              Quaternionf facingCamera, int light) {
        Font font = Minecraft.m_91087_().f_91062_;
        String text = String.valueOf(count);
        pose.m_85836_();
        pose.m_252880_(at.x, at.y, at.z);
        pose.m_252781_(facingCamera);
        float scale = 0.032F;
        // Negative x and y flip the glyphs so the text reads upright and unmirrored.
        pose.m_85841_(-scale, -scale, scale);
        float x = -font.m_92895_(text) / 2F;
        // The count is drawn at full brightness over a translucent black backing.
        font.m_271703_(text, x, 0F, 0xFFFFFFFF, true, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0x40000000, 0xF000F0);
        pose.m_85849_();
    }

    /**
     * NORTH and the vertical directions all map to 0.
     */
    static float yawOf(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180F;
            case WEST -> 270F;
            case EAST -> 90F;
            default -> 0F;
        };
    }
}
