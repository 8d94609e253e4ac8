/*
 * Declares the mod's workstation key mappings and registers them with the game. Sixteen
 * workstation controls are built through key(), which gives each the GUI conflict context and one
 * shared category, and they are collected in ALL. The handbook mapping is built on its own with a
 * universal context and a different category. register adds ALL first and then the handbook, and
 * HELP_ORDER lists all seventeen in the order the operation help shows them.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * The workstation key mappings.
 *
 * <p>Defaults are GLFW keys. All workstation controls live in {@link KeyConflictContext#GUI} under
 * their own category; the handbook key is universal.
 */
public final class WorkstationKeys {

    /**
     * Shared only by mappings made through key(); the handbook uses its own shorter category, so
     * it is listed apart in the controls menu.
     */
    private static final String CATEGORY = "key.categories.immersive_jewelry.workstation";

    public static final KeyMapping RAISE = key("raise", GLFW.GLFW_KEY_UP);
    public static final KeyMapping LOWER = key("lower", GLFW.GLFW_KEY_DOWN);
    public static final KeyMapping LEFT = key("left", GLFW.GLFW_KEY_LEFT);
    public static final KeyMapping RIGHT = key("right", GLFW.GLFW_KEY_RIGHT);

    /** Default {@code Space}. */
    public static final KeyMapping APPLY = key("apply", GLFW.GLFW_KEY_SPACE);

    /** Cycle forward and backward within the active section. */
    public static final KeyMapping NEXT = key("next", GLFW.GLFW_KEY_X);
    public static final KeyMapping PREVIOUS = key("previous", GLFW.GLFW_KEY_Z);

    public static final KeyMapping TRIM_UP = key("trim_up", GLFW.GLFW_KEY_C);
    public static final KeyMapping TRIM_DOWN = key("trim_down", GLFW.GLFW_KEY_V);

    public static final KeyMapping TOOL = key("tool", GLFW.GLFW_KEY_T);
    public static final KeyMapping INSPECT = key("inspect", GLFW.GLFW_KEY_F);

    /** Manual cooling. */
    public static final KeyMapping COOL = key("cool", GLFW.GLFW_KEY_G);

    /** Confirm/Finish. */
    public static final KeyMapping CONFIRM = key("confirm", GLFW.GLFW_KEY_ENTER);
    public static final KeyMapping FOLIO = key("folio", GLFW.GLFW_KEY_B);
    public static final KeyMapping TURN = key("turn", GLFW.GLFW_KEY_R);
    public static final KeyMapping DRAWER = key("drawer", GLFW.GLFW_KEY_N);

    /**
     * register relies on this list, so a workstation mapping left out of it is never registered.
     * HELP_ORDER is kept separately and needs the same addition.
     */
    public static final List<KeyMapping> ALL = List.of(
            RAISE, LOWER, LEFT, RIGHT, APPLY, NEXT, PREVIOUS, TRIM_UP, TRIM_DOWN,
            TOOL, INSPECT, COOL, CONFIRM, FOLIO, TURN, DRAWER);

    /** Opens the jewelry handbook; active in any context. */
    public static final KeyMapping HANDBOOK = new KeyMapping("key.immersive_jewelry.handbook",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H,
            "key.categories.immersive_jewelry");

    /** Display order for the operation help. */
    public static final List<KeyMapping> HELP_ORDER = List.of(
            APPLY, RAISE, LOWER, LEFT, RIGHT, NEXT, PREVIOUS, TRIM_UP, TRIM_DOWN,
            TURN, TOOL, INSPECT, COOL, FOLIO, DRAWER, CONFIRM, HANDBOOK);

    /**
     * The name is joined to a fixed prefix, so "raise" becomes the translation key
     * key.immersive_jewelry.workstation.raise.
     */
    private static KeyMapping key(String name, int glfw) {
        return new KeyMapping("key.immersive_jewelry.workstation." + name, KeyConflictContext.GUI,
                InputConstants.Type.KEYSYM, glfw, CATEGORY);
    }

    /**
     * WorkstationClient.init adds this as a mod-bus listener, so every mapping exists before the
     * game reads bindings.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        ALL.forEach(event::register);
        event.register(HANDBOOK);
    }

    /** The key's currently bound display name. */
    public static Component name(KeyMapping key) {
        return key.m_90863_();
    }

    private WorkstationKeys() {}
}
