// Stand-in for net.minecraftforge.common.capabilities.CapabilityManager (Forge 1.20.1): plain working replacement.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new ConcurrentHashMap<>();

    /** The capability for the token's type; the same object for the same type, registered or not. */
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return INSTANCE.get(type.getType(), false);
    }

    /**
     * registering is ignored here, unlike Forge, whose get itself rejects repeat registration when
     * true.
     */
    @SuppressWarnings("unchecked")
    <T> Capability<T> get(String realName, boolean registering) {
        return (Capability<T>) providers.computeIfAbsent(realName.intern(), Capability::new);
    }

    void register(Class<?> type) {
        Capability<?> cap = get(type.getName(), true);
        if (cap.isRegistered()) throw new IllegalStateException("Cannot register capability " + type.getName() + " twice");
        cap.register(type);
    }
}
