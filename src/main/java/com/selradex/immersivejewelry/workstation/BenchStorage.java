/*
 * Applies client-sent slot actions to a jeweler's bench's supply and staging slots, and to the
 * player's cursor stack, on the server. slotArgumentsValid checks the shape of a message, and slot
 * then dispatches on its Kind to pickup, quickMove, gather, wheel or spread. Those handlers work
 * on copies of the cursor and bench stacks and write them back through set and setCarried only
 * once a move is allowed. mayPlace and mayTake hold the group rules; staging can be used only
 * while the drawer is open. Empty staging slots are filled only by stageAt, which assigns a pose,
 * and stagePose moves an occupied one.
 */
package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side handling of slot actions on the bench's supply and staging groups, addressed by
 * (group, index).
 */
public final class BenchStorage {

    /**
     * Kind values a client message may carry. slot dispatches on them and slotArgumentsValid
     * accepts only these, so a new action needs a case in both.
     */
    public static final String PICKUP = "pickup", QUICK = "quick", GATHER = "gather",
            WHEEL = "wheel", SPREAD = "spread";

    private BenchStorage() {}

    /** Runs a client slot action, plays the bench sound when something changed and re-syncs the menu. */
    static void slot(ServerPlayer sp, JewelersBenchBlockEntity bench, CompoundTag args) {
        // slot does no shape checks of its own; inRange and mayTake inside each handler still
        // guard the index and the group.
        String group = args.m_128461_("Group");
        int index = args.m_128451_("Index");
        int button = args.m_128451_("Button");
        boolean changed = switch (args.m_128461_("Kind")) {
            case PICKUP -> pickup(sp, bench, group, index, button);
            case QUICK -> quickMove(sp, bench, group, index);
            case GATHER -> gather(sp, bench);
            case WHEEL -> wheel(sp, bench, group, index, args.m_128451_("Amount"));
            case SPREAD -> spread(sp, bench, group, args.m_128465_("Targets"), button);
            default -> false;
        };
        if (changed) sound(sp, bench, 0.3f, 1.5f);
        // Broadcasts the menu even when nothing changed, so a client that predicted a move the
        // server refused is brought back in line with the real slot contents.
        sp.f_36095_.m_38946_();
    }

    /** Structural sanity for a slot message; the rules themselves run against live state. */
    static boolean slotArgumentsValid(CompoundTag args) {
        // Each key must be present with the tag type its reader expects; a missing Button is
        // treated as 0 below.
        if (!args.m_128425_("Group", 8) || !args.m_128425_("Index", 3) || !args.m_128425_("Kind", 8)) {
            return false;
        }
        String group = args.m_128461_("Group");
        if (!"supply".equals(group) && !"staging".equals(group)) return false;
        int button = args.m_128425_("Button", 3) ? args.m_128451_("Button") : 0;
        // Only buttons 0 and 1 have meaning for pickup and spread.
        if (button != 0 && button != 1) return false;
        return switch (args.m_128461_("Kind")) {
            case PICKUP, QUICK, GATHER -> true;
            // wheel uses only the sign of Amount, and zero is refused here.
            case WHEEL -> args.m_128425_("Amount", 3) && args.m_128451_("Amount") != 0;
            // At most seven spread targets are accepted, which bounds the work spread does for one
            // message.
            case SPREAD -> args.m_128425_("Targets", 11) && args.m_128465_("Targets").length <= 7;
            default -> false;
        };
    }

    private static int size(String group) {
        // An unknown group has size 0, so inRange refuses every index for it.
        return "supply".equals(group) ? JewelersBenchBlockEntity.SUPPLIES
                : "staging".equals(group) ? JewelersBenchBlockEntity.STAGING : 0;
    }

    private static boolean inRange(String group, int index) {
        return index >= 0 && index < size(group);
    }

    public static boolean mayPlace(JewelersBenchBlockEntity bench, String group, ItemStack stack) {
        if (stack.m_41619_()) return false;
        return switch (group) {
            case "supply" -> BenchOperations.isSupply(stack, bench);
            // Staging needs the drawer to be open as well as a stageable item.
            case "staging" -> bench.drawerOpen() && BenchOperations.isStageable(stack);
            default -> false;
        };
    }

    public static boolean mayTake(JewelersBenchBlockEntity bench, String group) {
        return switch (group) {
            case "supply" -> true;
            case "staging" -> bench.drawerOpen();
            default -> false;
        };
    }

    private static ItemStack get(JewelersBenchBlockEntity bench, String group, int index) {
        // Any group other than supply reads staging; callers check the group through inRange or
        // mayTake first.
        return "supply".equals(group) ? bench.supply(index) : bench.staged(index);
    }

