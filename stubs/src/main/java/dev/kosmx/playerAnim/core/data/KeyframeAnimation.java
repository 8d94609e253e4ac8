// Stand-in for dev.kosmx.playerAnim.core.data.KeyframeAnimation (playerAnimator): plain data holder.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A keyframed player animation: its ticks (begin, end, stop, loop return) and, per body part, keyframe
 * lists for x, y, z (position), pitch, yaw, roll (rotation, radians), bend and bendDirection.
 */
public final class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    private final Map<String, StateCollection> bodyParts = new LinkedHashMap<>();

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
    }

    @Nullable
    public StateCollection getPart(String name) {
        return bodyParts.get(name);
    }

    /** The part's keyframes, made empty on first request. */
    public StateCollection getOrCreatePart(String name) {
        return bodyParts.computeIfAbsent(name, n -> new StateCollection());
    }


    /** The channels of one body part. */
    public static final class StateCollection {
        public final State x = new State(), y = new State(), z = new State();
        public final State pitch = new State(), yaw = new State(), roll = new State();
        public final State bend = new State(), bendDirection = new State();

        @Nullable
        public State get(String channel) {
            return switch (channel) {
                case "x" -> x;
                case "y" -> y;
                case "z" -> z;
                case "pitch" -> pitch;
                case "yaw" -> yaw;
                case "roll" -> roll;
                case "bend" -> bend;
                case "axis", "bendDirection" -> bendDirection;
                default -> null;
            };
        }
    }

    /** One channel's keyframes, kept sorted by tick. */
    public static final class State {
        private final List<KeyFrame> keyFrames = new ArrayList<>();


        /** Adds a keyframe; one at the same tick is replaced. */
        public void addKeyFrame(int tick, float value, Ease ease) {
            keyFrames.removeIf(k -> k.tick() == tick);
            keyFrames.add(new KeyFrame(tick, value, ease));
            keyFrames.sort((a, b) -> Integer.compare(a.tick(), b.tick()));
        }

        /**
         * The value at tick t: before the first key it eases from the default value at beginTick, between keys
         * with the ease of the key being approached, after the last key it holds.
         */
        public float sample(float t, float defaultValue, int beginTick) {
            if (keyFrames.isEmpty()) return defaultValue;
            KeyFrame before = null;
            KeyFrame after = null;
            for (KeyFrame k : keyFrames) {
                if (k.tick() <= t) {
                    before = k;
                } else {
                    after = k;
                    break;
                }
            }
            if (after == null) return before.value();
            float fromTick = before == null ? beginTick : before.tick();
            float from = before == null ? defaultValue : before.value();
            float span = after.tick() - fromTick;
            float f = span <= 0 ? 1 : Math.max(0, Math.min(1, (t - fromTick) / span));
            return from + (after.value() - from) * after.ease().invoke(f);
        }
    }

    public record KeyFrame(int tick, float value, Ease ease) {
    }
}
