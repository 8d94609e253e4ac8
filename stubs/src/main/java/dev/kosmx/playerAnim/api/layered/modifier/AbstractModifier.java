// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.Nullable;

/** One link of a ModifierLayer's chain: by default it passes everything to the next link (anim). */
public abstract class AbstractModifier implements IAnimation {
    @Nullable
    protected IAnimation anim;
    @Nullable
    protected ModifierLayer<?> host;

    public void setAnim(@Nullable IAnimation anim) {
        this.anim = anim;
    }


    public void setHost(@Nullable ModifierLayer<?> host) {
        this.host = host;
    }

    /** Ticks this modifier's own state (the layer ticks its animation itself). */
    @Override
    public void tick() {
    }

    /** Whether the layer may drop this modifier now. */
    public boolean canRemove() {
        return false;
    }

    @Override
    public boolean isActive() {
        return anim != null && anim.isActive();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return anim == null ? value0 : anim.get3DTransform(modelName, type, tickDelta, value0);
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (anim != null) anim.setupAnim(tickDelta);
    }
}
