package com.selradex.immersivejewelry.client.workstation.scene;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Pure camera math, free of Minecraft state. The focus camera flies
 * between an overview and a close view on one progress value; everything
 * that shapes that movement lives here.
 */
public final class CameraMath {
    /**
     * Ease-in-out flight progress.
     * Implemented as a cubic Bézier ease (0.25, 0.1, 0.25, 1.0) solved
     * numerically — 24 bisection steps resolve the parameter to float noise.
     */
    public static float flight(float t) {
        // Inputs outside 0..1 are clamped, so flight(0) is 0 and flight(1) is 1. The x curve
        // (0.25, 0.25) is solved for the curve parameter, then the y curve (0.1, 1.0) is evaluated
        // at it.
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return bezier(solve(t, 0.25F, 0.25F), 0.1F, 1.0F);
    }

    /** Inverse of {@link #flight}. */
    public static float flightInverse(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        // The x and y control points swap roles, so flightInverse(flight(t)) gives t back to
        // within the bisection precision.
        return bezier(solve(value, 0.1F, 1.0F), 0.25F, 0.25F);
    }

    /**
     * One axis of a cubic Bézier whose end points are fixed at 0 and 1; p1 and p2 are the inner
     * control points.
     */
    private static float bezier(float s, float p1, float p2) {
        float inv = 1.0F - s;
        return 3.0F * inv * inv * s * p1 + 3.0F * inv * s * s * p2 + s * s * s;
    }

    /** x = bezier(s, p1, p2) solved for s by bisection. */
    private static float solve(float value, float p1, float p2) {
        // Bisection needs bezier to rise steadily over 0..1. That holds for inner control points
        // within 0..1, as every caller passes.
        float low = 0.0F;
        float high = 1.0F;

        // 24 halvings shrink the bracket to 2^-24, about 6e-8.
        for (int i = 0; i < 24; i++) {
            float mid = (low + high) / 2.0F;
            if (bezier(mid, p1, p2) < value) {
                low = mid;
            } else {
                high = mid;
            }
        }

        return (low + high) / 2.0F;
    }

    /**
     * The arc apex offset: raised perpendicular to the path, on the
     * world-up side. Zero for degenerate and near-vertical paths.
     */
    public static Vec3 bow(Vec3 path) {
        double length = path.m_82553_();
        // A zero-length path has no direction to bow away from.
        if (length < 0.0001) {
            return Vec3.f_82478_;
        }

        Vec3 along = path.m_82490_(1.0 / length);
        // This removes the along-path part of world up, leaving the up direction perpendicular to
        // the path. Its length is sqrt(1 - along.y²), which tends to zero as the path nears
        // vertical.
        Vec3 up = new Vec3(0.0, 1.0, 0.0).m_82546_(along.m_82490_(along.f_82480_));
        double size = up.m_82553_();
        if (size < 1.0E-3) {
            return Vec3.f_82478_;
        }

        // The height is 10% of the path length, at least 0.12. A 5-block path bows 0.5; a
        // 0.5-block path bows 0.12.
        return up.m_82490_(Math.max(0.12, length * 0.1) / size);
    }

    /** Fov for one flight phase: logarithmic interpolation between frustum heights. */
    public static double zoom(float t, double from, double to) {
        // The clamp to 1..179 degrees keeps tan finite and positive, which the pow and the
        // division below need.
        double a = Math.tan(Math.toRadians(Mth.m_14008_(from, 1.0, 179.0)) / 2.0);
        double b = Math.tan(Math.toRadians(Mth.m_14008_(to, 1.0, 179.0)) / 2.0);
        // This interpolates the half-height tangent geometrically. From 70 to 30 at t=0.5 it gives
        // about 46.8, not the linear 50.
        return 2.0 * Math.toDegrees(Math.atan(a * Math.pow(b / a, t)));
    }

    /**
     * Keeps a view's width framed on screen: keep>0 is the view's design
     * aspect, aspect the live viewport. When the viewport is narrower than
     * the design aspect the fov is widened to match, capped at 170 degrees.
     */
    public static double keepWidth(double fov, float keep, double aspect) {
        if (keep <= 0.0F || aspect >= keep || aspect <= 0.0) {
            return fov;
        }

        // This holds the horizontal half-extent tan(fov/2) * aspect at its design value. For fov
        // 70, keep 16/9 and aspect 1.0 it gives about 102 degrees.
        double wider = 2.0 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fov) / 2.0) * keep / aspect));
        return Math.min(wider, 170.0);
    }

    /** Yaw (degrees) from the camera's toward-target unit vector. */
    public static float yaw(Vec3 dir) {
        // Yaw 0 faces +Z, and yaw grows toward -X.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    /** Pitch (degrees) from the camera's toward-target unit vector. */
    public static float pitch(Vec3 dir) {
        // The sign is flipped so that looking up gives a negative pitch.
        return (float) -Math.toDegrees(Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)));
    }

    /**
     * Critically damped spring toward goal (SmoothDamp style). state holds
     * {value, velocity}; both snap to rest once close and slow enough.
     */
    public static float smoothDamp(float[] state, float goal, float smoothTime, float dt) {
        // Zero or negative smoothing time snaps at once and avoids dividing by zero.
        if (smoothTime <= 0.0F) {
            state[0] = goal;
            state[1] = 0.0F;
            return goal;
        }

        float omega = 2.0F / smoothTime;
        float x = omega * dt;
        // A cubic approximation of exp(-x), good for the small steps of one frame.
        float decay = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);

        float change = state[0] - goal;
        float temp = (state[1] + omega * change) * dt;
        state[1] = (state[1] - omega * temp) * decay;
        state[0] = goal + (change + temp) * decay;

        if (Math.abs(goal - state[0]) < 0.002F && Math.abs(state[1]) < 0.02F) {
            state[0] = goal;
            state[1] = 0.0F;
        }

        return state[0];
    }

    private CameraMath() {
    }
}