    private static void set(JewelersBenchBlockEntity bench, String group, int index, ItemStack stack) {
        if ("supply".equals(group)) {
            bench.setSupply(index, stack);
        } else {
            // Clearing a staging slot drops its pose, while refilling it keeps the pose the slot
            // already has; new poses come only from stageAt.
            bench.setStaged(index, stack, stack.m_41619_() ? null : bench.stagedPose(index));
        }
    }

    private static ItemStack carried(ServerPlayer sp) {
        return sp.f_36095_.m_142621_();
    }

    private static void setCarried(ServerPlayer sp, ItemStack stack) {
        // An emptied cursor is replaced by the shared empty stack rather than a zero-count stack.
        sp.f_36095_.m_142503_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
    }

    /** Vanilla-style slot click: button 0 takes/places all, button 1 takes half or a single one. */
    static boolean pickup(ServerPlayer sp, JewelersBenchBlockEntity bench, String group, int index, int button) {
        // Works on copies of both stacks and writes them back only on success, so a refused click
        // leaves the bench and the cursor untouched.
        if (!inRange(group, index)) return false;
        ItemStack carried = carried(sp).m_41777_();
        ItemStack there = get(bench, group, index).m_41777_();
        if (carried.m_41619_()) {
            if (there.m_41619_() || !mayTake(bench, group)) return false;
            // Right click takes half, rounded up: a slot of 5 gives 3 to the cursor and keeps 2.
            int n = button == 0 ? there.m_41613_() : (there.m_41613_() + 1) / 2;
            ItemStack taken = there.m_41620_(n);
            set(bench, group, index, there);
            setCarried(sp, taken);
            return true;
        }
        if (there.m_41619_()) {
            // empty staging slots are only filled through stageAt, which assigns a pose
            if ("staging".equals(group) || !mayPlace(bench, group, carried)) return false;
            // Caps the placed amount at the item's stack size, in case the cursor holds more than
            // that.
            int n = Math.min(button == 0 ? carried.m_41613_() : 1, carried.m_41741_());
            set(bench, group, index, carried.m_41620_(n));
            setCarried(sp, carried);
            return true;
        }
        if (ItemStack.m_150942_(there, carried)) { // same item and tags
            if (!mayPlace(bench, group, carried)) return false;
            // Merging is limited by the room left in the slot; a full slot gives n of 0 and the
            // click is refused.
            int room = there.m_41741_() - there.m_41613_();
            int n = Math.min(button == 0 ? carried.m_41613_() : 1, room);
            if (n <= 0) return false;
            there.m_41769_(n);
            carried.m_41774_(n);
            set(bench, group, index, there);
            setCarried(sp, carried);
            return true;
        }
        // different stack: swap, but only if both directions are legal
        if (!mayPlace(bench, group, carried) || !mayTake(bench, group) || carried.m_41613_() > carried.m_41741_()) {
            // Reached when the item may not go into this group, the slot's stack may not be taken
            // out, or the cursor holds more than one stack's worth.
            return false;
        }
        set(bench, group, index, carried);
        setCarried(sp, there);
        return true;
    }

    /** Shift-click: moves as much of the slot as fits into the player's inventory. */
    static boolean quickMove(ServerPlayer sp, JewelersBenchBlockEntity bench, String group, int index) {
        if (!inRange(group, index) || !mayTake(bench, group)) return false;
        ItemStack there = get(bench, group, index).m_41777_();
        if (there.m_41619_()) return false;
        int before = there.m_41613_();
        sp.m_150109_().m_36054_(there);
        // Adding to the inventory shrinks the copy to whatever did not fit, so an unchanged count
        // means nothing moved and the slot is left alone.
        if (there.m_41613_() == before) return false;
        set(bench, group, index, there);
        return true;
    }

