/*
 * Server-side rules of a jeweler's bench. Each client action reaches command(), which checks
 * argument types and bounds, refuses commands aimed at an outdated work id or slot generation, and
 * dispatches to one handler. Handlers move stacks between the player's inventory, cursor, clamp,
 * dock, tray, supply slots, sockets and staging drawer. They also drive the BenchWork held by the
 * bench through planning, commit, setting and finishing, where setting and surface simulations
 * step on client work samples. On completion, new JewelryData is written onto a copy of the
 * clamped item, the work is cleared and an event is posted. The bench entity and its current work
 * are the state these handlers share.
 */
package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.advancement.ModAdvancements;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.event.JewelryCraftedEvent;
import com.selradex.immersivejewelry.api.event.JewelryReworkedEvent;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.integration.IJewelryAssistSource;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.item.PliersItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.migration.LegacyJewelcraft;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.quality.WorkmanshipGrade;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.util.StationEffects;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.SettingParams;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side operations of the jeweler's bench: placing and taking items, the staging
 * drawer, planning, setting and finishing work, reworks, and command dispatch.
 */
public final class BenchOperations {
    /** Slot-group names shared with the slots and commands. */
    public static final String CLAMP = "clamp", TRAY = "tray", SUPPLY = "supply", DOCK = "dock", SOCKET = "socket", STAGING = "staging";

    /** Upper bound on the preferred-slot list of a prepare command. */
    public static final int MAX_PREFERRED = 36;

    // ---- shared predicates (used by slot canPlace, screen and planner) --------------------

    private BenchOperations() {
    }

    /**
     * Walk-up click: place the held item into the first slot that accepts it, opening
     * the screen when nothing does. Sneaking with an empty hand takes the next item off
     * the bench instead.
     */
    public static void use(ServerPlayer player, JewelersBenchBlockEntity bench, InteractionHand hand) {
        // Another player's session on this bench blocks the click before anything is read or
        // moved, so two players never change the same bench through walk-up clicks.
        if (WorkSessionManager.heldByOther(player, bench.m_58899_())) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        ItemStack held = player.m_21120_(hand);
        // Sneaking with an empty hand takes from the bench instead of placing. Sneaking with an
        // item in hand falls through to the normal placing path below.
        if (player.m_36341_() && held.m_41619_()) {
            takeAny(player, bench);
            return;
        }
        // The item is placed only when some work group can take it right now. Otherwise, including
        // when the hand is empty, the click opens the station screen, so a full tray or occupied
        // clamp opens the screen rather than reporting a refusal.
        if (!held.m_41619_() && acceptsAnywhere(bench, held)) {
            // Checked before placing, because placing can shrink the held stack to empty, and an
            // empty stack no longer reports its original item.
            boolean pliers = held.m_41720_() instanceof PliersItem;
            // A null target and index -1 let the first accepting group take the item. The docked
            // message is sent only for pliers and only when placement succeeded.
            if (place(player, bench, held, null, -1, false) && pliers) {
                Feedback.info(player, "pliers_docked");
            }
            return;
        }
        JewelryStations.open(player, bench);
    }

    /** True when some clamp/dock/tray/supply group can take the stack. */
    public static boolean acceptsAnywhere(JewelersBenchBlockEntity bench, ItemStack stack) {
        // Only the four work groups are tried, each with index -1 so the whole group is scanned.
        // The staging drawer is not considered here.
        for (String target : new String[]{CLAMP, DOCK, TRAY, SUPPLY}) {
            if (accepts(bench, stack, target, -1)) return true;
        }
        return false;
    }

    /** Items a walk-up click may drop straight onto the bench. */
    public static boolean isWalkUpItem(ItemStack held) {
        // Passing a null bench to isSupply skips the repair check tied to the clamped piece, so
        // this result does not depend on any bench's contents.
        if (held.m_41619_()) return false;
        return held.m_41720_() instanceof JewelryBlankItem
                || held.m_41720_() instanceof JewelryItem
                || held.m_41720_() instanceof UnfinishedJewelryItem
                || held.m_41720_() instanceof PliersItem
                || held.m_41720_() instanceof CutGemItem
                || isSupply(held, null);
    }

    /** Work items: the walk-up set plus supplies for this bench. */
    public static boolean isWorkItem(ItemStack stack, @Nullable JewelersBenchBlockEntity bench) {
        // With a bench, isSupply also recognises repair material for the metal of the piece in the
        // clamp, which the walk-up test alone does not.
        return isWalkUpItem(stack) || isSupply(stack, bench);
    }

    /** Precise per-group acceptance (index < 0 = any slot of the group). */
    public static boolean accepts(JewelersBenchBlockEntity bench, ItemStack stack, String target, int index) {
        // An empty stack is never accepted, whatever the group.
        if (stack.m_41619_()) return false;
        return switch (target) {
            // The clamp takes a piece only when the bench is fully idle: empty clamp, no work and
            // no stone in any socket. These are the same three checks place() makes before
            // clamping.
            case CLAMP -> (stack.m_41720_() instanceof UnfinishedJewelryItem
                    || stack.m_41720_() instanceof JewelryBlankItem
                    || stack.m_41720_() instanceof JewelryItem)
                    && bench.clamp().m_41619_() && bench.work() == null && bench.seatedCount() == 0;
            case DOCK -> stack.m_41720_() instanceof PliersItem
                    && bench.dock().m_41619_();
            // Tray and supply acceptance go through fits(), which allows an empty slot or a
            // same-item, same-tag stack that still has room.
            case TRAY -> stack.m_41720_() instanceof CutGemItem
                    && fits(bench, TRAY, stack, index, JewelersBenchBlockEntity.TRAY);
            // Supply acceptance passes this bench, so repair material for the clamped piece counts
            // as a supply here.
            case SUPPLY -> isSupply(stack, bench) && fits(bench, SUPPLY, stack, index, JewelersBenchBlockEntity.SUPPLIES);
            default -> false;
        };
    }

    /**
     * An index inside the group checks only that one slot. Any other index, including -1 or one
     * past the end, scans the whole group. Example: with size 4, index 2 checks slot 2 alone,
     * while index 7 checks slots 0 to 3. Any group name other than TRAY reads the supply slots.
     */
    private static boolean fits(JewelersBenchBlockEntity bench, String group, ItemStack source, int index, int size) {
        int start = index >= 0 && index < size ? index : 0;
        int end = index >= 0 && index < size ? index + 1 : size;
        for (int i = start; i < end; i++) {
            ItemStack at = TRAY.equals(group) ? bench.tray(i) : bench.supply(i);
            // && binds tighter than ||, so the test reads: the slot is empty, or it holds the same
            // item with the same tags and is below its max stack size.
            if (at.m_41619_() || ItemStack.m_150942_(at, source) && at.m_41613_() < at.m_41741_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty-hand take: an idle clamp first, then packing committed work, then
     * clamp → tray → supply → staged → dock.
     */
    private static void takeAny(ServerPlayer player, JewelersBenchBlockEntity bench) {
        var work = bench.work();
        // An idle clamp with no work goes straight to the player, ahead of packing or any other
        // slot.
        if (!bench.clamp().m_41619_() && work == null) {
            take(player, bench, CLAMP, 0);
            return;
        }
        // Committed work leaves the bench only as a packed carrier, not piece by piece.
        if (bench.committed()) {
            pack(player, bench);
            return;
        }
        // Reached only with uncommitted work in place. take() then cancels the plan, which returns
        // seated stones to the tray before the clamped item is handed over.
        if (!bench.clamp().m_41619_()) {
            take(player, bench, CLAMP, 0);
            return;
        }
        // Takes only the first non-empty slot of the first non-empty group, then stops, so each
        // sneak-click removes one slot's stack.
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) if (!bench.tray(i).m_41619_()) {
            take(player, bench, TRAY, i);
            return;
        }
        for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) if (!bench.supply(i).m_41619_()) {
            take(player, bench, SUPPLY, i);
            return;
        }
        // Staged items go to the player's inventory (toWork false). Count 0 asks for the whole
        // staged stack.
        for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) if (!bench.staged(i).m_41619_()) {
            moveStaged(player, bench, i, 0, false);
            return;
        }
        // The dock is last, so pliers stay docked until every other group is empty.
        if (!bench.dock().m_41619_()) take(player, bench, DOCK, 0);
    }

    // ---- place --------------------------------------------------------------------------

    /**
     * Place a stack onto the bench. {@code target == null} means "first accepting slot".
     * Returns whether anything was placed; refusals are reported to the player unless
     * {@code quietIfNotAccepted} is set.
     */
    public static boolean place(ServerPlayer player, JewelersBenchBlockEntity bench, ItemStack source,
                                @Nullable String target, int index, boolean quietIfNotAccepted) {
        // Delegates with real set to false, so a creative player keeps the stack they hold.
        return place(player, bench, source, target, index, quietIfNotAccepted, false);
    }

