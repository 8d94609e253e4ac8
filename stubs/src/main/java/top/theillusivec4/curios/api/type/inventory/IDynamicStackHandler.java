// Stand-in for top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Curios' interface extends Forge's IItemHandlerModifiable; this one has none of its insert or
 * extract methods.
 */
public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
