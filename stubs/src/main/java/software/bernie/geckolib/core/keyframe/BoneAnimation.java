// Stand-in for software.bernie.geckolib.core.keyframe.BoneAnimation (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

/** The rotation, position and scale keyframes of one bone in a clip. */
public record BoneAnimation(String boneName,
                            KeyframeStack<Keyframe<IValue>> rotationKeyFrames,
                            KeyframeStack<Keyframe<IValue>> positionKeyFrames,
                            KeyframeStack<Keyframe<IValue>> scaleKeyFrames) {
}
