// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.inventory;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    @Nullable private ContainerSynchronizer synchronizer;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }
    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    /** getItems: copies of every slot's stack */
    public NonNullList<ItemStack> m_38927_() {
        NonNullList<ItemStack> out = NonNullList.m_122779_();
        for (Slot s : f_38839_) out.add(s.m_7993_());
        return out;
    }

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);
    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** getCarried / setCarried */
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    /** setSynchronizer: sends all current data once. */
    public void m_150416_(ContainerSynchronizer sync) {
        this.synchronizer = sync;
        m_150429_();
    }
    /** sendAllDataToRemote */
    public void m_150429_() {
        for (int i = 0; i < f_38839_.size(); i++) lastSlots.set(i, f_38839_.get(i).m_7993_().m_41777_());
        remoteCarried = carried.m_41777_();
        // Sends the live slot stacks and an empty data array, where vanilla sends copies plus its
        // data-slot values; data slots are not tracked here.
        if (synchronizer != null) synchronizer.m_142589_(this, m_38927_(), carried.m_41777_(), new int[0]);
    }
    /** broadcastChanges: reports every slot (and the carried stack) that changed since the last call. */
    public void m_38946_() {
        // Only the synchronizer hears of changes, while vanilla also notifies slot listeners and
        // data slots and can suppress remote updates.
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                ItemStack copy = now.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.m_142074_(this, i, copy);
            }
        }
        if (!ItemStack.m_41728_(remoteCarried, carried)) {
            remoteCarried = carried.m_41777_();
            if (synchronizer != null) synchronizer.m_142145_(this, remoteCarried);
        }
    }

    /** removed: the carried stack goes back to the player. */
    public void m_6877_(Player player) {
        if (player instanceof ServerPlayer sp && !carried.m_41619_()) {
            if (sp.m_6084_() && !sp.m_9232_()) player.m_150109_().m_150079_(carried);
            else player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }
    /** slotsChanged */
    public void m_6199_(Container container) { m_38946_(); }
    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }
    /** canDragTo */
    public boolean m_5622_(Slot slot) { return true; }

    // ---- quick-craft mask helpers ----
    /** getQuickcraftMask(header, type) */
    public static int m_38930_(int header, int type) { return header & 3 | (type & 3) << 2; }
    /** getQuickcraftType */
    public static int m_38947_(int mask) { return mask >> 2 & 3; }
    /** getQuickcraftHeader */
    public static int m_38959_(int mask) { return mask & 3; }
    /** isValidQuickcraftType */
    public static boolean m_38862_(int type, Player player) {
        return type == 0 || type == 1 || (type == 2 && player.m_150110_().f_35937_);
    }
    /** canItemQuickReplace */
    public static boolean m_38899_(@Nullable Slot slot, ItemStack stack, boolean sizeMatters) {
        boolean free = slot == null || !slot.m_6657_();
        if (!free && ItemStack.m_150942_(stack, slot.m_7993_())) {
            return slot.m_7993_().m_41613_() + (sizeMatters ? 0 : stack.m_41613_()) <= stack.m_41741_();
        }
        return free;
    }
    /** getQuickCraftPlaceCount */
    public static int m_278794_(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> (int) Math.floor(stack.m_41613_() / (float) slots.size());
            case 1 -> 1;
            case 2 -> stack.m_41741_();
            default -> stack.m_41613_();
        };
    }
    private void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    /** moveItemStackTo: merges into matching stacks first, then the first empty slot. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41753_()) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int total = here.m_41613_() + stack.m_41613_();
                    int max = Math.min(slot.m_6641_(), stack.m_41741_());
                    if (total <= max) {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (here.m_41613_() < max) {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    /** clicked */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Exceptions thrown while handling a click propagate as they are; vanilla wraps them in a
        // crash report.
        if (type == ClickType.QUICK_CRAFT) {
            int previous = quickcraftStatus;
            quickcraftStatus = m_38959_(button);
            if ((previous != 1 || quickcraftStatus != 2) && previous != quickcraftStatus) {
                resetQuickCraft();
            } else if (carried.m_41619_()) {
                resetQuickCraft();
            } else if (quickcraftStatus == 0) {
                quickcraftType = m_38947_(button);
                if (m_38862_(quickcraftType, player)) {
                    quickcraftStatus = 1;
                    quickcraftSlots.clear();
                } else {
                    resetQuickCraft();
                }
            } else if (quickcraftStatus == 1) {
                // An out-of-range slot id is ignored here, where vanilla indexes the slot list
                // without a check.
                if (slotId < 0 || slotId >= f_38839_.size()) return;
                Slot slot = f_38839_.get(slotId);
                if (m_38899_(slot, carried, true) && slot.m_5857_(carried)
                        && (quickcraftType == 2 || carried.m_41613_() > quickcraftSlots.size()) && m_5622_(slot)) {
                    quickcraftSlots.add(slot);
                }
            } else if (quickcraftStatus == 2) {
                if (!quickcraftSlots.isEmpty()) {
                    if (quickcraftSlots.size() == 1) {
                        int only = quickcraftSlots.iterator().next().f_40219_;
                        resetQuickCraft();
                        m_150399_(only, quickcraftType, ClickType.PICKUP, player);
                        return;
                    }
                    ItemStack source = carried.m_41777_();
                    int remaining = carried.m_41613_();
                    for (Slot slot : quickcraftSlots) {
                        if (m_38899_(slot, carried, true) && slot.m_5857_(carried)
                                && (quickcraftType == 2 || carried.m_41613_() >= quickcraftSlots.size()) && m_5622_(slot)) {
                            int had = slot.m_6657_() ? slot.m_7993_().m_41613_() : 0;
                            int max = Math.min(source.m_41741_(), slot.m_5866_(source));
                            int now = Math.min(m_278794_(quickcraftSlots, quickcraftType, source) + had, max);
                            remaining -= now - had;
                            slot.m_269060_(source.m_255036_(now));
                        }
                    }
                    source.m_41764_(remaining);
                    carried = source;
                }
                resetQuickCraft();
            } else {
                resetQuickCraft();
            }
            return;
        }
        if (quickcraftStatus != 0) {
            resetQuickCraft();
            return;
        }
        if ((type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            boolean primary = button == 0;
            if (slotId == -999) {
                if (!carried.m_41619_()) {
                    if (primary) {
                        player.m_36176_(carried, true);
                        carried = ItemStack.f_41583_;
                    } else {
                        player.m_36176_(carried.m_41620_(1), true);
                    }
                }
            } else if (type == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = f_38839_.get(slotId);
                if (!slot.m_8327_(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                    moved = m_7648_(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                Slot slot = f_38839_.get(slotId);
                ItemStack here = slot.m_7993_();
                ItemStack held = carried;
                // Unlike vanilla, item click overrides such as bundles are not consulted before
                // this, and no tutorial update is made.
                if (here.m_41619_()) {
                    if (!held.m_41619_()) carried = slot.m_150656_(held, primary ? held.m_41613_() : 1);
                } else if (slot.m_8327_(player)) {
                    if (held.m_41619_()) {
                        int n = primary ? here.m_41613_() : (here.m_41613_() + 1) / 2;
                        slot.m_150641_(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                            carried = taken;
                            slot.m_142406_(player, taken);
                        });
                    } else if (slot.m_5857_(held)) {
                        if (ItemStack.m_150942_(here, held)) {
                            carried = slot.m_150656_(held, primary ? held.m_41613_() : 1);
                        } else if (held.m_41613_() <= slot.m_5866_(held)) {
                            carried = here;
                            slot.m_269060_(held);
                        }
                    } else if (ItemStack.m_150942_(here, held)) {
                        slot.m_150641_(here.m_41613_(), held.m_41741_() - held.m_41613_(), player).ifPresent(taken -> {
                            held.m_41769_(taken.m_41613_());
                            slot.m_142406_(player, taken);
                        });
                    }
                }
                slot.m_6654_();
            }
        } else if (type == ClickType.SWAP && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            Inventory inventory = player.m_150109_();
            ItemStack other = inventory.m_8020_(button);
            ItemStack here = slot.m_7993_();
            if (other.m_41619_() && here.m_41619_()) return;
            if (other.m_41619_()) {
                if (slot.m_8327_(player)) {
                    // Unlike vanilla, no onSwapCraft call comes before the slot is cleared.
                    inventory.m_6836_(button, here);
                    slot.m_269060_(ItemStack.f_41583_);
                    slot.m_142406_(player, here);
                }
            } else if (here.m_41619_()) {
                if (slot.m_5857_(other)) {
                    int max = slot.m_5866_(other);
                    if (other.m_41613_() > max) {
                        slot.m_269060_(other.m_41620_(max));
                    } else {
                        inventory.m_6836_(button, ItemStack.f_41583_);
                        slot.m_269060_(other);
                    }
                }
            } else if (slot.m_8327_(player) && slot.m_5857_(other)) {
                int max = slot.m_5866_(other);
                if (other.m_41613_() > max) {
                    slot.m_269060_(other.m_41620_(max));
                    slot.m_142406_(player, here);
                    if (!inventory.m_36054_(here)) player.m_36176_(here, true);
                } else {
                    inventory.m_6836_(button, here);
                    slot.m_269060_(other);
                    slot.m_142406_(player, here);
                }
            }
        } else if (type == ClickType.CLONE && player.m_150110_().f_35937_ && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (slot.m_6657_()) carried = slot.m_7993_().m_255036_(slot.m_7993_().m_41741_());
        } else if (type == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            int n = button == 0 ? 1 : slot.m_7993_().m_41613_();
            ItemStack thrown = slot.m_150647_(n, Integer.MAX_VALUE, player);
            if (!thrown.m_41619_()) player.m_36176_(thrown, true);
        } else if (type == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clickedSlot = f_38839_.get(slotId);
            if (!carried.m_41619_() && (!clickedSlot.m_6657_() || !clickedSlot.m_8327_(player))) {
                int start = button == 0 ? 0 : f_38839_.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < f_38839_.size() && carried.m_41613_() < carried.m_41741_(); i += step) {
                        Slot slot = f_38839_.get(i);
                        if (slot.m_6657_() && m_38899_(slot, carried, true) && slot.m_8327_(player) && m_5882_(carried, slot)) {
                            ItemStack there = slot.m_7993_();
                            if (pass != 0 || there.m_41613_() != there.m_41741_()) {
                                ItemStack taken = slot.m_150647_(there.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                                carried.m_41769_(taken.m_41613_());
                            }
                        }
                    }
                }
            }
        }
    }
}
