package com.selradex.immersivejewelry.client.workstation;

/**
 * Where the next grinding pass goes: u keeps moving around the face while v sweeps back
 * and forth between its edges.
 */
public final class FinishingSweep {

    /**
     * NaN means not started. The next step derives the phase from the pitch it is given.
     */
    private double phase = Double.NaN;

    /** A point on the face, both components in [0,1]. */
    public record Point(float u, float v) {}

    /** The next step starts the sweep again from the latitude it is given. */
    public void reset() {
        phase = Double.NaN;
    }

    /**
     * The next position along the path, advancing in proportion to {@code seconds} so the
     * route is the same whatever the frame rate.
     */
    public Point step(float progress, float pitch, float seconds) {
        if (Double.isNaN(phase)) {
            // Inverts v = 0.5 - 0.5·cos(2π·phase), so the sweep starts with v equal to the pitch.
            // Example: pitch 0.5 gives acos(0)/2π = 0.25, so v = 0.5. The clamp keeps acos defined
            // for a pitch outside [0,1].
            phase = Math.acos(Math.max(-1f, Math.min(1f, 1f - 2f * pitch))) / (2 * Math.PI);
        }
        // v follows a slow cosine sweep across the face while u keeps moving around it.
        phase = (phase + 0.04 * seconds) % 1.0;
        // u does not accumulate here. It is the caller's progress moved on by 0.22 of the face per
        // second of this step.
        float u = (progress + 0.22f * seconds) % 1f;
        float v = (float) (0.5 - 0.5 * Math.cos(phase * 2 * Math.PI));
        return new Point(u, v);
    }
}
