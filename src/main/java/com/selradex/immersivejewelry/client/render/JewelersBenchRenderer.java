/*
 * Renders the jeweler's bench block entity each frame. It first picks the live station view, which
 * is absent in preview worlds, and derives a look and adjusted light from the view's scene or from
 * the bench's default scene. It then draws everything inside one pose that is turned to the
 * block's facing and scaled to sixteenth-block pixels. The bench body comes either from the view's
 * own paint or from the bench painter. Staged items, an optional placement preview and, when there
 * is a view, scene extras follow in that same pose. The drawer's shut amount is computed once and
 * passed to both the staged items and the preview so that they agree.
 */
package com.selradex.immersivejewelry.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivejewelry.block.StationBlock;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.presentation.PresentationClock;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.client.workstation.StationStates;
import com.selradex.immersivejewelry.client.workstation.render.BenchItems;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.client.workstation.scene.SceneRendering;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/**
 * Draws the jeweler's bench turned to its facing, together with its drawer, staged items
 * and any scene extras.
 */
public class JewelersBenchRenderer implements BlockEntityRenderer<JewelersBenchBlockEntity> {

    public JewelersBenchRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(JewelersBenchBlockEntity bench, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // Preview worlds get no view, so everything below falls back to the default scene and the
        // painter path, and every later use of view has to tolerate null.
        StationView view = PresentationClock.isPreview(bench.m_58904_()) ? null : ClientStations.get().view(bench);

        Direction facing = bench.m_58900_().m_61143_(StationBlock.FACING);
        // With no view, the look comes from the scene registered under the bench id, so a
        // previewed bench still gets a look.
        BenchItems.Look look = BenchItems.Look.of(view != null
                ? view.scene()
                : ClientStations.get().scene(JewelryStations.BENCH_ID));
        // The look decides the light the bench and its items are drawn with.
        int lit = BenchItems.lit(light, look);

        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        // Translating to the block centre, rotating about the vertical axis and translating back
        // turns the bench around its centre rather than its corner. For example, facing north
        // gives 180 - 180 = 0 degrees and facing south gives 180 degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - facing.m_122435_()));
        pose.m_85837_(-0.5, 0.0, -0.5);
        // From here on one unit is one sixteenth of a block, so the painters and item placement
        // work in pixel coordinates.
        pose.m_85841_(0.0625F, 0.0625F, 0.0625F);
        if (view != null && view.painted()) {
            // A painted scene draws the bench itself.
            view.paint(pose, buffers, lit);
        } else {
            JewelryRigs.drawing(bench, () -> {
                Geo out = new Geo(pose, buffers, lit);
                BenchPainter.draw(out, StationStates.bench(bench),
                        0.0F);
            });
        }

        // How far the drawer is shut, shared by the staged items and the preview.
        float shut = SceneRendering.drawerShut(view, bench);
        BenchItems.draw(bench, pose, buffers, lit, look, facing, shut, SceneRendering.drawerShown(view, bench),
                SceneRendering.hoveredStaged(view));

        StagingDrawer.Pose spot = SceneRendering.preview(view);
        if (spot != null) {
            BenchItems.preview(bench, SceneRendering.carried(view), spot,
                    pose, buffers, lit, look, shut);
        }

        if (view != null) {
            // Extras are handed the unadjusted light rather than the look's adjusted value.
            SceneRendering.extras(view, pose, buffers, light);
        }

        // Matches the push above; every draw since then ran in the turned, pixel-scaled space.
        pose.m_85849_();
    }

    @Override
    public int m_142163_() {
        return 48;
    }
}
