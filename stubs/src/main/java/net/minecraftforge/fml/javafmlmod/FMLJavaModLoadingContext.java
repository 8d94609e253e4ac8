// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (Forge 1.20.1): plain working replacement.
// The host creates the mod bus and sets it here before constructing the @Mod class.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private static IEventBus modBus;

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    /** Host hook: the mod bus handed to the mod being constructed. */
    public static void setModEventBus(IEventBus bus) {
        modBus = bus;
    }

    public synchronized IEventBus getModEventBus() {
        // When no bus is set, a new one is made and kept; Forge returns the active container's
        // bus.
        if (modBus == null) modBus = BusBuilder.builder().build();
        return modBus;
    }
}
