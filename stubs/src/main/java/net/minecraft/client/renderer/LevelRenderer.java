// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.20.1, with Forge's render stages): nothing is drawn; a level pass fires Forge's RenderLevelStageEvent for each stage in order.
package net.minecraft.client.renderer;

import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class LevelRenderer {
    private static final List<RenderLevelStageEvent.Stage> STAGES = List.of(
            RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER,
            RenderLevelStageEvent.Stage.AFTER_LEVEL);

    private int ticks;

    /** tick. */
    public void m_109823_() {
        ticks++;
    }

    /** renderLevel(pose, partialTick, finishNanoTime, renderBlockOutline, camera, gameRenderer, lightTexture, projection). */
    public void m_109599_(PoseStack pose, float partialTick, long finishNanoTime, boolean renderBlockOutline, Camera camera,
                          GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        // Posts all stages back to back with nothing drawn between them, whereas vanilla posts
        // each between its own draw calls.
        for (RenderLevelStageEvent.Stage stage : STAGES) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, ticks, partialTick, camera));
        }
    }

    /** renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, r, g, b, a): nothing is drawn. */
    public static void m_109608_(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }
}
