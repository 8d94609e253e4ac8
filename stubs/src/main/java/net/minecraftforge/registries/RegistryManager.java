// Stand-in for net.minecraftforge.registries.RegistryManager (Forge 1.20.1): plain working replacement.
// Finds the Forge registry view and the vanilla registry for a registry key.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class RegistryManager {
    /**
     * Only ACTIVE exists here, and every instance reads the same static map, while Forge keeps
     * separate ACTIVE, VANILLA and FROZEN managers, each with its own registries.
     */
    public static final RegistryManager ACTIVE = new RegistryManager();
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> FORGE = new LinkedHashMap<>();

    static <V> ForgeRegistry<V> add(ForgeRegistry<V> registry) {
        FORGE.put(registry.getRegistryKey(), registry);
        return registry;
    }

    private static void init() {
        ForgeRegistries.ITEMS.getRegistryKey();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        init();
        return (ForgeRegistry<V>) FORGE.get(key);
    }

    /** The vanilla (or Forge-made) MappedRegistry under this key, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <V> MappedRegistry<V> getVanillaRegistry(ResourceKey<? extends Registry<V>> key) {
        ForgeRegistry<V> forge = getRegistry(key);
        if (forge != null) return forge.getVanillaRegistry();
        for (MappedRegistry<?> r : BuiltInRegistries.all()) {
            if (r.m_123023_().equals(key)) return (MappedRegistry<V>) r;
        }
        return null;
    }

    /** Every registry key, in the order Forge fires RegisterEvent: blocks, items, sounds, then the rest. */
    public List<ResourceKey<? extends Registry<?>>> getRegistryKeys() {
        init();
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        keys.add(ForgeRegistries.Keys.BLOCKS);
        keys.add(ForgeRegistries.Keys.ITEMS);
        keys.add(ForgeRegistries.Keys.SOUND_EVENTS);
        for (MappedRegistry<?> r : BuiltInRegistries.all()) {
            if (!keys.contains(r.m_123023_())) keys.add(r.m_123023_());
        }
        for (ResourceKey<?> k : FORGE.keySet()) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<?>> rk = (ResourceKey<? extends Registry<?>>) k;
            if (!keys.contains(rk)) keys.add(rk);
        }
        return keys;
    }
}
