// Stand-in for net.minecraft.client.renderer.item.ItemProperties (Minecraft 1.20.1): item model properties by item and id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new ConcurrentHashMap<>();

    /** register(item, id, function). */
    public static ClampedItemPropertyFunction register(Item item, ResourceLocation id, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(id, function);
        return function;
    }

    /** getProperty(item, id): the function, or null. */
    public static ItemPropertyFunction getProperty(Item item, ResourceLocation id) {
        Map<ResourceLocation, ItemPropertyFunction> map = PROPERTIES.get(item);
        // Generic properties such as damage give null here, unlike Minecraft, which provides them
        // for every item.
        return map == null ? null : map.get(id);
    }
}
