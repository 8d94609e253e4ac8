package com.selradex.immersivejewelry.effect;

import java.util.Map;

/**
 * Client-side snapshot of profile values, keyed by name; missing keys read as zero.
 */
public final class ClientProfile {

    /**
     * The whole map is swapped at once, so a reader sees either the old map or the new one, never
     * a partly updated map.
     */
    private static volatile Map<String, Float> values = Map.of();

    public static void set(Map<String, Float> map) {
        // Map.copyOf throws on null keys or values and shields this map from later changes to the
        // caller's map.
        values = Map.copyOf(map);
    }

    public static float get(String key) {
        return values.getOrDefault(key, 0f);
    }

    public static void clear() {
        values = Map.of();
    }

    private ClientProfile() {
    }
}
