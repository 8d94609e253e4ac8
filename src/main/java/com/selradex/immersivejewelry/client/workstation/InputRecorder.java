package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * Records the hands as fixed-length steps rather than as positions, sends them to the
 * server in batches, and keeps a history of recent steps so they can be replayed.
 *
 * <p>Steps are counted from the client's own clock rather than per frame, so the same
 * movement yields the same steps at any frame rate.
 */
final class InputRecorder {

    /** The length of one step of work. */
    static final int STEP_NANOS = 20_000_000;

    /** Samples held back before a batch is sent, unless forced or {@link #BATCH_NANOS} has passed. */
    private static final int BATCH = 5;
    /**
     * 100 ms, the longest a partial batch waits. At 20 ms per step that is five steps, the same as
     * BATCH.
     */
    private static final long BATCH_NANOS = 100_000_000L;
    /** After this long without anything moving, there is nothing left to run. */
    private static final long IDLE_NANOS = 300_000_000L;
    /** Steps kept for replay. */
    private static final int HISTORY = 512;
    /** At most this many steps are run in one pump. */
    private static final int MAX_STEPS_PER_FRAME = 12;

    /**
     * Ring buffer indexed by step number mod 512, holding about 10.24 seconds of steps.
     */
    private final WorkSample[] history = new WorkSample[HISTORY];
    private final List<WorkSample> pending = new ArrayList<>();
    /**
     * Step number of the first pending sample. It is sent with each packet so the receiver can
     * place the samples.
     */
    private int pendingFirst;
    private int nextStep;
    private int seq;

    /**
     * -1 means stopped. The next live pump starts counting from its own time.
     */
    private long clock = -1;
    private long lastSend;
    private long lastActive;
    private WorkSample previous = WorkSample.NEUTRAL;

    int nextStep() {
        return nextStep;
    }

    /**
     * Walks the time since the last pump in steps, interpolating from the previous sample
     * to {@code current}, and hands each step to {@code apply}.
     *
     * @param active whether the hands are being worked this frame
     * @param now    the current time in nanoseconds
     */
    void pump(WorkSample current, boolean active, long now, Consumer<WorkSample> apply) {
        boolean changed = !current.equals(previous);
        if (active || changed) lastActive = now;

        boolean live = now - lastActive < IDLE_NANOS;
        if (!live) {
            // Start again from now rather than from where it left off, so that a pause
            // is not repaid in a rush of steps that were never made.
            clock = -1;
            previous = current;
            return;
        }
        if (clock < 0) clock = now;

        // Example: 50 ms since clock gives 2 steps, and the 10 ms left over carries into the next
        // pump. No pump runs more than 12 steps.
        int steps = (int) Math.min(MAX_STEPS_PER_FRAME, (now - clock) / STEP_NANOS);
        if (steps <= 0) return;
        clock += steps * (long) STEP_NANOS;
        // If still more than twelve steps behind, drop the backlog rather than catching up.
        if (now - clock > STEP_NANOS * 12L) clock = now;
        for (int i = 1; i <= steps; i++) {
            // The fraction runs from 1/steps up to 1.
            WorkSample s = WorkSample.between(previous, current, i / (float) steps);
            // Records where a fresh batch begins in step numbering.
            if (pending.isEmpty()) pendingFirst = nextStep;
            pending.add(s);
            history[Math.floorMod(nextStep, HISTORY)] = s;
            nextStep++;
            apply.accept(s);
        }
        previous = current;
    }

    void flush(BlockPos pos, int token, long workId, long now, boolean force) {
        if (pending.isEmpty() || token == 0) {
            // With no token there is nobody to take the samples, so they are dropped.
            if (token == 0) pending.clear();
            return;
        }
        // Sends only when forced, when 5 samples are waiting, or when 100 ms have passed since the
        // last send.
        if (!force && pending.size() < BATCH && now - lastSend < BATCH_NANOS) return;

        // A backlog is sent in as many packets of at most ten samples as it takes.
        while (!pending.isEmpty()) {
            // Example: 23 pending are sent as 10, 10 and 3. pendingFirst advances by each packet's
            // size.
            int n = Math.min(WorkInputPacket.MAX_SAMPLES, pending.size());
            List<WorkSample> batch = new ArrayList<>(pending.subList(0, n));
            // seq rises by one per packet and is not cleared by reset(), so packet numbers keep
            // rising across resets.
            ModNetwork.CHANNEL.sendToServer(new WorkInputPacket(pos, token, workId, ++seq, pendingFirst, batch));
            pending.subList(0, n).clear();
            pendingFirst += n;
        }
        lastSend = now;
    }

    /**
     * Replays the recorded steps from {@code fromIndex} onwards that are still in the
     * history.
     */
    void replay(int fromIndex, Consumer<WorkSample> apply) {
        // Only the last 512 steps survive. Example: with nextStep at 600, replay starts no earlier
        // than step 88.
        int start = Math.max(fromIndex, nextStep - HISTORY);
        for (int i = start; i < nextStep; i++) {
            WorkSample s = history[Math.floorMod(i, HISTORY)];
            // Slots are null after a reset until they are written again.
            if (s != null) apply.accept(s);
        }
    }

    void reset() {
        pending.clear();
        Arrays.fill(history, null);
        nextStep = 0;
        clock = -1;
        previous = WorkSample.NEUTRAL;
        lastActive = 0;
    }
}
