// Stand-in for net.minecraftforge.registries.ForgeRegistry (Forge 1.20.1): plain working replacement.
// A view over a vanilla MappedRegistry (BuiltInRegistries), so entries registered through either
// are visible through both; aliases are stored in the MappedRegistry too.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final MappedRegistry<V> registry;
    @Nullable
    private final ResourceLocation defaultKey;
    @Nullable
    private final Supplier<V> defaultValue;

    public ForgeRegistry(ResourceKey<Registry<V>> key, MappedRegistry<V> registry, @Nullable ResourceLocation defaultKey, @Nullable Supplier<V> defaultValue) {
        this.key = key;
        this.registry = registry;
        this.defaultKey = defaultKey;
        this.defaultValue = defaultValue;
    }

    public ForgeRegistry(ResourceKey<Registry<V>> key, MappedRegistry<V> registry) {
        this(key, registry, null, null);
    }

    /** The vanilla registry this view stands on. */
    public MappedRegistry<V> getVanillaRegistry() {
        return registry;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(String name, V value) {
        // A name without a namespace gets the minecraft one here, while Forge's register(String)
        // prefixes it with the active mod's id.
        register(new ResourceLocation(name), value);
    }

    @Override
    public void register(ResourceLocation name, V value) {
        registry.register(name, value);
    }

    /** Makes {@code from} resolve to whatever {@code to} names. */
    public void addAlias(ResourceLocation from, ResourceLocation to) {
        registry.addAlias(from, to);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return registry.m_7804_(name);
    }

    @Override
    public boolean containsValue(V value) {
        return registry.m_7981_(value) != null;
    }

    @Override
    public boolean isEmpty() {
        return registry.m_13562_() == 0;
    }

    @Override
    public @Nullable V getValue(ResourceLocation name) {
        V v = registry.m_7745_(name);
        return v != null || defaultValue == null ? v : defaultValue.get();
    }

    @Override
    public @Nullable ResourceLocation getKey(V value) {
        ResourceLocation k = registry.m_7981_(value);
        return k != null ? k : defaultKey;
    }

    @Override
    public @Nullable ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        return registry.m_7854_(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return registry.m_6566_();
    }

    @Override
    public Collection<V> getValues() {
        return registry.values();
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        return registry.m_6579_();
    }

    @Override
    public Iterator<V> iterator() {
        return registry.values().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + getRegistryName() + "]";
    }
}
