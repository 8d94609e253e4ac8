// Stand-in for net.minecraftforge.items.IItemHandlerModifiable (Forge 1.20.1): plain working replacement.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, @NotNull ItemStack stack);
}
