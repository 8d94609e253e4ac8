// Stand-in for software.bernie.geckolib.renderer.GeoObjectRenderer (GeckoLib 4): plain replacement; drawing does nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders an object with a GeoModel: fetches the baked model, runs preRender, lets the model pose it, then
 * walks the visible bones. Emitting vertices is not rebuilt: {@link #renderCubesOfBone} draws nothing.
 */
public class GeoObjectRenderer<T extends GeoAnimatable> {
    /** Overlay value for "no overlay" (u 0, v 10). */
    private static final int NO_OVERLAY = 10 << 16;

    protected final GeoModel<T> model;
    protected T animatable;
    protected Matrix4f objectRenderTranslations = new Matrix4f();

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }


    public T getAnimatable() {
        return animatable;
    }

    public long getInstanceId(T animatable) {
        return animatable.hashCode();
    }

    public void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource,
                              @Nullable RenderType renderType, @Nullable VertexConsumer buffer,
                              float yaw, float partialTick, int packedLight) {
        this.animatable = animatable;
        // The buffer is passed through as given, even when null, unlike GeckoLib, which picks a
        // render type and a buffer from bufferSource when none is given.
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        poseStack.m_85836_();
        preRender(poseStack, animatable, baked, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY,
                1f, 1f, 1f, 1f);
        long id = getInstanceId(animatable);
        animatable.getAnimatableInstanceCache().getManagerForId(id).updatedAt(animatable.getTick(animatable));
        model.handleAnimations(animatable, id, new AnimationState<>(animatable, 0, 0, partialTick, false));
        for (GeoBone bone : baked.topLevelBones()) {
            renderRecursively(poseStack, bone, buffer, packedLight, NO_OVERLAY, 1f, 1f, 1f, 1f);
        }
        poseStack.m_85849_();
    }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                          VertexConsumer buffer, boolean isReRender, float partialTick,
                          int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.objectRenderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
    }

    /** Hidden bones are skipped with their children. */
    public void renderRecursively(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
                                  int packedOverlay, float red, float green, float blue, float alpha) {
        // In GeckoLib a hidden bone skips only its own cubes and still renders its children unless
        // it also hides them, whereas here its whole subtree is skipped.
        if (bone.isHidden()) {
            return;
        }
        // The pose stack is pushed and popped unchanged, unlike GeckoLib, which first applies the
        // bone's pivot, rotation, position and scale here so that children inherit their parent's
        // transform.
        poseStack.m_85836_();
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, child, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
                                  int packedOverlay, float red, float green, float blue, float alpha) {
    }
}
