// Stand-in for software.bernie.geckolib.loading.object.BakedAnimations (GeckoLib 4): plain data holder.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animation.Animation;

/** The clips of one animation file, by name. */
public record BakedAnimations(Map<String, Animation> animations) {
    @Nullable
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
