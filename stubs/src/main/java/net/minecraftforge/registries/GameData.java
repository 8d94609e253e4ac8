// Stand-in for net.minecraftforge.registries.GameData (Forge 1.20.1): the registry-event part.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;

public final class GameData {
    private GameData() {
    }

    /** Host hook: posts one RegisterEvent per registry on the mod bus (blocks, items, sounds, then the rest). */
    public static void postRegisterEvents(IEventBus modBus) {
        // A throwing handler ends the loop here; Forge gathers every registry's failures and
        // throws them together at the end.
        for (ResourceKey<? extends Registry<?>> key : RegistryManager.ACTIVE.getRegistryKeys()) {
            postRegisterEvent(modBus, key);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void postRegisterEvent(IEventBus modBus, ResourceKey<? extends Registry<?>> key) {
        ResourceKey raw = key;
        MappedRegistry<?> vanilla = RegistryManager.ACTIVE.getVanillaRegistry(raw);
        if (vanilla == null) throw new IllegalArgumentException("No registry " + key);
        modBus.post(new RegisterEvent(key, RegistryManager.ACTIVE.getRegistry(raw), vanilla));
    }
}
