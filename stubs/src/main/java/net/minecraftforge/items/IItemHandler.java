// Stand-in for net.minecraftforge.items.IItemHandler (Forge 1.20.1): plain working replacement.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface IItemHandler {
    int getSlots();

    @NotNull
    ItemStack getStackInSlot(int slot);

    /** Inserts into the slot; returns what did not fit (nothing changes when simulating). */
    @NotNull
    ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate);

    /** Takes up to {@code amount} from the slot; returns what was taken. */
    @NotNull
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, @NotNull ItemStack stack);
}
