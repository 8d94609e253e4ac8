// Stand-in for net.minecraftforge.registries.RegistryObject (Forge 1.20.1): plain working replacement.
// Filled by its DeferredRegister when the matching RegisterEvent runs; get() throws before then.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private final ResourceKey<? extends Registry<?>> registryKey;
    @Nullable
    private T value;

    @SuppressWarnings({"unchecked", "rawtypes"})
    RegistryObject(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation name) {
        this.registryKey = registryKey;
        this.name = name;
        this.key = ResourceKey.m_135785_((ResourceKey) registryKey, name);
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        RegistryObject<U> ro = new RegistryObject<>(registryKey, name);
        // The value is read here and again only when updateReference runs; Forge's RegistryObject
        // also refreshes itself after each registry event through its object holder handling.
        ro.updateReference();
        return ro;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return create(name, registry.getRegistryKey(), name.m_135827_());
    }

    /** Looks the value up in its registry (called after the RegisterEvent). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void updateReference() {
        MappedRegistry<T> registry = RegistryManager.ACTIVE.getVanillaRegistry((ResourceKey) registryKey);
        if (registry != null && registry.m_7804_(name)) {
            this.value = registry.m_7745_(name);
        }
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public ResourceLocation getId() {
        return name;
    }

    @Nullable
    public ResourceKey<T> getKey() {
        return key;
    }

    public boolean isPresent() {
        return value != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) consumer.accept(value);
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X {
        if (value == null) throw exception.get();
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<Holder<T>> getHolder() {
        MappedRegistry<T> registry = RegistryManager.ACTIVE.getVanillaRegistry((ResourceKey) registryKey);
        return registry == null ? Optional.empty() : registry.m_203636_(key).map(h -> (Holder<T>) h);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
