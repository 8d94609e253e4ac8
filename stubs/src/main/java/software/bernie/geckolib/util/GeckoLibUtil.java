// Stand-in for software.bernie.geckolib.util.GeckoLibUtil (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.util;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;

public final class GeckoLibUtil {
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Always the singleton cache here; GeckoLib gives entities and block entities an instanced
        // cache instead.
        return new SingletonAnimatableInstanceCache(animatable);
    }

    private GeckoLibUtil() {
    }
}
