// Stand-in for net.createmod.ponder.foundation.instruction.PonderInstruction (Ponder): plain working replacement.
package net.createmod.ponder.foundation.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

/**
 * One step of a scene's script. The scene ticks its pending instructions in order each tick, dropping the
 * complete ones, and goes no further than the first blocking one.
 */
public abstract class PonderInstruction {
    public boolean isBlocking() {
        return false;
    }

    /** Called for every instruction when the scene starts (again). */
    public void reset(PonderScene scene) {
    }

    public abstract boolean isComplete();

    public abstract void tick(PonderScene scene);

    /** A non-blocking instruction that runs the callback once. */
    public static PonderInstruction simple(Consumer<PonderScene> callback) {
        return new PonderInstruction() {
            private boolean done;

            @Override
            public void reset(PonderScene scene) {
                done = false;
            }

            @Override
            public boolean isComplete() {
                return done;
            }

            @Override
            public void tick(PonderScene scene) {
                callback.accept(scene);
                done = true;
            }
        };
    }
}