    /**
     * Double-click: pull matching stacks from supply, staging and the player's inventory into the cursor,
     * partial stacks first.
     */
    static boolean gather(ServerPlayer sp, JewelersBenchBlockEntity bench) {
        ItemStack carried = carried(sp).m_41777_();
        if (carried.m_41619_()) return false;
        boolean changed = false;
        // Two passes over the same sources, stopping as soon as the cursor reaches its stack size.
        // Example: a cursor of 10, with a full 64 in supply and 20 in staging, takes the 20 in
        // pass 0 to reach 30, then 34 from the supply stack in pass 1.
        for (int pass = 0; pass < 2 && carried.m_41613_() < carried.m_41741_(); pass++) {
            for (String group : new String[]{"supply", "staging"}) {
                // Staging is skipped while the drawer is closed.
                if (!mayTake(bench, group)) continue;
                for (int i = 0; i < size(group) && carried.m_41613_() < carried.m_41741_(); i++) {
                    ItemStack there = get(bench, group, i).m_41777_();
                    if (take(there, carried, pass)) {
                        set(bench, group, i, there);
                        changed = true;
                    }
                }
            }
            // then the player's main inventory
            Inventory items = sp.m_150109_();
            for (int i = 0; i < items.f_35974_.size() && carried.m_41613_() < carried.m_41741_(); i++) {
                // take changes inventory stacks in place; they are not copied and written back the
                // way bench stacks are.
                ItemStack there = items.f_35974_.get(i);
                if (take(there, carried, pass)) changed = true;
            }
        }
        // The cursor is written back only when something was pulled.
        if (changed) setCarried(sp, carried);
        return changed;
    }

    /** One gather step: pass 0 takes only partial stacks, pass 1 tops up from anything matching. */
    private static boolean take(ItemStack from, ItemStack carried, int pass) {
        if (from.m_41619_() || !ItemStack.m_150942_(from, carried)) return false;
        // Pass 0 leaves full stacks alone, so partial ones are used up first.
        if (pass == 0 && from.m_41613_() >= from.m_41741_()) return false;
        // Moves whatever the cursor still has room for, up to the whole source stack.
        int n = Math.min(from.m_41613_(), carried.m_41741_() - carried.m_41613_());
        if (n <= 0) return false;
        from.m_41774_(n);
        carried.m_41769_(n);
        return true;
    }

    /** One mouse-wheel notch: positive takes a single from the stack, negative drops a single back. */
    static boolean wheel(ServerPlayer sp, JewelersBenchBlockEntity bench, String group, int index, int amount) {
        if (!inRange(group, index)) return false;
        ItemStack carried = carried(sp).m_41777_();
        ItemStack there = get(bench, group, index).m_41777_();
        // A negative amount moves one item from the cursor into the slot, either onto an empty
        // supply slot or onto a matching stack with room.
        if (amount < 0) {
            if (carried.m_41619_() || !mayPlace(bench, group, carried)) return false;
            if (there.m_41619_()) {
                if ("staging".equals(group)) return false; // same rule as pickup: no cursor dropping into the drawer
                set(bench, group, index, carried.m_41620_(1));
            } else if (ItemStack.m_150942_(there, carried) && there.m_41613_() < there.m_41741_()) {
                there.m_41769_(1);
                carried.m_41774_(1);
                set(bench, group, index, there);
            } else {
                return false;
            }
            setCarried(sp, carried);
            return true;
        }
        // A zero or positive amount moves one item from the slot to the cursor. The cursor must be
        // empty, or a matching stack below its stack size.
        if (there.m_41619_() || !mayTake(bench, group)) return false;
        if (!carried.m_41619_() && (!ItemStack.m_150942_(there, carried) || carried.m_41613_() >= carried.m_41741_())) return false;
        ItemStack one = there.m_41620_(1);
        // An empty cursor becomes the split-off single item; otherwise the cursor grows by one.
        if (carried.m_41619_()) carried = one; else carried.m_41769_(1);
        set(bench, group, index, there);
        setCarried(sp, carried);
        return true;
    }

    /** Painting drag: the carried stack spreads over the swept slots. */
    static boolean spread(ServerPlayer sp, JewelersBenchBlockEntity bench, String group, int[] targets, int button) {
        ItemStack carried = carried(sp).m_41777_();
        if (carried.m_41619_() || !mayPlace(bench, group, carried)) return false;
        List<Integer> valid = new ArrayList<>();
        for (int index : targets) {
            // Out-of-range and repeated indices are dropped, so each slot counts once when the
            // stack is divided.
            if (!inRange(group, index) || valid.contains(index)) continue;
            ItemStack there = get(bench, group, index);
            boolean fits = there.m_41619_()
                    // empty staging slots are only filled through stageAt
                    ? !"staging".equals(group)
                    : ItemStack.m_150942_(there, carried) && there.m_41613_() < there.m_41741_();
            if (fits) valid.add(index);
        }
        if (valid.isEmpty()) return false;
        // Left drag shares the cursor evenly, at least one per slot: 10 items over 3 slots gives 3
        // each and leaves 1 on the cursor. Right drag places one per slot.
        int each = button == 0 ? Math.max(1, carried.m_41613_() / valid.size()) : 1;
        boolean changed = false;
        for (int index : valid) {
            // Slots later in the list may get nothing once the cursor runs out, as when 2 items
            // are spread over 3 slots with each set to 1.
            if (carried.m_41619_()) break;
            ItemStack there = get(bench, group, index).m_41777_();
            // An empty slot can take a full stack of the carried item; an occupied slot takes only
            // up to its own stack size.
            int room = there.m_41619_() ? carried.m_41741_() : there.m_41741_() - there.m_41613_();
            int n = Math.min(Math.min(each, carried.m_41613_()), room);
            if (n <= 0) continue;
            // The slot gets a fresh stack with the combined count, and the cursor copy shrinks by
            // the same n.
            ItemStack next = there.m_41619_() ? carried.m_255036_(n) : there.m_255036_(there.m_41613_() + n);
            carried.m_41774_(n);
            set(bench, group, index, next);
            changed = true;
        }
        if (changed) setCarried(sp, carried);
        return changed;
    }

