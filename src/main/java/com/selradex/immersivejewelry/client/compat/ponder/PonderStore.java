package com.selradex.immersivejewelry.client.compat.ponder;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.item.ItemStack;

/**
 * The item each Ponder scene is currently carrying between instructions.
 *
 * <p>Weak keys, so an entry goes away with its scene.
 */
final class PonderStore {
    private static final Map<PonderScene, ItemStack> CARRIED = new WeakHashMap<>();

    static void put(PonderScene scene, ItemStack stack) {
        // Stores its own copy, so later changes to the caller's stack do not reach the stored one.
        CARRIED.put(scene, stack.m_41777_());
    }

    /** Removes and returns the carried item; empty when none was put. */
    static ItemStack take(PonderScene scene) {
        // The entry is removed, so each put is taken at most once.
        ItemStack stack = CARRIED.remove(scene);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    static void clear() {
        CARRIED.clear();
    }

    private PonderStore() {
    }
}
