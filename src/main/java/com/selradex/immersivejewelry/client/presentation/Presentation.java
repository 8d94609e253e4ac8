/*
 * Hooks client presentation into the mod and Forge buses; init must run with the mod bus before
 * those events fire. Client setup queues pose and Curios renderer registration on the main thread.
 * Adding layers attaches the worn jewelry layer to player renderers. A reload listener reloads
 * rigs and, if available, body clips. The logout handler resets poses, forgets rigs and clears
 * worn appearance. Everything that touches JewelerPoses is guarded by the playeranimator check.
 */
package com.selradex.immersivejewelry.client.presentation;

import com.selradex.immersivejewelry.client.presentation.anim.JewelerPoses;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.client.presentation.worn.CuriosWornRenderers;
import com.selradex.immersivejewelry.client.presentation.worn.WornAppearance;
import com.selradex.immersivejewelry.client.presentation.worn.WornJewelryLayer;

import java.util.concurrent.Executor;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Wires the presentation layer into the mod and Forge event buses. Main-thread setup work is
 * enqueued via enqueueWork.
 */
public final class Presentation {
    public static void init(IEventBus modBus) {
        modBus.addListener(Presentation::onClientSetup);
        modBus.addListener(Presentation::onReloadListeners);
        modBus.addListener(Presentation::onAddLayers);
        // The tick handler is attached only when playeranimator is loaded, so without it no pose
        // work runs each tick.
        if (OptionalLibraries.bodyPoses()) {
            MinecraftForge.EVENT_BUS.addListener(JewelerPoses::onClientTick);
        }
        MinecraftForge.EVENT_BUS.addListener(Presentation::onLogout);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        if (OptionalLibraries.bodyPoses()) {
            event.enqueueWork(JewelerPoses::register);
        }
        if (ModList.get().isLoaded("curios")) {
            // Curios worn renderers are registered on the main thread.
            event.enqueueWork(CuriosWornRenderers::register);
        }
    }

    /** Adds the worn jewelry layer to every player skin renderer. */
    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin type's renderer is checked, and only PlayerRenderer instances get a
        // WornJewelryLayer; any other renderer is skipped.
        for (String type : event.getSkins()) {
            var renderer = event.getSkin(type);
            if (renderer instanceof PlayerRenderer player) {
                player.m_115326_(new WornJewelryLayer(player));
            }
        }
    }

    private static void onReloadListeners(RegisterClientReloadListenersEvent event) {
        // Rigs and body clips are refreshed on the apply executor once the reload barrier is passed.
        event.registerReloadListener(new PreparableReloadListener() {
            @Override
            public java.util.concurrent.CompletableFuture<Void> m_5540_(PreparableBarrier barrier,
                    ResourceManager resourceManager,
                    ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler,
                    Executor prepareExecutor, Executor applyExecutor) {
                // There is nothing to prepare, so null passes through the barrier. The reload work
                // then runs on applyExecutor once every listener has reached it.
                return barrier.m_6769_(null).thenRunAsync(() -> {
                    JewelryRigs.reload();
                    if (OptionalLibraries.bodyPoses()) {
                        JewelerPoses.reload();
                    }
                }, applyExecutor);
            }
        });
    }

    /**
     * Runs on leaving a server. It stops any playing poses and drops their tracks, then clears
     * cached rigs and worn appearance, so that nothing carries over into the next session.
     */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        if (OptionalLibraries.bodyPoses()) {
            JewelerPoses.reset();
        }
        JewelryRigs.forget();
        WornAppearance.clear();
    }

    private Presentation() {
    }
}
