/*
 * Builds the container for the built-in jewelry slots: a row of five jewelry slots, then the 27
 * main inventory slots and the 9 hotbar slots. The jewelry slots wrap the player's capability
 * handler and check both BuiltinSlots.accepts and ImmersiveJewelryAPI.mayWear. Shift-click moves
 * stacks between the jewelry row, menu indices 0 to 4, and the inventory slots after it.
 */
package com.selradex.immersivejewelry.equipment.builtin;

import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/** Menu for the five built-in jewelry slots plus the player's inventory. */
public class JewelrySlotsMenu extends AbstractContainerMenu {

    public static final int JEWELRY_X = 44;
    public static final int JEWELRY_Y = 20;

    private final Player player;

    public JewelrySlotsMenu(int containerId, Inventory playerInventory) {
        super(ModMenus.JEWELRY_SLOTS.get(), containerId);
        this.player = playerInventory.f_35978_;

        // Without the capability, a detached handler of TOTAL slots is used, so the menu still
        // opens but nothing placed there reaches the player.
        IItemHandler slots = BuiltinSlots.get(player)
                .<IItemHandler>cast()
                .orElseGet(() -> new ItemStackHandler(SlotType.TOTAL));

        for (int i = 0; i < SlotType.TOTAL; i++) {
            final int index = i;
            // A small gap separates the ring pair from the rest of the row.
            int x = JEWELRY_X + i * 18 + (i >= 2 ? 6 : 0);
            // The resulting x values are 44 and 62 for the rings, then 86, 104 and 122 after the
            // 6-pixel gap; index is captured per iteration so each slot checks its own position.
            m_38897_(new SlotItemHandler(slots, i, x, JEWELRY_Y) {
                @Override
                public boolean m_5857_(@NotNull ItemStack stack) {
                    return BuiltinSlots.accepts(index, stack) && ImmersiveJewelryAPI.mayWear(player, stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }

        // The player's inventory and hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row * 9 + 9 skips the first nine entries, which the hotbar
                // row uses; for example, row 1, col 2 is index 20 at x 44, y 102.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    public Player player() {
        return player;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();

        if (index < SlotType.TOTAL) {
            // From a jewelry slot, the whole inventory range from TOTAL to the end is tried; if
            // nothing fits, an empty stack is returned and nothing moves.
            if (!this.m_38903_(stack, SlotType.TOTAL, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            boolean moved = false;
            // From the inventory, only empty jewelry slots that accept the stack are tried, one at
            // a time in index order, stopping at the first that takes it.
            for (int i = 0; i < SlotType.TOTAL && !moved; i++) {
                if (!f_38839_.get(i).m_6657_() && BuiltinSlots.accepts(i, stack)) {
                    moved = this.m_38903_(stack, i, i + 1, false);
                }
            }
            // A full or unfitting jewelry row returns an empty stack, so the shift-click does
            // nothing.
            if (!moved) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_6084_();
    }
}
