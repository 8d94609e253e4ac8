// Stand-in for net.minecraftforge.registries.RegisterEvent (Forge 1.20.1): plain working replacement.
// Posted on the mod bus once per registry (see GameData.postRegisterEvents).
package net.minecraftforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;
import org.jetbrains.annotations.Nullable;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    @Nullable
    private final ForgeRegistry<?> forgeRegistry;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, @Nullable ForgeRegistry<?> forgeRegistry, Registry<?> registry) {
        this.registryKey = registryKey;
        this.forgeRegistry = forgeRegistry;
        this.registry = registry;
    }

    /** Registers the supplied value if {@code key} is the registry this event is for. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!registryKey.equals(key)) return;
        // The value goes straight into the vanilla registry, cast to MappedRegistry, even when the
        // event carries a Forge registry; Forge's event registers through the Forge registry when
        // it has one.
        T value = valueSupplier.get();
        if (value == null) throw new NullPointerException("Registry entry " + name + " supplied null");
        ((MappedRegistry<T>) registry).register(name, value);
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (registryKey.equals(key)) consumer.accept((name, value) -> register(key, name, () -> value));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** The Forge view of the registry, or null for a registry Forge does not wrap. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) forgeRegistry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getVanillaRegistry() {
        return (Registry<T>) registry;
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);

        default void register(String name, T value) {
            register(new ResourceLocation(name), value);
        }
    }

    @Override
    public String toString() {
        return "RegisterEvent[" + registryKey.m_135782_() + "]";
    }
}
