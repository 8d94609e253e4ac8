// Stand-in for top.theillusivec4.curios.api.SlotResult (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
