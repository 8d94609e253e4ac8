// Stand-in for net.minecraft.server.packs.resources.ResourceManagerReloadListener (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> m_5540_(PreparableBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                            ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
        // Same barrier-then-apply chain as the game, but without the game's profiler start, push,
        // pop and end around the reload call.
        return barrier.m_6769_(net.minecraft.util.Unit.INSTANCE).thenRunAsync(() -> m_6213_(manager), applyExecutor);
    }

    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);
}
