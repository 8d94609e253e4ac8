// Stand-in for software.bernie.geckolib.core.animation.AnimatableManager (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers an animatable registered, and when it was last animated. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final List<Object> controllers = new ArrayList<>();
    private double lastUpdateTime;

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }



    public void updatedAt(double time) {
        this.lastUpdateTime = time;
    }

    /** What registerControllers adds its controllers to. */
    public record ControllerRegistrar(List<Object> controllers) {
        /**
         * Any objects are accepted here, unlike GeckoLib, whose registrar takes only animation
         * controllers, and nothing in this stub ever runs them.
         */
        public ControllerRegistrar add(Object... added) {
            Collections.addAll(controllers, added);
            return this;
        }
    }
}
