// Stand-in for net.minecraft.client.Camera (Minecraft 1.20.1): plain settable position and rotation.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private final Vector3f left = new Vector3f(1f, 0f, 0f);
    public boolean f_90560_;

    /** setPosition. */
    public void m_90581_(Vec3 position) {
        this.position = position;
    }

    /** setRotation(yRot, xRot). */
    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180f), xRot * ((float) Math.PI / 180f), 0f);
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
        left.set(1f, 0f, 0f).rotate(rotation);
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot (pitch). */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot (yaw). */
    public float m_90590_() {
        return yRot;
    }

    /** rotation. */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** getLookVector. */
    public Vector3f m_253058_() {
        return forwards;
    }

    /** getUpVector. */
    public Vector3f m_253028_() {
        return up;
    }

    /** getLeftVector. */
    public Vector3f m_252775_() {
        return left;
    }

}
