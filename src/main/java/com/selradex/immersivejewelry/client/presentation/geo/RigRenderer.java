/*
 * Draws one GeckoLib rig for a named part, with a texture, a tinted bone and a pose callback that
 * can change on each draw. draw stores that per-draw state on this renderer and on its inner
 * Model, scales the stack by 16 and calls defaultRender. While rendering, GeckoLib calls back into
 * Model for the resource paths and for handleAnimations, which runs the pose callback on the baked
 * model, and into preRender and renderCubesOfBone here. A missing baked model or a
 * RuntimeException sets a failure flag that makes every later draw return false until reset is
 * called.
 */
package com.selradex.immersivejewelry.client.presentation.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.immersivejewelry.ImmersiveJewelry;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws one part as a GeckoLib rig.
 *
 * <p>The rig is read from {@code geo/<part>.geo.json}, its texture from
 * {@code textures/rig/<part>.png} unless overridden per draw, and its animations from
 * {@code animations/<part>.animation.json}.</p>
 */
public final class RigRenderer extends GeoObjectRenderer<GeoAnimatable> {

    /**
     * Kept alongside the superclass's model so draw can set the texture override and pose callback
     * on it directly.
     */
    private final Model rig;

    /**
     * Sticky: once set, draw returns false at once without checking the model or rendering again,
     * until reset clears it.
     */
    private boolean failed;

    /**
     * Name of the one bone whose cubes get tinted during the current draw; it is null outside draw
     * and when the caller tints nothing.
     */
    @Nullable
    private String tintBone;

    /**
     * Packed 0xRRGGBB colour, read only while tintBone is set, so the value left over after a draw
     * has no effect.
     */
    private int tint = 0xFFFFFF;

    public RigRenderer(String part) {
        this(new Model(part));
    }

    private RigRenderer(Model model) {
        super(model);
        this.rig = model;
    }

    public ResourceLocation animations() {
        return rig.animations;
    }

    /**
     * Draws the rig. Returns whether it was drawn; on any failure the part is drawn the
     * plain way, and the work itself is never affected.
     */
    public boolean draw(
            PoseStack stack,
            MultiBufferSource buffers,
            int light,
            GeoAnimatable owner,
            @Nullable ResourceLocation texture,
            @Nullable String tintBone,
            int tint,
            Consumer<BakedGeoModel> pose
    ) {
        if (failed) {
            return false;
        }
        // Checked before any per-draw state is set, so a part whose model GeckoLib has not baked
        // logs one error and is skipped from then on.
        if (GeckoLibCache.getBakedModels().get(rig.model) == null) {
            failed = true;
            ImmersiveJewelry.LOGGER.error(
                    "The GeckoLib rig {} is missing; its parts are drawn the plain way, the work is unaffected",
                    rig.model
            );
            return false;
        }

        // These values feed the callbacks GeckoLib makes during defaultRender: the override to
        // getTextureResource, where null falls back to the part's own texture, the pose to
        // handleAnimations, and the bone name and colour to renderCubesOfBone.
        rig.textureOverride = texture;
        rig.pose = pose;
        this.tintBone = tintBone;
        this.tint = tint;

        // The rig is authored in blocks; Minecraft draws everything at pixel scale.
        stack.m_85836_();
        stack.m_85841_(16.0F, 16.0F, 16.0F);
        // Only RuntimeException is caught, covering failures in GeckoLib and in the pose callback,
        // so a broken rig falls back to plain parts for good; Errors still propagate.
        try {
            // The pose callback is applied while GeckoLib handles the animations.
            defaultRender(stack, owner, buffers, null, null, 0.0F,
                    Minecraft.m_91087_().m_91296_(), light);
            return true;
        } catch (RuntimeException e) {
            failed = true;
            ImmersiveJewelry.LOGGER.error(
                    "The GeckoLib rig {} could not be drawn and is replaced by plain parts",
                    rig.model, e
            );
            return false;
        } finally {
            // Runs whether drawing returned or threw, so the stack call that balances the one
            // before the try always happens and no texture, pose or tint bone carries into a later
            // draw.
            stack.m_85849_();
            rig.pose = null;
            this.tintBone = null;
            rig.textureOverride = null;
        }
    }

    /**
     * Takes the object transform from the current pose only.
     */
    @Override
    public void preRender(PoseStack poseStack, GeoAnimatable animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick,
                          int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // The superclass's preRender is not called: the object transform is copied from the
        // current pose entry into a new matrix, so later changes to the stack leave it unchanged.
        this.objectRenderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
    }

    /**
     * Tints only the bone named for tinting; every other bone keeps its own colours.
     */
    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Example: tint 0xFF8000 multiplies red by 1.0, green by 128/255 (about 0.502) and blue by
        // 0, leaving alpha alone; any bone with another name passes through unchanged.
        if (tintBone != null && tintBone.equals(bone.getName())) {
            red *= ((tint >> 16) & 0xFF) / 255.0F;
            green *= ((tint >> 8) & 0xFF) / 255.0F;
            blue *= (tint & 0xFF) / 255.0F;
        }
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay,
                red, green, blue, alpha);
    }

    public boolean working() {
        return !failed;
    }

    /**
     * After this, the next draw looks for the baked model and tries rendering again.
     */
    public void reset() {
        this.failed = false;
    }

    /**
     * Serves the rig's resources, with the texture replaceable for a single draw.
     */
    private static final class Model extends GeoModel<GeoAnimatable> {

        /**
         * The three paths are fixed in the constructor; only textureOverride and pose change, and
         * draw sets both before each render and clears both afterwards.
         */
        final ResourceLocation model;
        final ResourceLocation texture;
        final ResourceLocation animations;

        @Nullable
        ResourceLocation textureOverride;

        @Nullable
        Consumer<BakedGeoModel> pose;

        Model(String part) {
            this.model = ImmersiveJewelry.id("geo/" + part + ".geo.json");
            this.texture = ImmersiveJewelry.id("textures/rig/" + part + ".png");
            this.animations = ImmersiveJewelry.id("animations/" + part + ".animation.json");
        }

        @Override
        public ResourceLocation getModelResource(GeoAnimatable animatable) {
            return model;
        }

        @Override
        public ResourceLocation getTextureResource(GeoAnimatable animatable) {
            return textureOverride != null ? textureOverride : texture;
        }

        @Override
        public ResourceLocation getAnimationResource(GeoAnimatable animatable) {
            return animations;
        }

        @Override
        public void handleAnimations(GeoAnimatable animatable, long instanceId,
                                     AnimationState<GeoAnimatable> state) {
            // Read once into a local so the null check and the call see the same value; with no
            // callback set by draw, no pose is applied.
            Consumer<BakedGeoModel> current = pose;
            if (current != null) {
                current.accept(getBakedModel(model));
            }
        }
    }
}
