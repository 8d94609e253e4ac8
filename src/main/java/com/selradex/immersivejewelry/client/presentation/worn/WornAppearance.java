/*
 * Holds, per entity id, the last list of jewelry stacks received from the server. receive drops
 * the entry when every stack is empty, so of returns an empty list for that entity, and clear
 * empties the whole map.
 */
package com.selradex.immersivejewelry.client.presentation.worn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Receives the wearers' jewelry from the server, for things that draw it in the world. */
public final class WornAppearance {

    private static final Map<Integer, List<ItemStack>> BY_ENTITY = new HashMap<>();

    public static void receive(int entity, List<ItemStack> slots) {
        // allMatch is also true for an empty list, so receiving no slots removes the entry too.
        if (slots.stream().allMatch(ItemStack::m_41619_)) {
            BY_ENTITY.remove(entity);
        } else {
            BY_ENTITY.put(entity, List.copyOf(slots));
        }
    }

    public static List<ItemStack> of(int entity) {
        return BY_ENTITY.getOrDefault(entity, List.of());
    }

    public static void clear() {
        BY_ENTITY.clear();
    }

    private WornAppearance() {}
}
