// Stand-in for software.bernie.geckolib.core.animation.EasingType (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.core.animation;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.keyframe.AnimationPoint;
import software.bernie.geckolib.core.keyframe.Keyframe;

/**
 * An easing curve: maps the elapsed fraction 0..1 of a keyframe to the fraction of the way from its start
 * to its end value. Curves are found by name ("linear", "step", "easeInSine", "easeOutQuad",
 * "easeInOutBounce", ...).
 */
@FunctionalInterface
public interface EasingType {
    Map<String, EasingType> EASING_TYPES = new ConcurrentHashMap<>();

    EasingType LINEAR = register("linear", (t, arg) -> t);
    EasingType STEP = register("step", (t, arg) -> {
        double steps = arg == null ? 2 : Math.max(1, arg);
        return t >= 1 ? 1 : Math.floor(t * steps) / steps;
    });
    EasingType EASE_IN_SINE = Curves.family("sine", t -> 1 - Math.cos(t * Math.PI / 2));
    EasingType EASE_IN_QUAD = Curves.family("quad", t -> t * t);
    EasingType EASE_IN_CUBIC = Curves.family("cubic", t -> t * t * t);
    EasingType EASE_IN_QUART = Curves.family("quart", t -> t * t * t * t);
    EasingType EASE_IN_QUINT = Curves.family("quint", t -> t * t * t * t * t);
    EasingType EASE_IN_EXPO = Curves.family("expo", t -> t <= 0 ? 0 : Math.pow(2, 10 * t - 10));
    EasingType EASE_IN_CIRC = Curves.family("circ", t -> 1 - Math.sqrt(1 - t * t));
    /**
     * The easing argument is ignored by the back and elastic curves here, unlike GeckoLib, where
     * it sets the back overshoot and the elastic bounciness.
     */
    EasingType EASE_IN_BACK = Curves.family("back", t -> 2.70158 * t * t * t - 1.70158 * t * t);
    EasingType EASE_IN_ELASTIC = Curves.family("elastic", t -> t <= 0 || t >= 1 ? t
            : -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * (2 * Math.PI / 3)));
    EasingType EASE_IN_BOUNCE = Curves.family("bounce", t -> 1 - Curves.bounceOut(1 - t));

    /** The eased fraction for the elapsed fraction t (0..1); arg is the keyframe's first easing argument, if any. */
    double ease(double t, @Nullable Double arg);

    /** The value at the point: start to end, eased by lerpValue (the elapsed fraction). */
    default double apply(AnimationPoint point, @Nullable Double easingValue, double lerpValue) {
        if (point.transitionLength() <= 0 || point.currentTick() >= point.transitionLength()) {
            return point.animationEndValue();
        }
        double f = ease(Math.max(0, Math.min(1, lerpValue)), easingValue);
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * f;
    }

    /** Samples the point with the override curve, or the keyframe's own curve (linear when it has none). */
    static double lerpWithOverride(AnimationPoint point, @Nullable EasingType override) {
        EasingType easing = override;
        Double arg = null;
        Keyframe<?> frame = point.keyFrame();
        if (easing == null) {
            easing = frame == null || frame.easingType() == null ? LINEAR : frame.easingType();
        }
        if (frame != null && frame.easingArgs() != null && !frame.easingArgs().isEmpty()) {
            arg = frame.easingArgs().get(0).get();
        }
        double fraction = point.transitionLength() <= 0 ? 1 : point.currentTick() / point.transitionLength();
        return easing.apply(point, arg, fraction);
    }

    static EasingType register(String name, EasingType type) {
        EASING_TYPES.put(name.toLowerCase(Locale.ROOT), type);
        return type;
    }

    /** The curve of that name (any case), or linear when unknown. */
    static EasingType fromString(@Nullable String name) {
        return name == null ? LINEAR : EASING_TYPES.getOrDefault(name.toLowerCase(Locale.ROOT), LINEAR);
    }

    /** Builds the in, out and in-out variants of a curve from its "in" shape. */
    final class Curves {
        static EasingType family(String name, java.util.function.DoubleUnaryOperator in) {
            String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            register("easeOut" + n, (t, arg) -> 1 - in.applyAsDouble(1 - t));
            register("easeInOut" + n, (t, arg) -> t < 0.5 ? in.applyAsDouble(2 * t) / 2
                    : 1 - in.applyAsDouble(2 - 2 * t) / 2);
            return register("easeIn" + n, (t, arg) -> in.applyAsDouble(t));
        }

        static double bounceOut(double t) {
            double n = 7.5625, d = 2.75;
            if (t < 1 / d) return n * t * t;
            if (t < 2 / d) return n * (t -= 1.5 / d) * t + 0.75;
            if (t < 2.5 / d) return n * (t -= 2.25 / d) * t + 0.9375;
            return n * (t -= 2.625 / d) * t + 0.984375;
        }

        private Curves() {
        }
    }
}
