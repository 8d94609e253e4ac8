// Stand-in for software.bernie.geckolib.core.animatable.GeoAnimatable (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Anything GeckoLib can animate: it registers its controllers and keeps its instance cache. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock of this animatable, in ticks. */
    double getTick(Object object);
}
