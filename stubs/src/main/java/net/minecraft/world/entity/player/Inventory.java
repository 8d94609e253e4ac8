// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armour slots (36-39: feet, legs, chest, head) and the offhand (40). */
public class Inventory implements Container {
    public static final int f_150066_ = 36;
    public static final int f_150065_ = 40;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() { return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public static boolean m_36045_(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41753_()
                && existing.m_41613_() < existing.m_41741_() && existing.m_41613_() < m_6893_();
    }

    /** getFreeSlot: first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /** getSlotWithRemainingSpace: the selected slot, the offhand, then the main slots. */
    public int m_36050_(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(f_150065_), stack)) return f_150065_;
        for (int i = 0; i < f_35974_.size(); i++) if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        return -1;
    }


    private int addResource(ItemStack stack) {
        int slot = m_36050_(stack);
        if (slot == -1) slot = m_36062_();
        return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.m_41613_();
        ItemStack existing = m_8020_(slot);
        if (existing.m_41619_()) {
            existing = stack.m_255036_(0);
            m_6836_(slot, existing);
        }
        // Minecraft also sets the grown stack's pop time to 5 after growing it, for the pickup
        // bob; the stub does not.
        int j = Math.min(count, existing.m_41741_() - existing.m_41613_());
        j = Math.min(j, m_6893_() - existing.m_41613_());
        if (j <= 0) return count;
        existing.m_41769_(j);
        return count - j;
    }

    /** add: moves as much of the stack in as fits (the given stack shrinks); true if any went in. */
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }

    public boolean m_36040_(int slot, ItemStack stack) {
        // Errors escape as thrown; Minecraft's add wraps any throwable in a crash report naming
        // the item.
        if (stack.m_41619_()) return false;
        if (stack.m_41768_()) {
            if (slot == -1) slot = m_36062_();
            if (slot >= 0) {
                f_35974_.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                m_6596_();
                return true;
            }
            if (f_35978_.m_150110_().f_35937_) { stack.m_41764_(0); return true; }
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) { stack.m_41764_(0); return true; }
        m_6596_();
        return stack.m_41613_() < before || stack.m_41619_();
    }

    /** placeItemBackInInventory: adds what fits and drops the rest at the player. */
    public void m_150079_(ItemStack stack) {
        // Takes no packet flag: Minecraft's version can also send each changed slot to a server
        // player's client.
        while (!stack.m_41619_()) {
            int slot = m_36050_(stack);
            if (slot == -1) slot = m_36062_();
            if (slot == -1) {
                f_35978_.m_36176_(stack, false);
                break;
            }
            int room = stack.m_41741_() - m_8020_(slot).m_41613_();
            if (!m_36040_(slot, stack.m_41620_(room))) break;
        }
    }


    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    public ItemStack m_8020_(int slot) {
        int[] s = {slot};
        // A negative slot gives the empty stack here; in Minecraft it falls into the main list and
        // the lookup throws.
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        return list == null ? ItemStack.f_41583_ : list.get(s[0]);
    }

    public void m_6836_(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        // A null stack is stored as the empty stack here; Minecraft's NonNullList throws on null.
        if (list != null) { list.set(s[0], stack == null ? ItemStack.f_41583_ : stack); m_6596_(); }
    }

    public ItemStack m_7407_(int slot, int count) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        if (list == null || list.get(s[0]).m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = list.get(s[0]).m_41620_(count);
        m_6596_();
        return out;
    }

    public ItemStack m_8016_(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        if (list == null || list.get(s[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack out = list.get(s[0]);
        list.set(s[0], ItemStack.f_41583_);
        return out;
    }


    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    public int m_6893_() { return 64; }

    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    public void m_6596_() { timesChanged++; }
    public int m_36072_() { return timesChanged; }

    public boolean m_6542_(net.minecraft.world.entity.player.Player player) {
        return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0;
    }


    public int m_18947_(net.minecraft.world.item.Item item) {
        int n = 0;
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) list.replaceAll(s -> ItemStack.f_41583_);
        m_6596_();
    }

    /** dropAll: every stack is dropped around the player and its slot emptied. */
    public void m_36071_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.m_41619_()) {
                    f_35978_.m_7197_(s, true, false);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
        m_6596_();
    }

    /** replaceWith: copies every slot and the selection from another inventory. */
    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, other.m_8020_(i));
        f_35977_ = other.f_35977_;
    }

    /** tick: inventoryTick of every stack. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.m_41619_()) s.m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    public Component m_7755_() { return Component.m_237115_("container.inventory"); }
}
