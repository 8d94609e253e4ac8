/*
 * Renders the lapidary wheel every frame in a pose turned to its facing and scaled to
 * sixteenth-block pixels. A painted station view draws the wheel and its scene extras. Otherwise
 * the wheel painter gets a state carrying the disc angle interpolated by partial tick, plus a
 * continuous time value, so motion stays smooth between ticks. Preview worlds skip the view lookup
 * and always take the painter path.
 */
package com.selradex.immersivejewelry.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivejewelry.block.StationBlock;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.presentation.PresentationClock;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.client.workstation.StationStates;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.client.workstation.render.WheelPainter;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.client.workstation.scene.SceneRendering;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/**
 * Draws the lapidary wheel turned to its facing, painted every frame so the disc can
 * spin smoothly between ticks.
 */
public class LapidaryWheelRenderer implements BlockEntityRenderer<LapidaryWheelBlockEntity> {

    public LapidaryWheelRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(LapidaryWheelBlockEntity wheel, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // There is no view in preview worlds, so the painter branch below runs for them.
        StationView view = PresentationClock.isPreview(wheel.m_58904_()) ? null : ClientStations.get().view(wheel);

        Direction facing = wheel.m_58900_().m_61143_(StationBlock.FACING);

        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        // The rotation is about the block centre; for example, facing east gives 180 - 270 = -90
        // degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - facing.m_122435_()));
        pose.m_85837_(-0.5, 0.0, -0.5);
        pose.m_85841_(0.0625F, 0.0625F, 0.0625F);

        // Scene extras are drawn only in this branch; a view that is not painted gets none.
        if (view != null && view.painted()) {
            // A painted scene draws the wheel and its extras.
            view.paint(pose, buffers, light);
            SceneRendering.extras(view, pose, buffers, light);
        } else {
            // The disc only turns while workstation animations are enabled.
            boolean animate = ClientConfig.get(ClientConfig.WORKSTATION_ANIMATIONS);
            JewelryRigs.drawing(wheel, () -> {
                // The third argument is game time plus the frame fraction, so tick 1200 at partial
                // 0.25 gives 1200.25. It falls back to 0 when the wheel has no level, and it is
                // passed whatever the animation setting, which only zeroes the angle.
                WheelPainter.draw(new Geo(pose, buffers, light),
                        StationStates.wheel(wheel, animate ? wheel.renderAngle(partialTick) : 0.0F),
                        wheel.m_58904_() == null ? 0.0F : wheel.m_58904_().m_46467_() + partialTick);
            });
        }
        // Matches the push above.
        pose.m_85849_();
    }

    @Override
    public int m_142163_() {
        return 48;
    }
}
