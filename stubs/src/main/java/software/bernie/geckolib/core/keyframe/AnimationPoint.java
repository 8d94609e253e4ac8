// Stand-in for software.bernie.geckolib.core.keyframe.AnimationPoint (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.keyframe;

import org.jetbrains.annotations.Nullable;

/** A point inside one keyframe: currentTick of transitionLength ticks, between the start and end values. */
public record AnimationPoint(@Nullable Keyframe<?> keyFrame, double currentTick, double transitionLength,
                             double animationStartValue, double animationEndValue) {
}
