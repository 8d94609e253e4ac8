// Stand-in for software.bernie.geckolib.core.keyframe.Keyframe (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

import java.util.List;

import software.bernie.geckolib.core.animation.EasingType;

/** One span of an axis: it runs length ticks from startValue to endValue with its easing. */
public record Keyframe<T extends IValue>(double length, T startValue, T endValue, EasingType easingType, List<T> easingArgs) {
    public Keyframe(double length, T startValue, T endValue) {
        this(length, startValue, endValue, EasingType.LINEAR, List.of());
    }
}
