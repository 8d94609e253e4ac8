// Stand-in for net.minecraft.world.inventory.InventoryMenu (Minecraft 1.20.1): plain working replacement.
// Vanilla slot layout: 0 result, 1-4 the 2x2 grid, 5-8 armour (head first), 9-35 inventory 9-35,
// 36-44 hotbar (inventory 0-8), 45 off hand (inventory 40). The 2x2 grid only stores items.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int RESULT_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_END = 5;
    public static final int ARMOR_SLOT_START = 5;
    public static final int ARMOR_SLOT_END = 9;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;

    /** active */
    public final boolean f_39701_;
    private final Player owner;
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.f_39701_ = active;
        this.owner = owner;
        // Vanilla uses a crafting ResultSlot here; this one only refuses placement.
        m_38897_(new Slot(resultSlots, 0, 154, 28) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) m_38897_(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18));
        }
        // Accepts any item; vanilla limits each slot to its armour type and blocks taking
        // binding-cursed items outside creative.
        for (int k = 0; k < 4; k++) m_38897_(new Slot(inventory, 39 - k, 8, 8 + k * 18) {
            @Override public int m_6641_() { return 1; }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override public boolean m_6875_(Player player) { return true; }

    /** Shift-click: grid/armour/off hand to the inventory; inventory to hotbar and back. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        // Unlike vanilla, armour and shields are never routed to equipment slots, and slot 0
        // merges front to back.
        if (index < INV_SLOT_START || index == SHIELD_SLOT) {
            moved = m_38903_(stack, INV_SLOT_START, USE_ROW_SLOT_END, false);
        } else if (index < INV_SLOT_END) {
            moved = m_38903_(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false);
        } else {
            moved = m_38903_(stack, INV_SLOT_START, INV_SLOT_END, false);
        }
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        if (stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return original;
    }

    /** removed: items left in the 2x2 grid go back to the player. */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        // Vanilla drops these when the player is dead or disconnected; here they always go back to
        // the inventory.
        if (!player.m_9236_().f_46443_) {
            for (int i = 0; i < craftSlots.m_6643_(); i++) {
                ItemStack s = craftSlots.m_8016_(i);
                if (!s.m_41619_()) player.m_150109_().m_150079_(s);
            }
        }
    }

    public Player owner() { return owner; }
}
