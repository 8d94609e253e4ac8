// Stand-in for com.mojang.blaze3d.platform.InputConstants (Minecraft 1.20.1): plain working replacement.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    /** Keys currently held; the host or tests set them (stand-in for GLFW's key state). */
    public static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    public static void setKeyDown(int key, boolean down) {
        if (down) HELD_KEYS.add(key); else HELD_KEYS.remove(key);
    }

    /** isKeyDown(window, key): from the held-key set. */
    public static boolean m_84830_(long window, int key) {
        // Ignores window and reads HELD_KEYS, unlike the real class, which asks GLFW for that
        // window's key state.
        return HELD_KEYS.contains(key);
    }

    /** getKey(keyCode, scanCode). */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate(value). */
        public synchronized Key m_84895_(int value) {
            Key key = keys.get(value);
            if (key == null) {
                key = new Key(prefix + "." + keyName(this, value), this, value);
                keys.put(value, key);
            }
            return key;
        }
    }

    private static String keyName(Type type, int value) {
        if (type == Type.MOUSE) return value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1);
        if (type == Type.KEYSYM) {
            if (value >= 65 && value <= 90) return String.valueOf((char) (value + 32));
            if (value >= 48 && value <= 57) return String.valueOf((char) value);
            switch (value) {
                case -1: return "unknown";
                case 32: return "space";
                case 256: return "escape";
                case 257: return "enter";
                case 258: return "tab";
                case 259: return "backspace";
                case 262: return "right";
                case 263: return "left";
                case 264: return "down";
                case 265: return "up";
                case 340: return "left.shift";
                case 341: return "left.control";
                case 342: return "left.alt";
                // Other keysyms are named by their number here, while the real class names many
                // more, such as the function keys.
                default: return String.valueOf(value);
            }
        }
        return String.valueOf(value);
    }

    private static String displayName(Key key) {
        String suffix = key.f_84853_.substring(key.f_84853_.indexOf('.', key.f_84853_.indexOf('.') + 1) + 1);
        if (key.type == Type.MOUSE) {
            return switch (key.value) {
                case 0 -> "Left Button";
                case 1 -> "Right Button";
                case 2 -> "Middle Button";
                default -> "Button " + (key.value + 1);
            };
        }
        if (key.type == Type.SCANCODE) return "Scancode " + key.value;
        if (suffix.length() == 1) return suffix.toUpperCase(java.util.Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (String word : suffix.split("\\.")) {
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        String name = out.toString();
        return switch (name) {
            case "Up", "Down", "Left", "Right" -> name + " Arrow";
            default -> name;
        };
    }

    public static final class Key {
        public final String f_84853_;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.f_84853_ = name;
            this.type = type;
            this.value = value;
        }

        /** getType. */
        public Type m_84868_() {
            return type;
        }

        /** getValue. */
        public int m_84873_() {
            return value;
        }


        /** getDisplayName: printable keys by their character, others by their English name. */
        public net.minecraft.network.chat.Component m_84875_() {
            // Gives literal English text, unlike the real class, which gives a translatable
            // component or GLFW's layout character.
            return net.minecraft.network.chat.Component.m_237113_(displayName(this));
        }

        @Override
        public String toString() {
            return f_84853_;
        }
    }
}
