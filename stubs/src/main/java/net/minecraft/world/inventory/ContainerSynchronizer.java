// Stand-in for net.minecraft.world.inventory.ContainerSynchronizer (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    /** sendInitialData */
    void m_142589_(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);
    /** sendSlotChange */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);
    /** sendCarriedChange */
    void m_142145_(AbstractContainerMenu menu, ItemStack stack);
    /** sendDataChange */
    void m_142153_(AbstractContainerMenu menu, int id, int value);
}