    /**
     * @param real the stack is a real item moved from elsewhere on the bench, so it is
     * always consumed, even for creative players.
     */
    static boolean place(ServerPlayer player, JewelersBenchBlockEntity bench, ItemStack source,
                         @Nullable String target, int index, boolean quietIfNotAccepted, boolean real) {
        // An empty source is refused silently, without feedback, regardless of the quiet flag.
        if (source.m_41619_()) return false;
        // Creative players keep the source stack unless it is a real item being moved.
        boolean creative = !real && player.m_150110_().f_35937_;
        // An unfinished piece is not clamped as an item. The bench's unpack() reads the carrier
        // instead, and a false result refuses without consuming anything.
        if (source.m_41720_() instanceof UnfinishedJewelryItem && (target == null || CLAMP.equals(target))) {
            if (!bench.clamp().m_41619_() || bench.work() != null || bench.seatedCount() > 0) {
                return refuse(player, "clamp_occupied", quietIfNotAccepted);
            }
            if (!bench.unpack(source)) return refuse(player, "carrier_unreadable", quietIfNotAccepted);
            // One carrier is consumed only after unpack succeeds, so a carrier that fails to read
            // stays with the player.
            if (!creative) source.m_41774_(1);
            sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.8f, 0.9f);
            Feedback.info(player, "unpacked");
            return true;
        }
        // Blanks and finished pieces are clamped directly, one item at a time, under the same
        // idle-bench checks as unfinished pieces.
        if ((source.m_41720_() instanceof JewelryBlankItem || source.m_41720_() instanceof JewelryItem)
                && (target == null || CLAMP.equals(target))) {
            if (!bench.clamp().m_41619_() || bench.work() != null || bench.seatedCount() > 0) {
                return refuse(player, "clamp_occupied", quietIfNotAccepted);
            }
            // In creative a one-item copy is clamped and the source is untouched. Otherwise
            // exactly one item is split off the source stack.
            bench.setClamp(creative ? source.m_255036_(1) : source.m_41620_(1));
            sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.8f, 1.0f);
            // The hint depends on what ended up in the clamp: a finished piece gets the rework
            // hint, a blank gets the blank hint.
            Feedback.info(player, bench.clamp().m_41720_() instanceof JewelryItem
                    ? "bench_rework_hint" : "bench_blank_hint");
            return true;
        }
        if (source.m_41720_() instanceof PliersItem && (target == null || DOCK.equals(target))) {
            // The dock holds a single pair of pliers. A second pair is refused rather than
            // swapped.
            if (!bench.dock().m_41619_()) return refuse(player, "dock_occupied", quietIfNotAccepted);
            bench.setDock(creative ? source.m_255036_(1) : source.m_41620_(1));
            sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.6f, 1.4f);
            return true;
        }
        if (source.m_41720_() instanceof CutGemItem && (target == null || TRAY.equals(target))) {
            // Cut gems go to the tray through insert(), which honours the requested index in the
            // same way fits() does.
            return insert(player, bench, source, TRAY, index, JewelersBenchBlockEntity.TRAY, "tray_full", quietIfNotAccepted, creative);
        }
        if (isSupply(source, bench) && (target == null || SUPPLY.equals(target))) {
            // Supplies are matched against this bench, so repair material for the clamped metal is
            // accepted too.
            return insert(player, bench, source, SUPPLY, index, JewelersBenchBlockEntity.SUPPLIES, "supplies_full", quietIfNotAccepted, creative);
        }
        // With no target this refusal is never reported, whatever the quiet flag. With an explicit
        // target it is reported unless quiet is set.
        return refuse(player, "bench_cannot_take", quietIfNotAccepted || target == null);
    }

    /**
     * Two passes over the index range: pass 0 tops up a matching stack, pass 1 fills an empty
     * slot. Only one slot is filled per call, and whatever does not fit stays in the source.
     * Example: a source of 20 and a matching tray stack at 60 of 64 gives room 4, so 4 move, the
     * source keeps 16, and the call still returns true.
     */
    private static boolean insert(ServerPlayer player, JewelersBenchBlockEntity bench, ItemStack source,
                                  String group, int index, int size, String fullKey,
                                  boolean quiet, boolean creative) {
        int start = index >= 0 && index < size ? index : 0;
        int end = index >= 0 && index < size ? index + 1 : size;
        // Stack onto the first matching stack, else first empty — within range only.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i < end; i++) {
                ItemStack at = TRAY.equals(group) ? bench.tray(i) : bench.supply(i);
                boolean suitable = pass == 0
                        ? !at.m_41619_() && ItemStack.m_150942_(at, source) && at.m_41613_() < at.m_41741_()
                        : at.m_41619_();
                if (!suitable) continue;
                // An empty slot can take up to the source's own max stack size. A partly filled
                // slot takes its remaining room.
                int room = at.m_41619_() ? source.m_41741_() : at.m_41741_() - at.m_41613_();
                int moved = Math.min(room, source.m_41613_());
                // The slot gets a fresh copy with the new count, so the bench never holds the
                // source stack instance itself.
                ItemStack next = at.m_41619_() ? source.m_255036_(moved) : at.m_255036_(at.m_41613_() + moved);
                if (TRAY.equals(group)) bench.setTray(i, next);
                else bench.setSupply(i, next);
                // Creative sources are not shrunk, so the placed items are created rather than
                // moved.
                if (!creative) source.m_41774_(moved);
                sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.5f, 1.5f);
                return true;
            }
        }
        // Reached only when neither pass found a suitable slot in range. The group's full message
        // is sent unless quiet.
        return refuse(player, fullKey, quiet);
    }

    /**
     * A player places from their own inventory slot. {@code from == -1} is the item
     * carried on the cursor, which is written back after a successful placement.
     */
    public static void placeFrom(ServerPlayer player, JewelersBenchBlockEntity bench, int from,
                                 @Nullable String target, int index) {
        // An empty target string from the packet means the same as no target, so the first
        // accepting group is used.
        if (target != null && target.isEmpty()) target = null;
        // Any value below -1 is not a valid source. -1 alone means the cursor.
        if (from < -1) return;
        ItemStack source;
        if (from == -1) {
            // The cursor stack is the item carried in the player's open container menu.
            source = player.f_36095_.m_142621_();
        } else {
            // Slot indices past the main inventory list are ignored silently.
            if (from >= player.m_150109_().f_35974_.size()) return;
            source = player.m_150109_().f_35974_.get(from);
        }
        if (source.m_41619_()) return;
        if (place(player, bench, source, target, index, false)) {
            // The cursor is written back explicitly: an emptied stack becomes the shared empty
            // constant, and a partly used stack is set as carried again. Afterwards the container
            // broadcasts its changes so the client sees the new inventory.
            if (from < 0) player.f_36095_.m_142503_(source.m_41619_() ? ItemStack.f_41583_ : source);
            player.f_36095_.m_38946_();
        }
    }

    // ---- take ---------------------------------------------------------------------------

    /**
     * Take from a bench slot into the player's inventory. Taking the clamp cancels a
     * reversible plan first, which returns seated stones to the tray.
     */
    public static void take(ServerPlayer player, JewelersBenchBlockEntity bench, String target, int index) {
        // The switch sets out and clears the bench slot. The shared tail below then hands the item
        // to the player and plays the sound, so every early return skips both.
        var work = bench.work();
        ItemStack out;
        switch (target) {
            case CLAMP -> {
                if (bench.clamp().m_41619_()) return;
                if (work != null && work.irreversible()) {
                    // Irreversible work only leaves the bench by packing.
                    Feedback.fail(player, "work_committed_pack");
                    return;
                }
                // Cancelling first puts seated stones back into the tray and clears the work, so
                // the clamp never leaves while stones remain in its sockets.
                if (work != null) cancelPlan(player, bench, true);
                out = bench.clamp();
                bench.setClamp(ItemStack.f_41583_);
            }
            case TRAY -> {
                // The tray and supply slots are emptied only when they hold something. An empty
                // slot returns without sound or feedback.
                out = bench.tray(index);
                if (out.m_41619_()) return;
                bench.setTray(index, ItemStack.f_41583_);
            }
            case SUPPLY -> {
                out = bench.supply(index);
                if (out.m_41619_()) return;
                bench.setSupply(index, ItemStack.f_41583_);
            }
            case DOCK -> {
                out = bench.dock();
                if (out.m_41619_()) return;
                // Pliers cannot be taken while the setting sim reports a grip, because the grip
                // depends on the docked tool.
                if (work != null && work.setting() != null && work.setting().gripping()) {
                    Feedback.fail(player, "lift_first");
                    return;
                }
                bench.setDock(ItemStack.f_41583_);
            }
            // Unknown group names, including staging and socket, are ignored here. Staged items
            // move through moveStaged instead.
            default -> { return; }
        }
        // Inventories.give hands the stack to the player. It is called once for whichever group
        // was emptied.
        Inventories.give(player, out);
        sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.6f, 1.3f);
    }

    // ---- supplies -----------------------------------------------------------------------

    /**
     * Consumable bench supplies: polishing items, finish costs, repair material for the
     * clamped piece's metal, and nuggets.
     */
    public static boolean isSupply(ItemStack stack, @Nullable JewelersBenchBlockEntity bench) {
        if (stack.m_41619_()) return false;
        // Polishing compound and one fixed vanilla item are always supplies, with or without a
        // bench.
        if (stack.m_150930_(ModItems.POLISHING_COMPOUND.get()) || stack.m_150930_(Items.f_42403_)) {
            return true;
        }
        JewelryDefinitions defs = JewelryDefinitions.current();
        // A stack is a supply when it matches the cost of any finish. Finishes with a null or
        // empty cost ingredient are skipped.
        for (FinishDefinition f : defs.finishes()) {
            if (f.cost() != null && !Inventories.isEmpty(f.cost()) && f.cost().test(stack)) return true;
        }
        // Repair material counts only when a bench is given and its clamp holds an item that
        // carries JewelryData. The material depends on that piece's metal.
        if (bench != null) {
            JewelryData piece = JewelryData.get(bench.clamp()).orElse(null);
            if (piece != null) {
                var repair = BenchPlanner.repairIngredient(defs, piece.metal());
                if (repair != null && repair.test(stack)) return true;
            }
        }
        // Finally, anything in the forge nuggets item tag counts as a supply.
        return stack.m_204117_(ItemTags.create(new ResourceLocation("forge", "nuggets")));
    }

    /** Supplies in general, ingots, and any metal's repair material. */
    public static boolean maybeSupply(ItemStack stack) {
        // Broader than isSupply and independent of any clamp. On top of general supplies, it
        // accepts ingots and the repair material of every defined metal, so items can be staged
        // before the matching piece is clamped.
        if (isSupply(stack, null)) return true;
        if (stack.m_41619_()) return false;
        if (stack.m_204117_(ItemTags.create(new ResourceLocation("forge", "ingots")))) return true;
        for (MetalDefinition metal : JewelryDefinitions.current().metals()) {
            if (metal.repair() != null && !Inventories.isEmpty(metal.repair()) && metal.repair().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /** Items the staging drawer accepts: walk-up items and possible supplies. */
    public static boolean isStageable(ItemStack stack) {
        // The drawer accepts anything a walk-up click could place, plus anything that might later
        // become a supply.
        return isWalkUpItem(stack) || maybeSupply(stack);
    }

    public static void setDrawer(ServerPlayer player, JewelersBenchBlockEntity bench, boolean open) {
        // Setting the state the drawer already has does nothing, so no sound plays.
        if (bench.drawerOpen() == open) return;
        bench.setDrawerOpen(open);
        sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.35f, open ? 0.8f : 0.7f);
    }

    /** Stage a work item from an inventory slot (-1 = cursor). {@code count} 0 = all.
     * Returns the number actually moved; refusals are reported. */
    public static int stageIn(ServerPlayer player, JewelersBenchBlockEntity bench, int from, int count) {
        // A closed drawer refuses staging with feedback.
        if (!bench.drawerOpen()) {
            Feedback.fail(player, "drawer_closed");
            return 0;
        }
        // From must be -1 (cursor) or a main-inventory index, and a negative count is rejected.
        // These checks return 0 without feedback.
        if (from < -1 || from >= player.m_150109_().f_35974_.size() || count < 0) return 0;
        ItemStack source = from == -1 ? player.f_36095_.m_142621_()
                : player.m_150109_().f_35974_.get(from);
        if (source.m_41619_()) return 0;
        if (!isStageable(source)) {
            Feedback.fail(player, "drawer_cannot_take");
            return 0;
        }
        // Count 0 means the whole stack. A count larger than the stack is clamped to the stack
        // size.
        int wanted = count == 0 ? source.m_41613_() : Math.min(count, source.m_41613_());
        int moved = 0;
        // The same two-pass scheme as insert(), except that it keeps going across slots until the
        // wanted amount has moved. Example: wanting 10 with slot 0 holding a matching 60 of 64,
        // pass 0 moves 4 and pass 1 puts the other 6 into the first empty slot.
        for (int pass = 0; pass < 2 && moved < wanted; pass++) {
            for (int i = 0; i < JewelersBenchBlockEntity.STAGING && moved < wanted; i++) {
                ItemStack at = bench.staged(i);
                boolean suitable = pass == 0
                        ? !at.m_41619_() && ItemStack.m_150942_(at, source) && at.m_41613_() < at.m_41741_()
                        : at.m_41619_();
                if (!suitable) continue;
                int room = at.m_41619_() ? source.m_41741_() : at.m_41741_() - at.m_41613_();
                int n = Math.min(room, wanted - moved);
                // Each staged slot gets a fresh copy, so the drawer never shares the source stack
                // instance.
                bench.setStaged(i, at.m_41619_() ? source.m_255036_(n) : at.m_255036_(at.m_41613_() + n));
                // The source always shrinks here, creative players included, so staging moves
                // items and never creates them.
                source.m_41774_(n);
                moved += n;
            }
        }
        // moved is 0 only when no slot had room, which is reported as a full drawer.
        if (moved == 0) {
            Feedback.fail(player, "drawer_full");
            return 0;
        }
        // As in placeFrom, a cursor source is written back and the container is synced after the
        // move.
        if (from == -1) player.f_36095_.m_142503_(source.m_41619_() ? ItemStack.f_41583_ : source);
        player.f_36095_.m_38946_();
        sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.4f, 1.6f);
        return moved;
    }

    /**
     * Move staged items from a drawer slot onto the bench ({@code toWork}) or into the
     * player's inventory. Only the items that fit move; the rest stay staged. Returns the
     * number actually moved.
     */
    public static int moveStaged(ServerPlayer player, JewelersBenchBlockEntity bench, int index,
                                 int count, boolean toWork) {
        // The index must be a staging slot and count must be non-negative. Otherwise nothing
        // moves, and no feedback is sent.
        if (index < 0 || index >= JewelersBenchBlockEntity.STAGING || count < 0) return 0;
        ItemStack staged = bench.staged(index);
        if (staged.m_41619_()) return 0;
        // Count 0 asks for the whole staged stack. A larger count is clamped to what is staged.
        int wanted = count == 0 ? staged.m_41613_() : Math.min(count, staged.m_41613_());
        // A separate copy of the wanted amount is moved. Placing or adding it shrinks the copy, so
        // what is left in it shows how much did not fit.
        ItemStack moving = staged.m_255036_(wanted);
        if (toWork) {
            // real is true so that even creative players lose what was placed from the copy. The
            // moved count below relies on that shrink.
            if (!place(player, bench, moving, null, -1, false, true)) return 0;
        } else {
            // Adding to the inventory shrinks the copy by the amount stored. If the count is
            // unchanged, nothing fit and the staged slot stays as it was.
            player.m_150109_().m_36054_(moving);
            if (moving.m_41613_() == wanted) {
                Feedback.fail(player, "inventory_full");
                return 0;
            }
            sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.6f, 1.3f);
        }
        // Example: wanting 16 when the copy comes back with 6 gives moved 10. The drawer slot then
        // drops by 10, and the partial-move message reports 10 of 16.
        int moved = wanted - moving.m_41613_();
        if (moved <= 0) return 0;
        // The drawer slot is replaced with its remaining count. A count of zero leaves an empty
        // stack in the slot.
        bench.setStaged(index, staged.m_255036_(staged.m_41613_() - moved));
        player.f_36095_.m_38946_();
        if (moved < wanted) Feedback.info(player, "moved_part", moved, wanted);
        return moved;
    }

    // ---- plan ---------------------------------------------------------------------------

    private record Candidate(boolean staged, int index, GemData gem, int preference) { }

    /**
     * Pull matching cut stones for {@code design} into the bench tray from the player's
     * inventory (and the staging drawer when permitted), honouring the preferred-slot
     * list and never mixing gem families. The outcome is always reported to the player.
     */
    public static void prepare(ServerPlayer player, JewelersBenchBlockEntity bench,
                               @Nullable ResourceLocation designId, @Nullable ResourceLocation gem,
                               int[] prefer, boolean fromStaging) {
        // The design is resolved from the player's level. An unknown id, or a design BenchPlanner
        // does not return, ends the call with design_unavailable.
        JewelryDesignRecipe design = BenchPlanner.design(player.m_9236_(), designId);
        if (design == null) {
            Feedback.fail(player, "design_unavailable");
            return;
        }
        // Count stones already present: seated ones (same design only) and the tray.
        var work = bench.work();
        // Seated stones count toward the target only when the bench's current work is this same
        // design. For another design, those sockets would be replanned anyway.
        boolean sameDesign = work != null && design.m_6423_().equals(work.design());
        ResourceLocation family = null;
        int have = 0;
        if (sameDesign) {
            for (int s = 0; s < design.stones(); s++) {
                GemData g = CutGemItem.data(bench.socket(s)).orElse(null);
                if (g != null && design.accepts(g)) {
                    // The first counted stone fixes the gem family. Later seated stones are
                    // counted without a family check, since seat() already refuses mixed gems.
                    family = family == null ? g.gem() : family;
                    have++;
                }
            }
        }
        // Tray stones of another family are skipped and do not count. Example: a ruby family with
        // 1 ruby and 2 sapphires in the tray gives have 1.
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
            GemData g = CutGemItem.data(bench.tray(i)).orElse(null);
            if (g != null && design.accepts(g) && (family == null || family.equals(g.gem()))) {
                family = family == null ? g.gem() : family;
                have += bench.tray(i).m_41613_();
            }
        }
        // family stays null when nothing on the bench counts and no gem was requested. The first
        // stone actually moved then fixes it.
        if (family == null) family = gem; // requested gem when nothing is present yet
        // Example: a 3-stone design with 1 seated and 1 in the tray gives need 1. Zero or less
        // reports the bench ready without moving anything.
        int need = design.stones() - have;
        if (need <= 0) {
            Feedback.info(player, "prepare_ready", design.stones());
            return;
        }

        List<Candidate> candidates = new ArrayList<>();
        NonNullList<ItemStack> inventory = player.m_150109_().f_35974_;
        for (int i = 0; i < inventory.size(); i++) {
            GemData g = CutGemItem.data(inventory.get(i)).orElse(null);
            // Only cut stones the design accepts become candidates. The family filter is applied
            // later, while moving.
            if (g == null || !design.accepts(g)) continue;
            int rank = -1;
            // If a slot appears more than once in prefer, its last position wins. Entries beyond
            // MAX_PREFERRED are ignored even if the array is longer.
            for (int p = 0; p < prefer.length && p < MAX_PREFERRED; p++) {
                if (prefer[p] == i) rank = p;
            }
            candidates.add(new Candidate(false, i, g, rank < 0 ? Integer.MAX_VALUE : rank));
        }
        // Drawer stones are only considered when asked for, and they never take part in the
        // preferred-slot ranking.
        if (fromStaging) {
            for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
                GemData g = CutGemItem.data(bench.staged(i)).orElse(null);
                if (g != null && design.accepts(g)) {
                    candidates.add(new Candidate(true, i, g, Integer.MAX_VALUE));
                }
            }
        }
        // Preferred slots first, then the best cut.
        candidates.sort(Comparator.comparingInt(Candidate::preference)
                .thenComparing(c -> -c.gem().cutQuality()));

        int moved = 0;
        boolean trayFull = false;
        for (Candidate c : candidates) {
            // The loop stops once enough stones have moved or the tray has no room left for any
            // stone.
            if (moved >= need || trayFull) break;
            // Stones of another family are skipped, which is how a single prepare call never mixes
            // gem families.
            if (family != null && !family.equals(c.gem().gem())) continue;
            // Drawer stacks are re-read after each removal, because setStaged replaces the slot's
            // stack. Inventory stacks are shrunk in place.
            ItemStack source = c.staged() ? bench.staged(c.index()) : inventory.get(c.index());
            // Moves one stone per iteration. Each stone first tries to stack onto a tray match,
            // then takes an empty tray slot.
            while (moved < need && !source.m_41619_() && CutGemItem.data(source).isPresent()) {
                // A failed insert means neither a matching stack with room nor an empty slot
                // exists. The stone stays where it was, and the outer loop stops.
                if (!trayInsert(bench, source.m_255036_(1))) {
                    trayFull = true;
                    break;
                }
                // The first stone actually moved fixes the family when none was known. It already
                // equals the family in every other case.
                family = c.gem().gem();
                moved++;
                if (c.staged()) {
                    bench.setStaged(c.index(), source.m_255036_(source.m_41613_() - 1));
                    source = bench.staged(c.index());
                } else {
                    source.m_41774_(1);
                }
            }
        }
        if (moved > 0) {
            // The container is synced only if the inventory or drawer changed.
            player.f_36095_.m_38946_();
            sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.5f, 1.5f);
        }
        // There are three outcomes. All needed stones moved; the tray filled first; or the player
        // ran out of matching stones. Each reports moved and missing counts.
        int missing = need - moved;
        if (missing <= 0) {
            Feedback.info(player, "prepared", moved);
        } else if (trayFull) {
            Feedback.fail(player, "prepared_tray_full", moved, missing);
        } else {
            Feedback.fail(player, "prepared_missing", moved, missing);
        }
    }

    /** Add one stone to the tray: onto the first matching stack, else the first empty slot. */
    private static boolean trayInsert(JewelersBenchBlockEntity bench, ItemStack one) {
        // A stack is topped up only when it has the same item and tags, so cut stones with
        // different data take separate slots.
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
            ItemStack at = bench.tray(i);
            if (!at.m_41619_() && ItemStack.m_150942_(at, one) && at.m_41613_() < at.m_41741_()) {
                bench.setTray(i, at.m_255036_(at.m_41613_() + 1));
                return true;
            }
        }
        // firstEmptyTray returns a negative value when no tray slot is empty, which is treated as
        // a full tray.
        int empty = bench.firstEmptyTray();
        if (empty < 0) return false;
        bench.setTray(empty, one);
        return true;
    }

    // ---- recipe / order work ------------------------------------------------------------

    public static void selectDesign(ServerPlayer player, JewelersBenchBlockEntity bench, @Nullable ResourceLocation id) {
        ItemStack frame = bench.clamp();
        // Planning needs a blank in the clamp that carries BlankData. A finished piece or an
        // unreadable blank is refused.
        if (!(frame.m_41720_() instanceof JewelryBlankItem blankItem)
                || BlankData.get(frame).isEmpty()) {
            Feedback.fail(player, "need_blank");
            return;
        }
        BenchWork work = bench.work();
        // Existing work can be replanned only while it is an assembly that has not become
        // irreversible. Rework kinds must be finished or packed first.
        if (work != null && (work.kind() != BenchWork.Kind.ASSEMBLE || work.irreversible())) {
            Feedback.fail(player, "work_committed_pack");
            return;
        }
        JewelryDesignRecipe design = BenchPlanner.design(player.m_9236_(), id);
        // The design's form must match the blank's form, and the player must know the design.
        if (design == null || !design.form().equals(blankItem.form()) || !DesignKnowledge.knows(player, design)) {
            Feedback.fail(player, "design_unavailable");
            return;
        }
        // New work receives two random longs from the player's random source, passed before and
        // after the kind.
        if (work == null) work = new BenchWork(player.m_217043_().m_188505_(),
                BenchWork.Kind.ASSEMBLE, player.m_217043_().m_188505_());
        work.setDesign(design.m_6423_());
        // Stones seated beyond the design's count go back to the tray.
        for (int s = design.stones(); s < JewelersBenchBlockEntity.SOCKETS; s++) {
            if (bench.socket(s).m_41619_()) continue;
            returnToTray(player, bench, s);
        }
        // Build the setting sim for this design, keeping the seats of stones already placed.
        SettingSim old = work.setting();
        // These provisional params take an assist factor of 1. commit() rebuilds them later with
        // the player's assist difficulty and the stones actually seated.
        SettingParams provisional = BenchPlanner.settingParams(JewelryDefinitions.server(), design,
                design.stones(), seatedStones(bench, design.stones()),
                BenchPlanner.pliersPrecision(bench.dock()),
                WorkSessionManager.preferences(player.m_20148_()), 1f);
        SettingSim sim = new SettingSim(provisional, SettingSim.Mode.SET);
        // Seat values carry over from the old sim for sockets both sims have. Sockets the old sim
        // lacked start at 0, and the first restored array is all zero.
        if (old != null) {
            float[] seats = new float[provisional.sockets()];
            for (int s = 0; s < seats.length && s < old.params().sockets(); s++) seats[s] = old.seat(s);
            sim.restore(new float[provisional.sockets() * provisional.points()], seats);
        }
        work.setSetting(sim);
        // A finish the design still allows is kept. Otherwise the first allowed finish in
        // definition order is chosen, or null when the design allows none.
        if (work.finish() == null || !design.allowsFinish(work.finish())) {
            work.setFinish(defaultFinish(design));
        }
        // The work is bumped and then stored back on the bench, so the bench sees the updated
        // plan.
        work.bump();
        bench.setWork(work);
        sound(player, bench, ModSounds.SKETCH_LEARN.get(), 0.4f, 1.3f);
    }

    @Nullable
    private static ResourceLocation defaultFinish(JewelryDesignRecipe design) {
        // Returns the first finish in definition order that the design allows, or null if none is
        // allowed.
        for (FinishDefinition f : JewelryDefinitions.server().finishes()) {
            if (design.allowsFinish(f.id())) return f.id();
        }
        return null;
    }

    public static void selectFinish(ServerPlayer player, JewelersBenchBlockEntity bench, @Nullable ResourceLocation id) {
        BenchWork work = bench.work();
        var finish = JewelryDefinitions.server().finish(id);
        // Missing work or an unknown finish id is ignored silently, without feedback.
        if (work == null || finish == null) return;
        boolean refinish = work.kind() == BenchWork.Kind.REFINISH;
        // Finishes are chosen only for assembly and refinish work, and they lock once paid or once
        // the surface sim has started.
        if ((work.kind() != BenchWork.Kind.ASSEMBLE && !refinish) || work.finishPaid()
                || (work.surface() != null && work.surface().started())) {
            Feedback.fail(player, "finish_locked");
            return;
        }
        JewelryDesignRecipe design = BenchPlanner.design(player.m_9236_(), work.design());
        // A design that cannot be resolved does not block the choice. Only a resolved design can
        // refuse a finish.
        if (design != null && !design.allowsFinish(finish.id())) {
            Feedback.fail(player, "finish_unavailable");
            return;
        }
        // A refinish must change the finish. Choosing the finish the clamped piece already has is
        // refused.
        if (refinish && JewelryData.get(bench.clamp()).map(d -> finish.id().equals(d.finish())).orElse(false)) {
            Feedback.fail(player, "finish_same");
            return;
        }
        work.setFinish(finish.id());
        // Rebuild the surface sim for the new finish.
        if (work.stage() == BenchWork.Stage.FINISHING) {
            // A surface sim exists only in the finishing stage, so it is rebuilt only there.
            // Earlier stages pick up the new finish when beginFinishing builds the sim.
            work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(JewelryDefinitions.server(),
                    SurfaceParams.Mode.forFinish(finish.visualProfile()), finish, work.seed(), 0f,
                    WorkSessionManager.preferences(player.m_20148_()))));
        }
        work.bump();
        bench.setWork(work);
    }

    public static void seat(ServerPlayer player, JewelersBenchBlockEntity bench, int trayIndex,
                            int socket, float dx, float dy, float turn) {
        BenchWork work = bench.work();
        // Seating needs an uncommitted assembly with a setting sim, which selectDesign creates.
        // With no work the player is asked to choose a design; otherwise the socket is reported as
        // held.
        if (work == null || work.kind() != BenchWork.Kind.ASSEMBLE || work.committed() || work.setting() == null) {
            Feedback.fail(player, work == null ? "choose_design" : "socket_held");
            return;
        }
        JewelryDesignRecipe design = BenchPlanner.design(player.m_9236_(), work.design());
        // The socket must be below both the design's stone count and the sim's socket count.
        // Out-of-range sockets are ignored silently.
        if (design == null || socket < 0 || socket >= design.stones()
                || socket >= work.setting().params().sockets()) return;
        if (!bench.socket(socket).m_41619_()) {
            Feedback.fail(player, "socket_taken");
            return;
        }
        // Only one stone moves from the tray into the socket.
        ItemStack stone = bench.tray(trayIndex);
        GemData data = CutGemItem.data(stone).orElse(null);
        // A tray slot without a cut stone, including an empty one, is ignored silently.
        if (data == null) return;
        if (!design.accepts(data)) {
            Feedback.fail(player, "stone_not_accepted");
            return;
        }
        // All seated stones must be the same gem.
        for (int s = 0; s < design.stones(); s++) {
            GemData other = CutGemItem.data(bench.socket(s)).orElse(null);
            if (other != null && !other.gem().equals(data.gem())) {
                Feedback.fail(player, "stones_mismatch");
                return;
            }
        }
        // The one stone and the remainder are separate copies. The tray slot is set to the empty
        // constant when nothing remains.
        ItemStack one = stone.m_255036_(1);
        ItemStack rest = stone.m_255036_(stone.m_41613_() - 1);
        bench.setTray(trayIndex, rest.m_41619_() ? ItemStack.f_41583_ : rest);
        bench.setSocket(socket, one);
        // The sim records the stone's offset and turn in that socket. Lifting later clears it
        // again through unseat().
        work.setting().seat(socket, dx, dy, turn);
        work.bump();
        // changed() is called because bench slots were modified, on top of the work bump.
        bench.changed();
        sound(player, bench, ModSounds.BENCH_SEAT.get(), 0.6f, 1.25f);
    }

    public static void lift(ServerPlayer player, JewelersBenchBlockEntity bench, int socket, int trayIndex) {
        BenchWork work = bench.work();
        if (work == null || work.setting() == null
                || socket < 0 || socket >= work.setting().params().sockets()) return;
        // During removal, lifting takes stones out of a finished piece, which follows its own
        // rules. Other kinds use the planning path below.
        if (work.kind() == BenchWork.Kind.REMOVE) {
            liftForRemoval(player, bench, work, socket, trayIndex);
            return;
        }
        // Ordinary lifting only undoes seating on an uncommitted assembly with a stone in that
        // socket.
        if (work.kind() != BenchWork.Kind.ASSEMBLE || work.committed() || bench.socket(socket).m_41619_()) {
            Feedback.fail(player, "socket_held");
            return;
        }
        // The requested tray slot is used only when it is in range and empty. Otherwise the first
        // empty slot is used, and a lifted stone never stacks onto a tray stack.
        int into = trayIndex >= 0 && trayIndex < JewelersBenchBlockEntity.TRAY && bench.tray(trayIndex).m_41619_()
                ? trayIndex : bench.firstEmptyTray();
        if (into < 0) {
            Feedback.fail(player, "tray_full"); // the stone stays seated
            return;
        }
        bench.setTray(into, bench.socket(socket));
        bench.setSocket(socket, ItemStack.f_41583_);
        // unseat() keeps the sim in step with the emptied socket, mirroring seat() in the seating
        // path.
        work.setting().unseat(socket);
        work.bump();
        bench.changed();
        sound(player, bench, ModSounds.BENCH_SEAT.get(), 0.5f, 1.5f);
    }

    /**
     * Discard a reversible plan: seated stones return to the tray and the work is
     * cleared. Irreversible work is refused.
     */
    public static void cancelPlan(ServerPlayer player, JewelersBenchBlockEntity bench, boolean quiet) {
        BenchWork work = bench.work();
        // Nothing to cancel returns silently, whatever quiet says.
        if (work == null) return;
        if (work.irreversible()) {
            if (!quiet) Feedback.fail(player, "work_committed_pack");
            return;
        }
        // Every socket is scanned, not only the design's count, so no stone is left seated after
        // the work is cleared.
        for (int s = 0; s < JewelersBenchBlockEntity.SOCKETS; s++) {
            if (!bench.socket(s).m_41619_()) returnToTray(player, bench, s);
        }
        bench.setWork(null);
    }

    private static void returnToTray(ServerPlayer player, JewelersBenchBlockEntity bench, int socket) {
        ItemStack stone = bench.socket(socket);
        // Into an empty tray slot, otherwise to the player.
        int into = bench.firstEmptyTray();
        // A stone goes into an empty tray slot if there is one, otherwise straight to the player,
        // so returning never fails.
        if (into >= 0) bench.setTray(into, stone);
        else Inventories.give(player, stone);
        bench.setSocket(socket, ItemStack.f_41583_);
    }

    private static List<GemData> seatedStones(JewelersBenchBlockEntity bench, int count) {
        // Empty sockets are skipped, so the list can be shorter than count and its positions need
        // not match socket numbers.
        List<GemData> out = new ArrayList<>();
        for (int s = 0; s < count; s++) {
            CutGemItem.data(bench.socket(s)).ifPresent(out::add);
        }
        return out;
    }

    // ---- commit -------------------------------------------------------------------------

    /** Commit an assembly plan: validate frame, design, stones, finish and tools, then
     * start the setting stage with a sim built from the seated stones. */
    static boolean commit(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        // These checks repeat selectDesign's, because the clamp contents and the player's design
        // knowledge are checked again when the work actually commits.
        ItemStack frame = bench.clamp();
        BlankData blank = BlankData.get(frame).orElse(null);
        JewelryDesignRecipe design = BenchPlanner.design(player.m_9236_(), work.design());
        if (!(frame.m_41720_() instanceof JewelryBlankItem blankItem)
                || blank == null
                || design == null || !design.form().equals(blankItem.form())
                || !DesignKnowledge.knows(player, design)) {
            Feedback.fail(player, "design_unavailable");
            return false;
        }
        List<GemData> stones = new ArrayList<>();
        // Each socket below the design's stone count must hold a cut stone. The first empty one
        // refuses with the required count.
        for (int s = 0; s < design.stones(); s++) {
            GemData g = CutGemItem.data(bench.socket(s)).orElse(null);
            if (g == null) {
                Feedback.fail(player, "design_needs_stones", design.stones());
                return false;
            }
            // Every socket of the design must hold an accepted stone, all of one gem.
            if (!design.accepts(g) || (!stones.isEmpty() && !stones.get(0).gem().equals(g.gem()))) {
                Feedback.fail(player, "stones_mismatch");
                return false;
            }
            stones.add(g);
        }
        // A finish chosen and allowed by the design is required before any tool touches the piece.
        var finish = JewelryDefinitions.server().finish(work.finish());
        if (finish == null || !design.allowsFinish(finish.id())) {
            Feedback.fail(player, "choose_finish");
            return false;
        }
        // Prong designs need pliers in the dock at commit time. Other styles commit without them.
        if (design.style() == SettingStyle.PRONG
                && !(bench.dock().m_41720_() instanceof PliersItem)) {
            Feedback.fail(player, "need_pliers");
            return false;
        }
        // API listeners may deny the craft.
        Optional<Component> denied =
                ImmersiveJewelryAPI.craftDenial(player, design, blank, stones);
        if (denied.isPresent()) {
            Feedback.fail(player, denied.get());
            return false;
        }
        // Configure the setting sim from the real seated stones.
        SettingSim provisional = work.setting();
        // Unlike the provisional params in selectDesign, these use the stones actually seated and
        // the player's assist difficulty for setting.
        SettingParams params = BenchPlanner.settingParams(JewelryDefinitions.server(), design,
                design.stones(), stones, BenchPlanner.pliersPrecision(bench.dock()),
                WorkSessionManager.preferences(player.m_20148_()),
                ImmersiveJewelryAPI.assistDifficulty(player, IJewelryAssistSource.Kind.SETTING));
        SettingSim sim = new SettingSim(params, SettingSim.Mode.SET);
        float[] seats = new float[params.sockets()];
        // Seats carry over from the provisional sim. Sockets it lacked, or all sockets when there
        // was none, start at 0.9. Example: a provisional sim with 2 sockets and new params with 3
        // gives seats {old0, old1, 0.9}.
        for (int s = 0; s < seats.length; s++) {
            seats[s] = provisional != null && s < provisional.params().sockets() ? provisional.seat(s) : 0.9f;
        }
        sim.restore(new float[params.sockets() * params.points()], seats);
        work.setSetting(sim);
        // The order is commit, then move to the setting stage, then bump, then store on the bench.
        // A refused commit returns earlier and leaves the work untouched.
        work.commit();
        work.setStage(BenchWork.Stage.SETTING);
        work.bump();
        bench.setWork(work);
        return true;
    }

    // ---- input --------------------------------------------------------------------------

    public static void input(ServerPlayer player, JewelersBenchBlockEntity bench, long workId,
                             List<WorkSample> samples) {
        BenchWork work = bench.work();
        // Samples for another work id, or for a bench with no work, are dropped silently.
        if (work == null || work.id() != workId) return;
        switch (work.stage()) {
            // Planning samples go to the setting path too, so the first real tool contact there
            // can commit the plan.
            case PLAN, SETTING -> setting(player, bench, work, samples);
            case FINISHING -> surface(player, bench, work, samples);
            default -> { }
        }
    }

    private static void setting(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work,
                                List<WorkSample> samples) {
        SettingSim sim = work.setting();
        if (sim == null) return;
        // Prong settings are worked with pliers and every other style with the pusher. The
        // sample's aux value must name that tool to count as contact.
        boolean prong = sim.params().style() == SettingStyle.PRONG;
        int tool = prong ? SettingSim.TOOL_PLIERS : SettingSim.TOOL_PUSHER;
        boolean pliers = bench.dock().m_41720_() instanceof PliersItem;
        List<WorkSample> usable = new ArrayList<>(samples.size());
        boolean touches = false;
        // Flag bit 1 marks contact; samples with the wrong tool (or prongs without pliers) lose it.
        for (WorkSample s : samples) {
            boolean contact = s.has(WorkSample.FLAG_CONTACT) && s.aux() == tool && (!prong || pliers);
            touches |= contact;
            // Samples without valid contact are still stepped, with the contact bit cleared. The
            // sim keeps receiving tool motion while not touching the piece.
            usable.add(contact ? s : new WorkSample(s.a(), s.b(), s.c(), s.target(), s.aux(),
                    s.flags() & ~WorkSample.FLAG_CONTACT));
        }
        // The first real contact on an uncommitted assembly commits it. If commit fails, the whole
        // batch is dropped. sim is re-read because commit replaces the setting sim.
        if (touches && work.kind() == BenchWork.Kind.ASSEMBLE && !work.committed()) {
            if (!commit(player, bench, work)) return;
            sim = work.setting();
        }
        if (touches && prong && !work.pliersCharged()) {
            // Pliers wear once per work.
            work.markPliersCharged();
            wearPliers(player, bench);
            // Wear may break the pliers and empty the dock. The batch is then dropped before any
            // sample is stepped.
            if (!(bench.dock().m_41720_() instanceof PliersItem)) return;
        }
        int events = 0;
        // Event bits from every sample are OR-ed together, so each kind of feedback plays at most
        // once per batch.
        for (WorkSample s : usable) events |= sim.step(s);
        work.bump();
        bench.workChanged();
        settingFeedback(player, bench, events);
        // The all-secured message needs a securing event in this batch, so it is sent when the
        // last stone becomes secure rather than on every later batch.
        if ((events & SettingSim.EVENT_SECURED) != 0 && work.kind() == BenchWork.Kind.ASSEMBLE && sim.allSecured()) {
            Feedback.info(player, "all_secured");
        }
    }

    private static void wearPliers(ServerPlayer player, JewelersBenchBlockEntity bench) {
        // A copy is damaged and written back, rather than changing the docked stack in place.
        ItemStack pliers = bench.dock().m_41777_();
        // Creative players and items that cannot take damage cause no wear.
        if (player.m_150110_().f_35937_ || !pliers.m_41763_()) return;
        pliers.m_41721_(pliers.m_41773_() + 1);
        // Damage reaching max breaks the pliers. Example: with max damage 64, a pair at 63 goes to
        // 64, so the dock is emptied and the break sound plays.
        if (pliers.m_41773_() >= pliers.m_41776_()) {
            bench.setDock(ItemStack.f_41583_);
            player.m_9236_().m_5594_(null, bench.m_58899_(), SoundEvents.f_12018_,
                    SoundSource.BLOCKS, 0.8f, 1f);
            Feedback.fail(player, "pliers_broke");
        } else {
            bench.setDock(pliers);
        }
    }

    private static void settingFeedback(ServerPlayer player, JewelersBenchBlockEntity bench, int events) {
        // A chip plays for everyone including the worker. Over-bend and prong contact sounds go to
        // others only, since they come from the worker's own actions.
        if ((events & SettingSim.EVENT_CHIP) != 0) sound(player, bench, ModSounds.WHEEL_CHIP.get(), 0.7f, 1.4f);
        if ((events & SettingSim.EVENT_OVER) != 0) othersSound(player, bench, ModSounds.BENCH_BEND.get(), 0.6f, 0.9f);
        if ((events & SettingSim.EVENT_CONTACT) != 0) othersSound(player, bench, ModSounds.BENCH_PRONG.get(), 0.5f, 1.1f);
    }

    private static void beginFinishing(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        var finish = JewelryDefinitions.server().finish(work.finish());
        // A missing finish definition falls back to polish mode, so finishing can still start.
        SurfaceParams.Mode mode = finish != null ? SurfaceParams.Mode.forFinish(finish.visualProfile()) : SurfaceParams.Mode.POLISH;
        work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(JewelryDefinitions.server(), mode, finish,
                work.seed(), 0f, WorkSessionManager.preferences(player.m_20148_()))));
        work.setStage(BenchWork.Stage.FINISHING);
        work.bump();
        bench.setWork(work);
        sound(player, bench, ModSounds.BENCH_SEAT.get(), 0.8f, 1.0f);
        Feedback.info(player, "stones_secured");
    }

    private static void surface(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work,
                                List<WorkSample> samples) {
        SurfaceSim sim = work.surface();
        if (sim == null) return;
        // The tool that counts as contact depends on the surface mode and its current phase.
        int tool = sim.params().mode().tool(sim.phase());
        boolean touches = false;
        for (WorkSample s : samples) touches |= s.has(WorkSample.FLAG_CONTACT) && s.aux() == tool;
        // Supplies are paid the first time the right tool touches.
        if (touches && !paid(player, bench, work)) return;
        int events = 0;
        // Stepping stops as soon as the surface is complete, so the rest of the batch is not
        // applied to a finished surface.
        for (WorkSample s : samples) {
            events |= sim.step(s);
            if (sim.complete()) break;
        }
        work.bump();
        bench.workChanged();
        // A phase event in this batch tells the player to wipe.
        if ((events & SurfaceSim.EVENT_PHASE) != 0) Feedback.info(player, "patina_wipe");
        // Completion is checked after the batch. complete() ignores work already finalized.
        if (sim.complete()) complete(player, bench, work);
    }

    /** Consume the one-time supply cost for finish/repair work; false refuses the action. */
    private static boolean paid(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        if (work.kind() == BenchWork.Kind.REPAIR) {
            // Repair material is charged once per repair work. The repairPaid flag makes later
            // contacts free.
            if (work.repairPaid()) return true;
            JewelryData piece = JewelryData.get(bench.clamp()).orElse(null);
            var repair = piece == null ? null : BenchPlanner.repairIngredient(JewelryDefinitions.server(), piece.metal());
            // No ingredient means the clamped piece is unreadable or its metal has no repair
            // material. The contact is refused.
            if (repair == null) {
                Feedback.fail(player, "repair_no_material");
                return false;
            }
            // A repair always costs exactly one matching item from the bench supply slots.
            if (!takeSupply(player, bench, repair, 1)) {
                Feedback.fail(player, "repair_missing", Inventories.display(repair, 1).m_41786_());
                return false;
            }
            work.markRepairPaid();
            return true;
        }
        if (work.finishPaid()) return true;
        var finish = JewelryDefinitions.server().finish(work.finish());
        if (finish == null) {
            Feedback.fail(player, "choose_finish");
            return false;
        }
        // A finish with no cost, a zero count or an empty ingredient is marked paid without taking
        // anything.
        if (finish.cost() != null && finish.costCount() > 0 && !Inventories.isEmpty(finish.cost())
                && !takeSupply(player, bench, finish.cost(), finish.costCount())) {
            Feedback.fail(player, "finish_cost", Inventories.display(finish.cost(), finish.costCount()).m_41786_());
            return false;
        }
        work.markFinishPaid();
        return true;
    }

    /** Consume {@code count} matching items from the bench supply slots; false if short. */
    private static boolean takeSupply(ServerPlayer player, JewelersBenchBlockEntity bench,
                                      Ingredient cost, int count) {
        // Creative players are never charged, and the supply slots stay untouched.
        if (player.m_150110_().f_35937_) return true;
        int have = 0;
        for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) {
            if (cost.test(bench.supply(i))) have += bench.supply(i).m_41613_();
        }
        // The total is counted before anything is removed, so a shortfall never takes a partial
        // payment. Example: a cost of 3 with 2 in slot 0 and 2 in slot 4 takes 2 and then 1.
        if (have < count) return false;
        int left = count;
        for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES && left > 0; i++) {
            ItemStack s = bench.supply(i);
            if (cost.test(s)) {
                int n = Math.min(left, s.m_41613_());
                // A slot emptied here holds a zero-count copy rather than the shared empty
                // constant.
                bench.setSupply(i, s.m_255036_(s.m_41613_() - n));
                left -= n;
            }
        }
        return true;
    }

    private static void complete(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        // The finalized flag ensures a completed work is never applied twice.
        if (work.finalized()) return; // already completed
        switch (work.kind()) {
            case ASSEMBLE -> completeAssembly(player, bench, work);
            case REPAIR -> completeRepair(player, bench, work);
            case REFINISH -> completeRefinish(player, bench, work);
            default -> { }
        }
    }

    private static void completeAssembly(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        ItemStack frame = bench.clamp();
        BlankData blank = BlankData.get(frame).orElse(null);
        SettingSim sim = work.setting();
        // Completion needs a readable blank in the clamp and a setting sim. Without them it
        // returns without finalizing, so the work stays on the bench.
        if (!(frame.m_41720_() instanceof JewelryBlankItem blankItem)
                || blank == null || sim == null) return;
        // A chipped stone comes out one damage tier worse.
        List<GemData> stones = new ArrayList<>();
        // Stones are read from every sim socket that holds one. A chipped socket's stone is stored
        // one damage tier worse.
        for (int s = 0; s < sim.params().sockets(); s++) {
            GemData g = CutGemItem.data(bench.socket(s)).orElse(null);
            if (g != null) stones.add(sim.chipped(s) ? g.withDamage(g.damage().worse()) : g);
        }
        if (stones.isEmpty()) return; // nothing seated — not a completion
        // Finalized is set before the result is built, so re-entering complete() for this work
        // does nothing.
        work.markFinalized();
        float setting = sim.quality();
        EnumSet<SettingDefect> defects = sim.defects();
        float cut = 0f;
        for (GemData g : stones) cut += g.cutQuality();
        // Cut quality is averaged over the stones. Example: stones at 0.8 and 0.6 give cut 0.7,
        // which Workmanship.compute combines with the blank's smithing quality and the sim's
        // setting quality.
        cut /= stones.size();
        float workmanship = Workmanship.compute(blank.smithingQuality(), cut, setting);
        // Metal, smithing data, integrity and rework count come from the blank, the design and
        // finish from the work, and the player's name is recorded on the piece.
        JewelryData data = new JewelryData(blankItem.form(), blank.metal(), stones, work.design(),
                work.finish(), blank.smithingQuality(), setting, workmanship, blank.integrity(),
                blank.reworks(), defects, player.m_36316_().getName(), false, blank.smithing());
        ItemStack result = JewelryFactory.stack(data);
        // Carry the frame's foreign data over to the result.
        ForeignData.carry(frame, result);
        // The crafted event is posted with the finished stack before it goes into the clamp.
        MinecraftForge.EVENT_BUS.post(new JewelryCraftedEvent(player, result, data, bench.m_58899_()));
        // Sockets are cleared because their stones now live in the result's data, and the result
        // replaces the blank in the clamp.
        for (int s = 0; s < JewelersBenchBlockEntity.SOCKETS; s++) bench.setSocket(s, ItemStack.f_41583_);
        bench.setClamp(result);
        bench.setWork(null);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, bench.m_58899_(), ModSounds.BENCH_FINISH.get(), SoundSource.BLOCKS, 0.8f, 1f);
        // Effect colour comes from the first stone's gem, falling back to a generic gem
        // definition.
        int color = JewelryDefinitions.server().gemOrGeneric(stones.get(0).gem()).color();
        StationEffects.send(level, bench.m_58899_(), StationEffects.FINISHED, color, workmanship);
        int xp = BenchPlanner.experience(workmanship, stones.size());
        if (xp > 0) {
            // Experience orbs spawn at the bench's centre, raised by 0.6.
            ExperienceOrb.m_147082_(level, Vec3.m_82512_(bench.m_58899_()).m_82520_(0.0, 0.6, 0.0), xp);
        }
        ModAdvancements.award(player, "set_in_stone");
        var grade = WorkmanshipGrade.of(workmanship);
        // Ordinal comparison relies on the grade enum's declared order, so FINE and every later
        // grade award the fine jewelry advancement.
        if (grade.ordinal() >= WorkmanshipGrade.FINE.ordinal()) {
            ModAdvancements.award(player, "fine_jewelry");
        }
        if (grade == WorkmanshipGrade.MASTERWORK) {
            ModAdvancements.award(player, "masterwork");
        }
        Feedback.info(player, "piece_finished", grade.displayName());
    }

    private static void completeRepair(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        ItemStack piece = bench.clamp();
        JewelryData data = JewelryData.get(piece).orElse(null);
        // Without JewelryData on the clamped item, the repair does not complete and the work
        // stays.
        if (data == null) return;
        work.markFinalized();
        float cap = BenchPlanner.repairCap(data.reworks());
        // Example: cap 0.9, integrity 0.5 and a configured amount of 0.25 give 0.75. Starting at
        // 0.8, the same amount is capped at 0.9.
        float integrity = Math.min(cap, data.integrity() + (float) ServerConfig.get(ServerConfig.REPAIR_AMOUNT));
        // New data is applied to a copy, and the copy then replaces the clamp contents.
        ItemStack result = piece.m_41777_();
        data.withIntegrity(integrity).apply(result);
        bench.setClamp(result);
        bench.setWork(null);
        sound(player, bench, ModSounds.BENCH_REPAIR.get(), 0.9f, 1.0f);
        StationEffects.send(player.m_284548_(), bench.m_58899_(), StationEffects.POLISH, 0xffe0a0, 0.6f);
        ModAdvancements.award(player, "good_as_new");
        // The event receives its own copy of the result, separate from the stack in the clamp.
        MinecraftForge.EVENT_BUS.post(new JewelryReworkedEvent(
                player, JewelryReworkedEvent.Action.REPAIRED, result.m_41777_()));
    }

    private static void completeRefinish(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work) {
        ItemStack piece = bench.clamp();
        JewelryData data = JewelryData.get(piece).orElse(null);
        // Refinishing needs readable data and a chosen finish. Otherwise it does not finalize, and
        // the work stays.
        if (data == null || work.finish() == null) return;
        work.markFinalized();
        ItemStack result = piece.m_41777_();
        data.withFinish(work.finish()).apply(result); // quality is unchanged
        bench.setClamp(result);
        bench.setWork(null);
        sound(player, bench, ModSounds.BENCH_POLISH.get(), 0.9f, 1.0f);
        StationEffects.send(player.m_284548_(), bench.m_58899_(), StationEffects.POLISH, 0xffffff, 1f);
        MinecraftForge.EVENT_BUS.post(new JewelryReworkedEvent(
                player, JewelryReworkedEvent.Action.REFINISHED, result.m_41777_()));
    }

    // ---- rework begin -------------------------------------------------------------------

    public static void begin(ServerPlayer player, JewelersBenchBlockEntity bench, String kindId,
                             @Nullable ResourceLocation finishId) {
        // Only an idle bench can begin a rework. Existing work must be finished, cancelled or
        // packed first.
        if (bench.work() != null) {
            Feedback.fail(player, "work_in_progress");
            return;
        }
        ItemStack piece = bench.clamp();
        JewelryData data = JewelryData.get(piece).orElse(null);
        // Reworks apply only to finished pieces that carry JewelryData.
        if (!(piece.m_41720_() instanceof JewelryItem) || data == null) {
            Feedback.fail(player, "rework_needs_piece");
            return;
        }
        BenchWork.Kind kind;
        try {
            // The kind name is matched case-insensitively against the enum. An unknown name is
            // ignored silently.
            kind = BenchWork.Kind.valueOf(kindId.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return;
        }
        long seed = player.m_217043_().m_188505_();
        // The first random long is drawn separately. The seed drawn above also feeds the surface
        // and setting sims built below.
        BenchWork work = new BenchWork(player.m_217043_().m_188505_(), kind, seed);
        // The design may not resolve. Later code treats a null design as placing no restriction on
        // finishes.
        var design = BenchPlanner.design(player.m_9236_(), data.design());
        work.setDesign(data.design());
        var defs = JewelryDefinitions.server();
        var prefs = WorkSessionManager.preferences(player.m_20148_());
        switch (kind) {
            case ASSEMBLE -> {
                // Assembly starts through design selection on a blank, not here.
                return;
            }
            case REPAIR -> {
                float cap = BenchPlanner.repairCap(data.reworks());
                // A 0.001 tolerance treats integrity that is effectively at the cap as not needing
                // repair.
                if (data.integrity() >= cap - 0.001f) {
                    Feedback.info(player, "repair_not_needed");
                    return;
                }
                // A repair is refused up front when the piece's metal has no repair material,
                // since it could never be paid.
                if (BenchPlanner.repairIngredient(defs, data.metal()) == null) {
                    Feedback.fail(player, "repair_no_material");
                    return;
                }
                // Surface damage scales with the integrity lost below the cap.
                float damage = (cap - data.integrity()) / Math.max(0.05f, cap);
                // Example: cap 0.8 and integrity 0.6 give damage 0.25. The 0.05 floor keeps the
                // divisor positive even when the cap is zero.
                work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(defs, SurfaceParams.Mode.REPAIR,
                        null, seed, damage, prefs)));
            }
            case REFINISH -> {
                var finish = defs.finish(finishId);
                // An unknown finish id is reported the same way as choosing the piece's current
                // finish.
                if (finish == null || finish.id().equals(data.finish())) {
                    Feedback.fail(player, "finish_same");
                    return;
                }
                if (design != null && !design.allowsFinish(finish.id())) {
                    Feedback.fail(player, "finish_unavailable");
                    return;
                }
                work.setFinish(finish.id());
                work.setSurface(new SurfaceSim(BenchPlanner.surfaceParams(defs,
                        SurfaceParams.Mode.forFinish(finish.visualProfile()), finish, seed, 0f, prefs)));
            }
            case RETIGHTEN, REMOVE -> {
                // Retightening and removal need at least one stone in the piece.
                if (!data.hasGem()) {
                    Feedback.fail(player, "no_stones");
                    return;
                }
                // The setting style comes from the design, which may be unresolved. Pliers are
                // required only for prong styles.
                var style = BenchPlanner.style(design);
                if (style == SettingStyle.PRONG && !(bench.dock().m_41720_() instanceof PliersItem)) {
                    Feedback.fail(player, "need_pliers");
                    return;
                }
                SettingParams params = BenchPlanner.settingParams(defs, design, data.gems().size(),
                        data.gems(), BenchPlanner.pliersPrecision(bench.dock()), prefs,
                        ImmersiveJewelryAPI.assistDifficulty(player, IJewelryAssistSource.Kind.SETTING));
                // Removal and retightening share params but run the sim in different modes.
                // restore then rebuilds the sim's state from the piece's data and seed.
                SettingSim sim = new SettingSim(params, kind == BenchWork.Kind.REMOVE
                        ? SettingSim.Mode.REMOVE : SettingSim.Mode.RETIGHTEN);
                BenchPlanner.restore(sim, data, seed, kind == BenchWork.Kind.REMOVE);
                work.setSetting(sim);
                if (kind == BenchWork.Kind.RETIGHTEN) {
                    // Retightening stores the piece's setting quality and the restored sim's
                    // starting quality, so finishWork can add only the change made during this
                    // work.
                    work.setRetightenBaseline(data.settingQuality(), sim.quality());
                } else {
                    // Removal keeps the original stone list. Lifted sockets are tracked against
                    // it, and the piece's gems are rebuilt from it.
                    work.setOriginal(data.gems());
                }
            }
            default -> { }
        }
        // Reached only for kinds that did not return early. The new work is stored and the start
        // sound plays.
        bench.setWork(work);
        sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.6f, 1.1f);
    }

    /** Finish the current step: move a secured assembly on to finishing, or apply a
     * finished retighten to the clamped piece. */
    public static void finishWork(ServerPlayer player, JewelersBenchBlockEntity bench, long workId) {
        BenchWork work = bench.work();
        // Commands for another work id, or a bench with no work, are ignored silently.
        if (work == null || work.id() != workId) return;
        // Assembly moves on only with every stone secured and nothing gripped.
        if (work.kind() == BenchWork.Kind.ASSEMBLE && work.stage() == BenchWork.Stage.SETTING
                && work.setting() != null) {
            // A gripping tool must be lifted first. Every stone must be secured before the
            // assembly moves to finishing.
            if (work.setting().gripping()) {
                Feedback.fail(player, "lift_first");
            } else if (!work.setting().allSecured()) {
                Feedback.fail(player, "stones_not_secured");
            } else {
                beginFinishing(player, bench, work);
            }
            return;
        }
        // Other kinds finish through their own completion paths. Only retightening is applied
        // here.
        if (work.kind() != BenchWork.Kind.RETIGHTEN) return;
        SettingSim sim = work.setting();
        ItemStack piece = bench.clamp();
        JewelryData data = JewelryData.get(piece).orElse(null);
        // A retighten applies once: not while gripping, and not after it has been finalized.
        if (sim == null || data == null || sim.gripping() || work.finalized()) return;
        work.markFinalized();
        // Only the change made by this retighten is added to the stored setting quality.
        float setting = Math.max(0f, Math.min(1f,
                work.priorSetting() + (sim.quality() - work.baseline())));
        EnumSet<SettingDefect> defects = sim.defects();
        // Chipped-stone and scratched-metal defects already on the piece persist, added to the
        // defects the sim reports.
        if (data.defects().contains(SettingDefect.CHIPPED_STONE)) defects.add(SettingDefect.CHIPPED_STONE);
        if (data.defects().contains(SettingDefect.SCRATCHED_METAL)) defects.add(SettingDefect.SCRATCHED_METAL);
        List<GemData> stones = new ArrayList<>(data.gems());
        // Chipped sockets worsen the matching stored stone by one damage tier. Only sockets that
        // exist in both the list and the sim are checked.
        for (int s = 0; s < stones.size() && s < sim.params().sockets(); s++) {
            if (sim.chipped(s)) stones.set(s, stones.get(s).withDamage(stones.get(s).damage().worse()));
        }
        JewelryData next = data.withGems(stones);
        // Workmanship is recomputed from the piece's smithing and cut quality with the new setting
        // value.
        next = next.withSetting(setting, Workmanship.compute(next.smithingQuality(), next.cutQuality(), setting), defects);
        ItemStack result = piece.m_41777_();
        next.apply(result);
        bench.setClamp(result);
        bench.setWork(null);
        sound(player, bench, ModSounds.BENCH_SEAT.get(), 0.8f, 1.1f);
        MinecraftForge.EVENT_BUS.post(new JewelryReworkedEvent(
                player, JewelryReworkedEvent.Action.RETIGHTENED, result.m_41777_()));
        Feedback.info(player, "retighten_done");
    }

    private static void liftForRemoval(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work, int socket, int trayIndex) {
        SettingSim sim = work.setting();
        // A socket already lifted, or one past the original stone list, is ignored silently.
        if (sim == null || work.lifted(socket) || socket >= work.original().size()) return;
        // A stone can only be lifted once the sim reports its socket as opened.
        if (!sim.opened(socket)) {
            Feedback.fail(player, "socket_closed");
            return;
        }
        ItemStack piece = bench.clamp();
        JewelryData data = JewelryData.get(piece).orElse(null);
        if (data == null) return;
        // Tray choice works as in ordinary lifting. With no empty slot, nothing changes and the
        // socket stays unlifted.
        int into = trayIndex >= 0 && trayIndex < JewelersBenchBlockEntity.TRAY && bench.tray(trayIndex).m_41619_()
                ? trayIndex : bench.firstEmptyTray();
        if (into < 0) {
            Feedback.fail(player, "tray_full");
            return;
        }
        GemData stone = work.original().get(socket);
        // Strain above 0.3 on the socket makes the recovered stone one damage tier worse.
        if (sim.strain(socket) > 0.3f) stone = stone.withDamage(stone.damage().worse());
        // Legacy pieces give back their original inset when the gem is unknown to the
        // current definitions; otherwise a cut stone is created.
        ItemStack legacy = data.legacyConverted()
                ? LegacyJewelcraft.legacyInset(piece)
                : ItemStack.f_41583_;
        // The legacy inset is used only when one exists and the stone's gem is missing from the
        // current definitions. Otherwise a cut gem item is created from the stone data.
        ItemStack loose = !legacy.m_41619_()
                && JewelryDefinitions.server().gem(stone.gem()) == null
                ? legacy.m_41777_() : CutGemItem.create(stone);
        // The socket is marked lifted before the remaining list is built, so the stone just lifted
        // is left out of the piece.
        work.markLifted(socket);
        // Frame out: remove this stone's data from the piece.
        List<GemData> remaining = new ArrayList<>();
        for (int s = 0; s < work.original().size(); s++) {
            if (!work.lifted(s)) remaining.add(work.original().get(s));
        }
        ItemStack updated = piece.m_41777_();
        // The piece in the clamp is replaced by a copy carrying only the stones not yet lifted.
        data.withGems(remaining).apply(updated);
        bench.setTray(into, loose);
        bench.setClamp(updated);
        work.bump();
        bench.setWork(work);
        sound(player, bench, ModSounds.BENCH_PRONG.get(), 0.7f, 0.8f);
        // When every original stone has been lifted, removal completes within the same call.
        if (work.liftedCount() >= work.original().size()) completeRemoval(player, bench, work, data);
    }

    private static void completeRemoval(ServerPlayer player, JewelersBenchBlockEntity bench, BenchWork work, JewelryData data) {
        SettingSim sim = work.setting();
        // Without a sim, removal quality defaults to 1.
        float quality = sim != null ? sim.removalQuality() : 1f;
        // The frame's blank data comes from the piece, the removal quality and whether the sim
        // scratched the metal.
        BlankData frame = BenchPlanner.frameAfterRemoval(data, quality,
                sim != null && sim.defects().contains(SettingDefect.SCRATCHED_METAL));
        // Turn the emptied piece back into a blank of its form, if that form has one.
        Item item = JewelryFactory.blankItemFor(data.form());
        // A form without a blank item leaves an empty stack, so the clamp is cleared and the event
        // carries an empty copy.
        ItemStack blank = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        if (!blank.m_41619_()) {
            frame.apply(blank);
            // Foreign data is copied from the old clamp contents before the clamp is replaced.
            ForeignData.carry(bench.clamp(), blank);
        }
        work.markFinalized();
        bench.setClamp(blank);
        bench.setWork(null);
        ModAdvancements.award(player, "recovered_stone");
        MinecraftForge.EVENT_BUS.post(new JewelryReworkedEvent(
                player, JewelryReworkedEvent.Action.STONES_REMOVED, blank.m_41777_()));
        Feedback.info(player, "removal_done");
    }

    public static void pack(ServerPlayer player, JewelersBenchBlockEntity bench) {
        // Refuse while a tool is gripping or touching the work.
        BenchWork work = bench.work();
        if (work != null && ((work.setting() != null && work.setting().gripping())
                || (work.surface() != null && work.surface().contact()))) {
            Feedback.fail(player, "lift_first");
            return;
        }
        // The bench's pack() builds the carrier. An empty result means there was nothing to pack.
        ItemStack carrier = bench.pack();
        if (carrier.m_41619_()) {
            Feedback.fail(player, "nothing_to_pack");
            return;
        }
        Inventories.give(player, carrier);
        sound(player, bench, ModSounds.BENCH_PLACE.get(), 0.7f, 0.8f);
        Feedback.info(player, "packed");
    }

    // ---- command dispatch ----------------------------------------------------------------

    /**
     * Execute one command after argument and staleness checks; refused commands
     * resync the bench to the client.
     */
    public static void command(ServerPlayer player, JewelersBenchBlockEntity bench, WorkCommand command,
                               long workId, CompoundTag args) {
        // Invalid arguments are refused before any state is read. syncSoon resends bench state so
        // the client drops its optimistic view.
        if (!argumentsValid(command, args)) {
            WorkInputService.refused(player, command, "arguments");
            bench.syncSoon();
            return;
        }
        // A stale command is refused and resynced. Unlike invalid arguments, it also tells the
        // player.
        if (stale(bench, command, workId, args)) {
            WorkInputService.refused(player, command, "stale");
            Feedback.fail(player, "stale_action");
            bench.syncSoon();
            return;
        }
        switch (command) {
            // Tags are read after argumentsValid has checked them for the commands that need them,
            // so types and bounds match what the handlers expect.
            case PLACE -> placeFrom(player, bench, args.m_128451_("From"), args.m_128461_("Target"), args.m_128451_("Index"));
            case TAKE -> take(player, bench, args.m_128461_("Target"), args.m_128451_("Index"));
            case SELECT_DESIGN -> selectDesign(player, bench, ResourceLocation.m_135820_(args.m_128461_("Design")));
            case SELECT_FINISH -> selectFinish(player, bench, ResourceLocation.m_135820_(args.m_128461_("Finish")));
            case SEAT -> seat(player, bench, args.m_128451_("Tray"), args.m_128451_("Socket"),
                    args.m_128457_("Dx"), args.m_128457_("Dy"), args.m_128457_("Turn"));
            // Tray is optional for LIFT. -1 lets lift() choose the first empty tray slot.
            case LIFT -> lift(player, bench, args.m_128451_("Socket"), args.m_128441_("Tray") ? args.m_128451_("Tray") : -1);
            case CANCEL_PLAN -> cancelPlan(player, bench, false);
            case BEGIN -> begin(player, bench, args.m_128461_("Kind"), ResourceLocation.m_135820_(args.m_128461_("Finish")));
            case FINISH_WORK -> finishWork(player, bench, workId);
            case PACK -> pack(player, bench);
            case DRAWER -> setDrawer(player, bench, args.m_128471_("Open"));
            case STAGE_IN -> stageIn(player, bench, args.m_128451_("From"), args.m_128451_("Count"));
            case MOVE_STAGED -> moveStaged(player, bench, args.m_128451_("Index"), args.m_128451_("Count"),
                    "work".equals(args.m_128461_("To")));
            case PREPARE -> prepare(player, bench, ResourceLocation.m_135820_(args.m_128461_("Design")),
                    args.m_128425_("Gem", 8) ? ResourceLocation.m_135820_(args.m_128461_("Gem")) : null,
                    args.m_128465_("Prefer"), args.m_128471_("FromStaging"));
            // Slot, stage-at and stage-pose commands are handled by BenchStorage with the raw
            // arguments.
            case SLOT -> BenchStorage.slot(player, bench, args);
            case STAGE_AT -> BenchStorage.stageAt(player, bench, args);
            case STAGE_POSE -> BenchStorage.stagePose(player, bench, args);
            default -> { }
        }
    }

    /** Type and bounds validation of command arguments (NBT tag type ids: 1 byte, 3 int,
     * 5 float, 8 string, 11 int array). */
    static boolean argumentsValid(WorkCommand command, CompoundTag args) {
        // Each command requires its tags with exact NBT types. Commands not listed here carry no
        // required arguments and pass.
        return switch (command) {
            case PLACE -> has(args, "From", 3) && args.m_128451_("From") >= -1
                    && has(args, "Index", 3);
            case TAKE -> has(args, "Target", 8) && has(args, "Index", 3)
                    && args.m_128451_("Index") >= 0;
            case SELECT_DESIGN -> has(args, "Design", 8);
            case SELECT_FINISH -> has(args, "Finish", 8);
            // SEAT bounds the tray index here, because seat() reads the tray slot directly.
            // Offsets and turn must be finite floats.
            case SEAT -> has(args, "Tray", 3) && has(args, "Socket", 3)
                    && args.m_128451_("Tray") >= 0 && args.m_128451_("Tray") < JewelersBenchBlockEntity.TRAY
                    && finite(args, "Dx") && finite(args, "Dy") && finite(args, "Turn");
            case LIFT -> has(args, "Socket", 3)
                    && (!args.m_128441_("Tray") || has(args, "Tray", 3));
            case BEGIN -> has(args, "Kind", 8);
            case DRAWER -> has(args, "Open", 1);
            // From -1 is the cursor; Count 0 stages the whole stack.
            case STAGE_IN -> has(args, "From", 3) && args.m_128451_("From") >= -1
                    && has(args, "Count", 3) && args.m_128451_("Count") >= 0;
            case MOVE_STAGED -> has(args, "Index", 3) && has(args, "Count", 3)
                    && args.m_128451_("Count") >= 0 && has(args, "To", 8);
            // Prefer is optional. When given, it must be an int array no longer than
            // MAX_PREFERRED.
            case PREPARE -> has(args, "Design", 8)
                    && (!args.m_128441_("Prefer") || has(args, "Prefer", 11)
                        && args.m_128465_("Prefer").length <= MAX_PREFERRED);
            case SLOT -> BenchStorage.slotArgumentsValid(args);
            case STAGE_AT -> finite(args, "X") && finite(args, "Z") && finite(args, "Turn")
                    && has(args, "Count", 3) && args.m_128451_("Count") >= 0
                    && (!args.m_128441_("Index") || has(args, "Index", 3));
            case STAGE_POSE -> has(args, "Index", 3)
                    && finite(args, "X") && finite(args, "Z") && finite(args, "Turn");
            default -> true;
        };
    }

    private static boolean has(CompoundTag args, String key, int type) {
        // Succeeds only when the key exists with exactly the given tag type id. A compatible but
        // different numeric type fails.
        return args.m_128425_(key, type);
    }

    private static boolean finite(CompoundTag args, String key) {
        // Rejects NaN and infinite values, as well as keys that are missing or not stored as
        // floats.
        return has(args, key, 5) && Float.isFinite(args.m_128457_(key));
    }

    /**
     * Whether a command was issued against an outdated work id or slot generation.
     */
    static boolean stale(JewelersBenchBlockEntity bench, WorkCommand command, long workId, CompoundTag args) {
        var work = bench.work();
        // These commands act on a specific work, so they are stale whenever no work exists or its
        // id differs.
        boolean ofWork = command == WorkCommand.SEAT || command == WorkCommand.LIFT
                || command == WorkCommand.FINISH_WORK;
        if (ofWork && (work == null || work.id() != workId)) return true;
        // These commands only check a non-zero work id against a present work.
        boolean mayFollow = command == WorkCommand.SELECT_FINISH
                || command == WorkCommand.CANCEL_PLAN || command == WorkCommand.PACK;
        // These commands are stale only when both sides name a work and the ids differ. A zero id,
        // or a bench with no work, passes.
        if (mayFollow && work != null && workId != 0L && work.id() != workId) return true;
        if (!args.m_128425_("Gen", 3)) return false; // no generation sent: nothing to compare
        int index;
        String group;
        switch (command) {
            // Each checked command maps to the slot group and index it addresses. TAKE uses the
            // client's own target string as the group.
            case TAKE -> { group = args.m_128461_("Target"); index = args.m_128451_("Index"); }
            case SEAT -> { group = TRAY; index = args.m_128451_("Tray"); }
            case LIFT -> { group = SOCKET; index = args.m_128451_("Socket"); }
            case PACK -> { group = CLAMP; index = 0; }
            case MOVE_STAGED, STAGE_POSE -> { group = STAGING; index = args.m_128451_("Index"); }
            case SLOT -> {
                group = BenchStorage.generationGroup(args);
                index = args.m_128451_("Index");
                // Gather and spread interactions are not generation-checked.
                if (group == null || "gather".equals(args.m_128461_("Kind"))
                        || "spread".equals(args.m_128461_("Kind"))) return false;
            }
            // Commands not listed, such as PLACE or STAGE_IN, never fail the generation check.
            default -> { return false; }
        }
        // The command is stale when the bench's generation for that slot differs from the one the
        // client saw.
        return bench.generation(group, index) != args.m_128451_("Gen");
    }

    // ---- helpers ------------------------------------------------------------------------

    private static boolean refuse(ServerPlayer player, String key, boolean quiet) {
        // Always returns false, so callers can return its result directly as a failed placement.
        if (!quiet) Feedback.fail(player, key);
        return false;
    }

    private static void sound(ServerPlayer player, JewelersBenchBlockEntity bench, SoundEvent sound, float volume, float pitch) {
        // Passing no player sends the sound to everyone nearby, the working player included.
        player.m_9236_().m_5594_(null, bench.m_58899_(), sound, SoundSource.BLOCKS, volume, pitch);
    }

    /** Sounds for everyone nearby except the working player. */
    private static void othersSound(ServerPlayer player, JewelersBenchBlockEntity bench, SoundEvent sound, float volume, float pitch) {
        player.m_9236_().m_5594_(player, bench.m_58899_(), sound, SoundSource.BLOCKS, volume, pitch);
    }
}
