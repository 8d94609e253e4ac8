// Stand-in for net.minecraft.client.KeyMapping (Minecraft 1.20.1, with Forge's conflict context): plain key binding with click counting.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final KeyConflictContext context;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        // The context stays null here; Forge gives these constructors the universal context.
        this(name, null, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.defaultKey = type.m_84895_(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** The mapping registered under a translation key, or null. */
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    /** click(key): one press on every mapping bound to that key (as the keyboard handler does). */
    public static void m_90835_(InputConstants.Key key) {
        // Every mapping on the key gets the press, whatever its conflict context; vanilla and
        // Forge press only one mapping per key, Forge the one active in the current context.
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.click();
        }
    }

    /** set(key, down): held state of every mapping bound to that key. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /** releaseAll: every mapping let go, pending presses dropped (as when a screen opens). */
    public static void m_90867_() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.clickCount = 0;
            mapping.down = false;
        }
    }

    /** A press, counted for consumeClick. */
    public void click() {
        clickCount++;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** consumeClick. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }


    /** matches(keyCode, scanCode). */
    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.f_84822_.m_84873_()) {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /** getName. */
    public String m_90860_() {
        return name;
    }


    /** getTranslatedKeyMessage: the bound key's display name. */
    public Component m_90863_() {
        return key.m_84875_();
    }



    /** Forge: getKey. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** Forge: getKeyConflictContext. */
    public KeyConflictContext getKeyConflictContext() {
        return context;
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Compares raw category and name strings; vanilla orders categories by a fixed table and
        // names by their translations.
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }

    public static List<KeyMapping> all() {
        return new ArrayList<>(ALL.values());
    }
}
