package com.selradex.immersivejewelry.client.workstation.render;

/**
 * Client-side presentation state for a carving in progress.
 *
 * <p>The visual depths are eased toward the confirmed values so updates never visibly jump.
 */
public final class GemProgress {

    public record Snapshot(long workId, float[] ratios, float progress,
                           float indexAngle, int chips) {}

    private long workId;
    private float[] ratios = new float[0];
    private float[] targets = new float[0];
    private float progress;
    private float targetProgress;
    private float angle;
    private int chips;

    public void clear() {
        // Empty arrays make snapshot return null and force the next update to snap.
        ratios = targets = new float[0];
        workId = 0L;
    }

    public Snapshot snapshot() {
        return ratios.length == 0 ? null
                : new Snapshot(workId, ratios.clone(), progress, angle, chips);
    }

    public void update(long id, float[] confirmed, float overall, int region, int damage, float seconds) {
        float targetAngle = (float) (Math.PI * 2 * region / confirmed.length);
        // A new id or a changed region count has no earlier state to ease from.
        if (id != workId || confirmed.length != ratios.length) {
            // New work: snap to the confirmed state.
            workId = id;
            ratios = confirmed.clone();
            targets = confirmed.clone();
            targetProgress = overall;
            progress = overall;
            angle = targetAngle;
            chips = damage;
            return;
        }
        for (int i = 0; i < ratios.length; i++) {
            // Targets only ratchet upward, so a lower confirmed value never shrinks the stone.
            targets[i] = Math.max(targets[i], confirmed[i]);
        }
        targetProgress = Math.max(targetProgress, overall);
        // Chip bits accumulate and are only reset by a snap.
        chips |= damage;
        advance(seconds);
        // Ease along the shortest arc toward the target angle.
        float delta = (float) Math.atan2(Math.sin(targetAngle - angle), Math.cos(targetAngle - angle));
        angle += delta * ease(seconds, 12f);
    }

    public void finish(float seconds) {
        // Raises every region to at least 1 and leaves larger ratios as they are.
        for (int i = 0; i < targets.length; i++) targets[i] = Math.max(targets[i], 1f);
        targetProgress = 1f;
        advance(seconds);
    }

    private void advance(float seconds) {
        float amount = ease(seconds, 16f);
        for (int i = 0; i < ratios.length; i++) ratios[i] += (targets[i] - ratios[i]) * amount;
        progress += (targetProgress - progress) * amount;
    }

    /** Exponential smoothing with the frame time clamped to 0..0.1 s, so it follows time, not FPS. */
    private static float ease(float seconds, float rate) {
        // At 1/60 s and rate 16, this gives 1 − e^(−0.267) ≈ 0.234 of the remaining gap per frame.
        return (float) (1.0 - Math.exp(-Math.max(0f, Math.min(0.1f, seconds)) * rate));
    }
}
