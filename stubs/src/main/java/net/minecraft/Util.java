// Stand-in for net.minecraft.Util (Minecraft 1.20.1): plain working replacement.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    private Util() {}
    public static final UUID f_137441_ = new UUID(0L, 0L);
    /** Overridable clock for the host (nanoseconds). */
    public static volatile java.util.function.LongSupplier timeSource = System::nanoTime;

    /** getMillis: monotonic milliseconds */
    public static long m_137550_() { return timeSource.getAsLong() / 1_000_000L; }
    public static long getMillis() { return m_137550_(); }
    /** getNanos */
    public static long m_137569_() { return timeSource.getAsLong(); }
}
