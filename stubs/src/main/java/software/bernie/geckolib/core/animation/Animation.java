// Stand-in for software.bernie.geckolib.core.animation.Animation (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.BoneAnimation;

/** One baked clip: its length in ticks and the keyframes of each bone. */
public record Animation(String name, double length, boolean loop, BoneAnimation[] boneAnimations) {
}
