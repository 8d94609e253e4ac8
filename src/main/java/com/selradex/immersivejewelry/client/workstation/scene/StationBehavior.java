package com.selradex.immersivejewelry.client.workstation.scene;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A station's interaction body. Every callback has a do-nothing default, so a
 * station overrides only what it needs.
 */
public interface StationBehavior {
    /** Called when the scene is ready. */
    default void onSceneReady(StationView view) {
    }

    /** Called when the player engages the scene. */
    default void onOpen(StationView view) {
    }

    /** Called when the player disengages. */
    default void onClose(StationView view) {
    }

    /** Called every frame with the elapsed seconds. */
    default void frame(StationView view, float deltaSeconds) {
    }

    /** Called for each pointer event the scene reports. */
    default void onEvent(StationView view, SceneEvent event) {
    }

    /**
     * Key input.
     *
     * @return true when the key was handled
     */
    default boolean onKey(StationView view, int key, int scan, int modifiers) {
        // Unhandled by default, so a station with no key logic reports every key as not handled.
        return false;
    }

    /**
     * A click on a node with the given stack.
     *
     * @return true when the click was handled
     */
    default boolean onItemClick(StationView view, String node, ItemStack held,
                                int button, boolean shift) {
        return false;
    }

    /**
     * A scroll, over a node or over nothing (null).
     *
     * @return true when the scroll was handled
     */
    default boolean onScroll(StationView view, @Nullable String node, double delta) {
        return false;
    }

    /**
     * A shift-click on an inventory slot.
     *
     * @return true when the click was handled
     */
    default boolean onInventoryShiftClick(StationView view, int slot, ItemStack stack) {
        return false;
    }

    /** Creates a behaviour for a station view. */
    @FunctionalInterface
    interface Factory {
        /**
         * This is a functional interface, so a constructor reference that takes a StationView
         * fits.
         */
        StationBehavior create(StationView view);
    }
}
