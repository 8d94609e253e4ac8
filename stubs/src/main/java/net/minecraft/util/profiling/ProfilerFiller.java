// Stand-in for net.minecraft.util.profiling.ProfilerFiller (Minecraft 1.20.1): plain replacement (profiling does nothing).
package net.minecraft.util.profiling;

import java.util.function.Supplier;

/**
 * All methods are empty defaults here; Minecraft's are mostly abstract.
 */
public interface ProfilerFiller {
    /** startTick */ default void m_7242_() {}
    /** endTick */ default void m_7241_() {}
    /** push */ default void m_6180_(String name) {}
    default void m_6521_(Supplier<String> name) {}
    /** pop */ default void m_7238_() {}
    /** popPush */ default void m_6182_(String name) {}
    default void m_6523_(Supplier<String> name) {}
    /** incrementCounter */ default void m_6174_(String name) {}
}
