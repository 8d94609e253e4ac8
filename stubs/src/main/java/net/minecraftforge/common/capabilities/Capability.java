// Stand-in for net.minecraftforge.common.capabilities.Capability (Forge 1.20.1): plain working replacement.
// One instance per capability type name (CapabilityManager); registered through RegisterCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;
import org.jetbrains.annotations.NotNull;

public final class Capability<T> {
    private final String name;
    private volatile boolean registered;
    private volatile Class<?> type;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return registered;
    }

    void register(Class<?> type) {
        this.type = type;
        this.registered = true;
    }

    /** {@code instance} as this capability when {@code toCheck} is this one, else empty. */
    public @NotNull <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> instance) {
        return this == toCheck ? instance.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + (registered ? "" : ", unregistered") + "]";
    }
}
