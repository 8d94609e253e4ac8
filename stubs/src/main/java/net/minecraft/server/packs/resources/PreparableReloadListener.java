// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    /** reload */
    CompletableFuture<Void> m_5540_(PreparableBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                    ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor);

    /** getName */
    default String m_7812_() { return getClass().getSimpleName(); }

    /** Stand-in helper for the host: runs one listener to completion on the calling thread. */
    static void runNow(PreparableReloadListener listener, ResourceManager manager) {
        listener.m_5540_(CompletableFuture::completedFuture, manager, InactiveProfiler.f_18554_, InactiveProfiler.f_18554_, Runnable::run, Runnable::run).join();
    }

    interface PreparableBarrier {
        /** wait */
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
