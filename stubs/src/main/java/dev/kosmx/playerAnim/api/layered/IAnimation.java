// Stand-in for dev.kosmx.playerAnim.api.layered.IAnimation (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** A player animation: ticked once per game tick, asked for part transforms each frame. */
public interface IAnimation {
    default void tick() {
    }

    boolean isActive();

    /** The transform of the named part, given its value without this animation (value0). */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);

    void setupAnim(float tickDelta);

    default FirstPersonMode getFirstPersonMode(float tickDelta) {
        return FirstPersonMode.NONE;
    }
}
