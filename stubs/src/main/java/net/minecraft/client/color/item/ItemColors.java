// Stand-in for net.minecraft.client.color.item.ItemColors (Minecraft 1.20.1): colour handlers by item.
package net.minecraft.client.color.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<ItemLike, ItemColor> colors = new ConcurrentHashMap<>();

    /** register(color, items). */
    public void m_92689_(ItemColor color, ItemLike... items) {
        // The ItemLike is stored as given, not its asItem() as vanilla does, so a handler
        // registered under a block misses stack lookups.
        for (ItemLike item : items) colors.put(item, color);
    }

    /** getColor(stack, tintIndex): -1 (no tint) without a handler. */
    public int m_92676_(ItemStack stack, int tintIndex) {
        ItemColor color = colors.get(stack.m_41720_());
        return color == null ? -1 : color.m_92671_(stack, tintIndex);
    }
}
