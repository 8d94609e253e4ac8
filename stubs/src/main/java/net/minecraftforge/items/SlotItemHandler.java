// Stand-in for net.minecraftforge.items.SlotItemHandler (Forge 1.20.1): plain working replacement.
// A menu slot backed by an IItemHandler slot instead of a Container.
package net.minecraftforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.NotNull;

public class SlotItemHandler extends Slot {
    private static final Container EMPTY = new Container() {
        public int m_6643_() { return 0; }
        public boolean m_7983_() { return true; }
        public ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
        public ItemStack m_7407_(int slot, int amount) { return ItemStack.f_41583_; }
        public ItemStack m_8016_(int slot) { return ItemStack.f_41583_; }
        public void m_6836_(int slot, ItemStack stack) { }
        public void m_6596_() { }
        public boolean m_6542_(Player player) { return true; }
        public void m_6211_() { }
    };

    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(EMPTY, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    /** mayPlace */
    @Override
    public boolean m_5857_(@NotNull ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(index, stack);
    }

    /** getItem */
    @Override
    @NotNull
    public ItemStack m_7993_() {
        return this.getItemHandler().getStackInSlot(index);
    }

    /** set */
    @Override
    public void m_5852_(@NotNull ItemStack stack) {
        ((IItemHandlerModifiable) this.getItemHandler()).setStackInSlot(index, stack);
        this.m_6654_();
    }

    /** setChanged */
    @Override
    public void m_6654_() {
    }

    /** getMaxStackSize */
    @Override
    public int m_6641_() {
        return this.itemHandler.getSlotLimit(this.index);
    }

    /** getMaxStackSize(stack): what the handler slot may hold of this item. */
    @Override
    public int m_5866_(@NotNull ItemStack stack) {
        // Forge instead simulates inserting a full stack into the emptied slot, so isItemValid and
        // handler limits count; this stub ignores them.
        return Math.min(itemHandler.getSlotLimit(index), stack.m_41741_());
    }

    /** mayPickup */
    @Override
    public boolean m_8327_(Player playerIn) {
        return !this.getItemHandler().extractItem(index, 1, true).m_41619_();
    }

    /** remove */
    @Override
    @NotNull
    public ItemStack m_6201_(int amount) {
        return this.getItemHandler().extractItem(index, amount, false);
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }
}
