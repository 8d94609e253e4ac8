// Stand-in for net.minecraftforge.fml.util.thread.EffectiveSide (Forge 1.20.1): plain working replacement.
// Forge answers from the thread name (the server thread is SERVER, the rest CLIENT). Here client and
// server usually share one thread, so the side is a per-thread setting: the network delivery and
// the host set CLIENT while running client-side code (set/runOn). Unset, a thread named
// "Render thread" is CLIENT, and every other thread (the host's main loop, commands, server ticks)
// is SERVER.
package net.minecraftforge.fml.util.thread;

import java.util.function.Supplier;

import net.minecraftforge.fml.LogicalSide;

public class EffectiveSide {
    private static final ThreadLocal<LogicalSide> SIDE = new ThreadLocal<>();

    public static LogicalSide get() {
        LogicalSide side = SIDE.get();
        if (side != null) return side;
        return "Render thread".equals(Thread.currentThread().getName()) ? LogicalSide.CLIENT : LogicalSide.SERVER;
    }

    /** Sets the current thread's side (null returns to the default); gives the previous setting. */
    public static LogicalSide set(LogicalSide side) {
        LogicalSide old = SIDE.get();
        if (side == null) SIDE.remove(); else SIDE.set(side);
        return old;
    }

    /** Runs {@code body} with the current thread on {@code side}, then restores the previous side. */
    public static void runOn(LogicalSide side, Runnable body) {
        callOn(side, () -> {
            body.run();
            return null;
        });
    }

    public static <T> T callOn(LogicalSide side, Supplier<T> body) {
        LogicalSide old = set(side);
        try {
            return body.get();
        } finally {
            set(old);
        }
    }
}
