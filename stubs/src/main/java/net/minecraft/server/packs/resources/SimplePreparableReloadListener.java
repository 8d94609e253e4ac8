// Stand-in for net.minecraft.server.packs.resources.SimplePreparableReloadListener (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> m_5540_(PreparableBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                                 ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> m_5944_(manager, prepareProfiler), prepareExecutor)
                .thenCompose(barrier::m_6769_)
                .thenAcceptAsync(prepared -> m_5787_(prepared, manager, applyProfiler), applyExecutor);
    }

    /** prepare (off-thread in the game) */
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);
    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /** Stand-in helper for the host: prepare and apply on the calling thread. */
    public void reloadNow(ResourceManager manager) { PreparableReloadListener.runNow(this, manager); }
}
