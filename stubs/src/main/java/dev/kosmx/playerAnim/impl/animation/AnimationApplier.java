// Stand-in for dev.kosmx.playerAnim.impl.animation.AnimationApplier (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.model.geom.ModelPart;

/** Writes an animation's transforms into model parts. */
public class AnimationApplier {
    private final IAnimation animation;
    private float tickDelta;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    public boolean isActive() {
        return animation.isActive();
    }

    /** Sets the part's position and rotation to the animation's, starting from the part's current pose. */
    public void updatePart(String partName, ModelPart part) {
        if (!animation.isActive()) return;
        Vec3f pos = animation.get3DTransform(partName, TransformType.POSITION, tickDelta,
                new Vec3f(part.f_104200_, part.f_104201_, part.f_104202_));
        part.m_104227_(pos.getX(), pos.getY(), pos.getZ());
        Vec3f rot = animation.get3DTransform(partName, TransformType.ROTATION, tickDelta,
                new Vec3f(part.f_104203_, part.f_104204_, part.f_104205_));
        part.m_171327_(rot.getX(), rot.getY(), rot.getZ());
    }
}
