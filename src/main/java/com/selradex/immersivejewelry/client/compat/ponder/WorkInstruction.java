package com.selradex.immersivejewelry.client.compat.ponder;

import java.util.function.Supplier;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

/**
 * A timed, blocking Ponder instruction: on its first tick it builds a
 * {@link Step} from the factory, then runs it once per tick with a running
 * tick count.
 */
final class WorkInstruction extends TickingInstruction {
    /** One tick of work; {@code index} counts ticks since the first. */
    @FunctionalInterface
    interface Step {
        void tick(PonderScene scene, int index);
    }

    private final Supplier<Step> factory;
    private Step step;
    private int done;

    WorkInstruction(int ticks, Supplier<Step> factory) {
        // The true flag makes the instruction blocking: the scene waits the full tick count before
        // moving on.
        super(true, ticks);
        this.factory = factory;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        // The step is dropped on reset, so a replayed scene builds a fresh one from the factory.
        step = null;
        done = 0;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        step = factory.get();
        done = 0;
    }

    @Override
    public void tick(PonderScene scene) {
        // super.tick runs first because it is what calls firstTick. The step therefore exists by
        // its first run, which gets index 0.
        super.tick(scene);
        if (step != null) {
            step.tick(scene, done++);
        }
    }
}
