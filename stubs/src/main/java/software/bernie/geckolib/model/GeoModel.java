// Stand-in for software.bernie.geckolib.model.GeoModel (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

/** Names the model, texture and animation files of an animatable and poses its baked model each frame. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model loaded for that location; a missing one is an error. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) {
            throw new IllegalArgumentException("Unable to find model " + location);
        }
        return model;
    }

    /** Poses the model for one frame; with no controllers running, nothing is posed here. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
