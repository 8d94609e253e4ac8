// Stand-in for dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Plays a KeyframeAnimation from a start tick: each tick advances one; a looping clip goes back to its return
 * tick after its end tick, a one-shot stops after its stop tick.
 */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean running = true;
    private float tickDelta;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;

    public KeyframeAnimationPlayer(KeyframeAnimation data, int t) {
        this.data = data;
        this.currentTick = t;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this(data, 0);
    }

    public KeyframeAnimation getData() {
        return data;
    }

    public int getTick() {
        return currentTick;
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) {
        this.firstPersonMode = mode;
        return this;
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        return firstPersonMode;
    }

    @Override
    public void tick() {
        if (!running) return;
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) {
            currentTick = data.returnToTick;
        } else if (!data.isInfinite && currentTick > data.stopTick) {
            running = false;
        }
    }

    @Override
    public boolean isActive() {
        return running && (data.isInfinite || currentTick <= data.stopTick);
    }

    public void stop() {
        running = false;
    }

    @Override
    public void setupAnim(float tickDelta) {
        this.tickDelta = tickDelta;
    }


    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        KeyframeAnimation.StateCollection part = data.getPart(modelName);
        if (part == null) return value0;
        float t = currentTick + tickDelta;
        int b = data.beginTick;
        return switch (type) {
            case POSITION -> new Vec3f(part.x.sample(t, value0.getX(), b), part.y.sample(t, value0.getY(), b),
                    part.z.sample(t, value0.getZ(), b));
            case ROTATION -> new Vec3f(part.pitch.sample(t, value0.getX(), b), part.yaw.sample(t, value0.getY(), b),
                    part.roll.sample(t, value0.getZ(), b));
            case BEND -> new Vec3f(part.bend.sample(t, value0.getX(), b), part.bendDirection.sample(t, value0.getY(), b),
                    value0.getZ());
            case SCALE -> value0;
        };
    }
}
