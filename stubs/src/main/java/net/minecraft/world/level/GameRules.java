// Stand-in for net.minecraft.world.level.GameRules (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);

    private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

    public GameRules() {}

    /** getRule */
    public BooleanValue m_46170_(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }
    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    /** Stand-in setter for the host and tests. */
    public void set(Key<BooleanValue> key, boolean value) { m_46170_(key).value = value; }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;
        Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }
        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        /**
         * The server argument is ignored and no change callback runs, unlike Minecraft, which
         * passes the server to the rule's change callback.
         */
        public void m_46246_(boolean value, @org.jetbrains.annotations.Nullable net.minecraft.server.MinecraftServer server) { this.value = value; }
    }
}
