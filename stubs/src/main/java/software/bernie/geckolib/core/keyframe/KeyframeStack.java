// Stand-in for software.bernie.geckolib.core.keyframe.KeyframeStack (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.keyframe;

import java.util.List;

/** The x, y and z keyframes of one channel. */
public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
    /**
     * These empty lists reject additions, unlike GeckoLib, whose no-argument stack starts with
     * empty mutable lists.
     */
    public KeyframeStack() {
        this(List.of(), List.of(), List.of());
    }
}