    /** Places the carried stack into the drawer at the requested pose. */
    static void stageAt(ServerPlayer sp, JewelersBenchBlockEntity bench, CompoundTag args) {
        ItemStack carried = carried(sp).m_41777_();
        if (carried.m_41619_()) return;
        if (!bench.drawerOpen()) { Feedback.fail(sp, "drawer_closed"); return; }
        if (!BenchOperations.isStageable(carried)) { Feedback.fail(sp, "drawer_cannot_take"); return; }
        int index = args.m_128451_("Index");
        // A requested slot that is out of range or occupied falls back to the first empty one,
        // which is negative when the drawer has none.
        if (index < 0 || index >= JewelersBenchBlockEntity.STAGING || !bench.staged(index).m_41619_()) {
            index = firstEmpty(bench);
        }
        // the requested pose is clamped, then moved to the nearest position clear of the other pieces
        StagingDrawer.Pose wanted = StagingDrawer.clamped(args.m_128457_("X"), args.m_128457_("Z"), args.m_128457_("Turn"));
        // A null pose is reported as a full drawer. It comes from having no free slot, from a
        // refused clamp or from having no clear position.
        StagingDrawer.Pose pose = index < 0 || wanted == null
                ? null : StagingDrawer.nearestClear(bench.stagedPoses(), index, wanted);
        if (pose == null) { Feedback.fail(sp, "drawer_full"); return; }
        int count = args.m_128451_("Count");
        // A Count of zero or less stages the whole cursor; otherwise at most Count is staged.
        // Either way the amount is capped at the stack size: a Count of 5 with 3 carried stages 3.
        int n = Math.min(count <= 0 ? carried.m_41613_() : Math.min(count, carried.m_41613_()),
                carried.m_41741_());
        bench.setStaged(index, carried.m_41620_(n), pose);
        setCarried(sp, carried);
        // This path does not go through slot, so it broadcasts the menu itself.
        sp.f_36095_.m_38946_();
        sound(sp, bench, 0.35f, 1.3f);
    }

    /** A pose adjustment from the editor: only takeable, occupied slots move. */
    static void stagePose(ServerPlayer sp, JewelersBenchBlockEntity bench, CompoundTag args) {
        int index = args.m_128451_("Index");
        // Requests that are invalid or not allowed return silently, with no feedback and no sound.
        if (index < 0 || index >= JewelersBenchBlockEntity.STAGING
                || bench.staged(index).m_41619_() || !mayTake(bench, "staging")) return;
        StagingDrawer.Pose wanted = StagingDrawer.clamped(args.m_128457_("X"), args.m_128457_("Z"), args.m_128457_("Turn"));
        if (wanted == null) return;
        StagingDrawer.Pose pose = StagingDrawer.nearestClear(bench.stagedPoses(), index, wanted);
        // When no clear position exists, the old pose stays.
        if (pose != null) bench.setStagedPose(index, pose);
    }

    /** First empty staging slot, or a negative index when there is none. */
    private static int firstEmpty(JewelersBenchBlockEntity bench) {
        return bench.firstEmptyStaging();
    }

    /** The slot group named by the message, or null when it is not a bench group. */
    static @Nullable String generationGroup(CompoundTag args) {
        String group = args.m_128461_("Group");
        // Any other value gives null.
        return "supply".equals(group) || "staging".equals(group) ? group : null;
    }

    private static void sound(ServerPlayer sp, JewelersBenchBlockEntity bench, float volume, float pitch) {
        // Plays the place sound at the bench's position with no player excluded, so the acting
        // player hears it too.
        sp.m_9236_().m_5594_(null, bench.m_58899_(), ModSounds.BENCH_PLACE.get(), SoundSource.BLOCKS, volume, pitch);
    }
}
