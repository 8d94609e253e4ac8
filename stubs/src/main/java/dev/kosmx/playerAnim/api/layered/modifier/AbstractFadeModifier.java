// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.Nullable;

/**
 * Cross-fades over length ticks from the animation that was playing (beginAnimation, or the part's own pose
 * when none) to the next link; it can be removed once the fade is over.
 */
public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected int time;
    @Nullable
    protected IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** Weight of the new animation at progress 0..1 (0 all old, 1 all new). */
    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    public void setBeginAnimation(@Nullable IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    protected float progress(float t) {
        return length <= 0 ? 1 : Math.max(0, Math.min(1, t / length));
    }

    @Override
    public void tick() {
        time++;
        if (beginAnimation != null) beginAnimation.tick();
    }

    @Override
    public boolean canRemove() {
        return time >= length;
    }

    @Override
    public boolean isActive() {
        return super.isActive() || (time < length && beginAnimation != null && beginAnimation.isActive());
    }

    @Override
    public void setupAnim(float tickDelta) {
        super.setupAnim(tickDelta);
        if (beginAnimation != null) beginAnimation.setupAnim(tickDelta);
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        float progress = progress(time + tickDelta);
        Vec3f end = anim != null && anim.isActive() ? anim.get3DTransform(modelName, type, tickDelta, value0) : value0;
        if (progress >= 1) return end;
        Vec3f begin = beginAnimation != null && beginAnimation.isActive()
                ? beginAnimation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        return begin.lerp(end, getAlpha(modelName, type, progress));
    }

    /** The alpha of a fade at progress 0..1. */
    @FunctionalInterface
    public interface FadeFunction {
        float apply(String modelName, TransformType type, float progress);
    }

    public static AbstractFadeModifier functionalFadeIn(int length, FadeFunction function) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) {
                return function.apply(modelName, type, progress);
            }
        };
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return functionalFadeIn(length, (modelName, type, progress) -> ease.invoke(progress));
    }
}
