// Stand-in for net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber (Forge 1.20.1): plain working replacement.
// Registers @Mod.EventBusSubscriber classes on their bus. Forge finds them by scanning the mod
// file; here the host hands over the classes it found.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Registers each class annotated with {@link Mod.EventBusSubscriber} whose modid is {@code modId}
     * (or empty) and whose sides include this process's dist: on {@code modBus} for Bus.MOD, on
     * MinecraftForge.EVENT_BUS otherwise. Returns how many classes were registered.
     */
    public static int inject(IEventBus modBus, Iterable<Class<?>> classes, String modId) {
        // Forge's inject takes the mod container, scan data and class loader and returns nothing;
        // the count is extra here.
        int n = 0;
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            boolean onSide = false;
            for (var d : sub.value()) onSide |= d == FMLEnvironment.dist;
            if (!onSide) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            n++;
        }
        return n;
    }
}
