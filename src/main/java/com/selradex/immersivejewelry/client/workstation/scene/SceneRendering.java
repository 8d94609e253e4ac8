package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Helpers for drawing the station's extras and for the bench renderer's
 * focus-dependent state.
 */
public final class SceneRendering {
    /**
     * Everything drawn in the scene itself: the particles, and the hover
     * outline while the station is focused and interactive.
     */
    public static void extras(StationView view, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Camera axes are turned into station-local space, where particle positions live. Facings
        // other than the three listed, NORTH included, use 0.
        float yaw = (float) Math.toRadians(switch (view.facing()) {
            case EAST -> 90.0;
            case SOUTH -> 180.0;
            case WEST -> 270.0;
            default -> 0.0;
        });
        Quaternionf toLocal = new Quaternionf().rotationY(yaw);
        Vector3f right = toLocal.transform(new Vector3f(camera.m_252775_()).negate());
        Vector3f up = toLocal.transform(new Vector3f(camera.m_253028_()));
        Vector3f look = toLocal.transform(new Vector3f(camera.m_253058_()));
        // Particles are drawn before the focus checks, so they show whether or not the station is
        // focused.
        view.particles().render(pose, buffers, right, up, look, light);

        // Outside an interactive, uncovered focus there is nothing to outline.
        if (!view.isFocused() || !FocusController.get().interactive() || FocusScreen.covered()) {
            return;
        }
        if (!view.scene().ui().hoverOutline()) {
            return;
        }

        Vector3f[] box = null;
        NodeView hovered = FocusInput.hovered();
        FocusInput.Target target = FocusInput.hoveredTarget();
        // The staging target is checked first and wins over the hovered node. The node's box is
        // used only when the node is enabled.
        if (target != null && target.kind() == FocusInput.Target.Kind.STAGING
                && view.blockEntity() instanceof JewelersBenchBlockEntity bench
                && !bench.staged(target.index()).m_41619_()) {
            box = FocusInput.stagedBox(view, bench, target.index());
        } else if (hovered != null && hovered.isEnabled()) {
            box = FocusInput.box(hovered);
        }
        if (box == null) {
            return;
        }
        int c = view.scene().ui().outlineColor();
        // >>> 24 keeps alpha in 0..255, where >> would give a negative value for alpha at or above
        // 0x80.
        LevelRenderer.m_109608_(pose, buffers.m_6299_(RenderType.m_110504_()),
                box[0].x, box[0].y, box[0].z, box[1].x, box[1].y, box[1].z,
                ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f,
                (c >>> 24) / 255f);
    }

    /** How far the drawer is pushed in; without a view, 0 when the bench's drawer is open, else 2.4. */
    public static float drawerShut(@Nullable StationView view, JewelersBenchBlockEntity bench) {
        if (view == null) {
            return bench.drawerOpen() ? 0.0f : BenchPainter.DRAWER_TRAVEL;
        }
        // With a view, the z of surface offset 0 is used as it stands.
        return view.surfaceOffset(0).z;
    }

    /** Whether the drawer is drawn; the bench's own state when there is no view. */
    public static boolean drawerShown(@Nullable StationView view, JewelersBenchBlockEntity bench) {
        if (view == null) {
            return bench.drawerOpen();
        }
        return view.placingShown();
    }

    /** The staging index the cursor is over, or -1. */
    public static int hoveredStaged(@Nullable StationView view) {
        if (view == null || !view.isFocused()) {
            return -1;
        }
        FocusInput.Target target = FocusInput.hoveredTarget();
        return target != null && target.kind() == FocusInput.Target.Kind.STAGING ? target.index() : -1;
    }

    /** The placement preview under the cursor, or null. */
    @Nullable
    public static StagingDrawer.Pose preview(@Nullable StationView view) {
        return view != null && view.isFocused() && !FocusScreen.covered()
                ? FocusInput.preview() : null;
    }

    /** What the local player is carrying right now, or empty when not focused. */
    public static ItemStack carried(@Nullable StationView view) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Empty when unfocused or when there is no local player.
        return view != null && view.isFocused() && player != null
                ? player.f_36096_.m_142621_() : ItemStack.f_41583_;
    }

    private SceneRendering() {}
}
