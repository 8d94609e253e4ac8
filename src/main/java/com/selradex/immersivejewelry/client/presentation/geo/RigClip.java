package com.selradex.immersivejewelry.client.presentation.geo;

import com.eliotlash.mclib.math.IValue;
import com.selradex.immersivejewelry.ImmersiveJewelry;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.AnimationPoint;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Samples GeckoLib clips directly into a model's bones: it resolves a clip by name and writes one sample,
 * without an animation controller.
 */
public final class RigClip {
    /** Clips already reported once, so a missing asset cannot flood the log every frame it is asked for. */
    private static final Set<String> REPORTED = new HashSet<>();

    /** Resets the named bones to their initial pose and unhides them. */
    public static void rest(BakedGeoModel model, String... bones) {
        // Bones the model does not have are skipped without notice.
        for (String name : bones) {
            Optional<GeoBone> bone = model.getBone(name);
            if (bone.isEmpty()) {
                continue;
            }
            BoneSnapshot rest = bone.get().getInitialSnapshot();
            GeoBone b = bone.get();
            b.setRotX(rest.getRotX());
            b.setRotY(rest.getRotY());
            b.setRotZ(rest.getRotZ());
            b.setPosX(rest.getOffsetX());
            b.setPosY(rest.getOffsetY());
            b.setPosZ(rest.getOffsetZ());
            b.setScaleX(rest.getScaleX());
            b.setScaleY(rest.getScaleY());
            b.setScaleZ(rest.getScaleZ());
            // This unhides every named bone, so any hiding must come after rest.
            b.setHidden(false);
        }
    }

    /**
     * Plays {@code clip} at {@code tick} times {@code weight} on top of whatever is already posed.
     * Additive, never replacing: apply the rest first, then layer. False (and a once-only diagnostic) when
     * the clip does not resolve; its motion then stays at rest.
     */
    public static boolean apply(BakedGeoModel model, ResourceLocation animations, String clip,
                                double tick, float weight, boolean loop) {
        Animation animation = find(animations, clip);
        // With a zero weight nothing is written, but the result still reports whether the clip
        // resolved.
        if (animation == null || weight <= 0f) {
            return animation != null;
        }
        // The 0.001 floor keeps the modulo below from dividing by a zero-length clip.
        double length = Math.max(0.001, animation.length());
        // When looping, this wraps negative ticks too: tick −1 with length 10 gives 9. Otherwise
        // the tick is clamped to 0..length.
        double t = loop ? (tick % length + length) % length : Math.max(0, Math.min(length, tick));
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            Optional<GeoBone> found = model.getBone(boneAnimation.boneName());
            if (found.isEmpty()) {
                continue;
            }
            GeoBone bone = found.get();
            double[] rotation = sample(boneAnimation.rotationKeyFrames(), t);
            if (rotation != null) {
                // Rotation and position are added onto what is already posed.
                bone.setRotX(bone.getRotX() + (float) rotation[0] * weight);
                bone.setRotY(bone.getRotY() + (float) rotation[1] * weight);
                bone.setRotZ(bone.getRotZ() + (float) rotation[2] * weight);
            }
            double[] position = sample(boneAnimation.positionKeyFrames(), t);
            if (position != null) {
                bone.setPosX(bone.getPosX() + (float) position[0] * weight);
                bone.setPosY(bone.getPosY() + (float) position[1] * weight);
                bone.setPosZ(bone.getPosZ() + (float) position[2] * weight);
            }
            double[] scale = sample(boneAnimation.scaleKeyFrames(), t);
            if (scale != null) {
                // Scale is multiplicative and blended by weight. A key of 2 at weight 1 doubles
                // the scale; at weight 0.5 it gives 1.5×.
                bone.setScaleX(lerp(bone.getScaleX(), (float) scale[0] * bone.getScaleX(), weight));
                bone.setScaleY(lerp(bone.getScaleY(), (float) scale[1] * bone.getScaleY(), weight));
                bone.setScaleZ(lerp(bone.getScaleZ(), (float) scale[2] * bone.getScaleZ(), weight));
            }
        }
        return true;
    }

    /** Plays a non-looping clip by fraction of its own length: 0 is the start, 1 the end. */
    public static boolean applyProgress(BakedGeoModel model, ResourceLocation animations, String clip,
                                        float progress, float weight) {
        double length = length(animations, clip);
        // Progress is clamped to 0..1. If the clip is missing, length is 0 and apply still returns
        // false.
        return apply(model, animations, clip, length * Math.max(0f, Math.min(1f, progress)), weight, false);
    }

    /** Authored length, or 0 when the clip does not resolve. */
    public static double length(ResourceLocation animations, String clip) {
        Animation animation = find(animations, clip);
        return animation == null ? 0 : animation.length();
    }

    @Nullable
    public static Animation find(ResourceLocation animations, String clip) {
        BakedAnimations baked = GeckoLibCache.getBakedAnimations().get(animations);
        Animation animation = baked == null ? null : baked.getAnimation(clip);
        // The key pairs file and clip name, and add returns false once present, so each pair logs
        // at most once until reloaded().
        if (animation == null && REPORTED.add(animations + "#" + clip)) {
            ImmersiveJewelry.LOGGER.error(
                    "GeckoLib clip {} in {} is missing; that motion stays at rest", clip, animations);
        }
        return animation;
    }

    /** Forgets past diagnostics after a reload, so a fixed file reports again. */
    public static void reloaded() {
        REPORTED.clear();
    }

    // ---- sampling --------------------------------------------------------------------------------

    /** The x, y and z values of a keyframe stack at {@code tick}, or null when it has no keys. */
    @Nullable
    private static double[] sample(KeyframeStack<Keyframe<IValue>> stack, double tick) {
        // Null means the caller leaves that channel untouched. An axis with no keys reads 0.
        if (stack == null || (stack.xKeyframes().isEmpty() && stack.yKeyframes().isEmpty()
                && stack.zKeyframes().isEmpty())) {
            return null;
        }
        return new double[]{
                axis(stack.xKeyframes(), tick), axis(stack.yKeyframes(), tick), axis(stack.zKeyframes(), tick)
        };
    }

    /** One axis at {@code tick}: eased within the keyframe it falls in, the last key beyond the end. */
    private static double axis(List<Keyframe<IValue>> frames, double tick) {
        if (frames.isEmpty()) {
            return 0;
        }
        // Frames are consecutive spans, and remaining is the tick minus earlier spans. Example:
        // lengths 4 and 6 at tick 7 land in the second frame, 3 of 6 elapsed.
        double remaining = tick;
        for (var frame : frames) {
            // The last frame catches every tick past the end. Elapsed is capped at its length, so
            // the result is its end value.
            if (remaining <= frame.length() || frame == frames.get(frames.size() - 1)) {
                double from = frame.startValue().get();
                double to = frame.endValue().get();
                // A zero-length frame jumps straight to its end value instead of easing over no
                // time.
                if (frame.length() <= 0) {
                    return to;
                }
                double elapsed = Math.min(remaining, frame.length());
                var point = new AnimationPoint(frame, elapsed, frame.length(), from, to);
                return EasingType.lerpWithOverride(point, null);
            }
            remaining -= frame.length();
        }
        return frames.get(frames.size() - 1).endValue().get();
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private RigClip() {}
}
