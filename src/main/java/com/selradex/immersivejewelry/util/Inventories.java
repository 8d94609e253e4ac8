package com.selradex.immersivejewelry.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Shared ingredient inventory helpers: counting, withdrawal and insertion.
 */
public final class Inventories {

    /** Total count of matching items in the player's inventory
     *  (creative reads as infinite). */
    public static int count(Player player, Ingredient ingredient) {
        // Creative reads as Integer.MAX_VALUE, so has() passes for any count. take() checks
        // creative first and removes nothing.
        if (player.m_150110_().f_35937_) {
            return Integer.MAX_VALUE;
        }
        // An ingredient whose only display items are skipped placeholders counts as empty here. It
        // matches nothing, even where test() alone would accept a stack.
        if (isEmpty(ingredient)) {
            return 0;
        }
        int total = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && ingredient.test(s)) {
                total += s.m_41613_();
            }
        }
        return total;
    }

    public static boolean has(Player player, @Nullable Ingredient ingredient, int count) {
        // A null ingredient or a count of zero or less means there is no requirement.
        return ingredient == null || count <= 0 || count(player, ingredient) >= count;
    }

    /** Withdraws {@code count} matching items — null when there aren't enough
     *  (creative takes nothing, returns empty). */
    @Nullable
    public static List<ItemStack> take(Player player, @Nullable Ingredient ingredient,
                                       int count) {
        List<ItemStack> out = new ArrayList<>();
        // Returning an empty list means nothing had to be taken. Callers must treat it differently
        // from null, which means a shortfall.
        if (ingredient == null || count <= 0 || player.m_150110_().f_35937_) {
            return out;
        }
        // The check comes before any removal, so a shortfall leaves the inventory untouched and
        // there is never a partial withdrawal.
        if (count(player, ingredient) < count) {
            return null;
        }
        Inventory inv = player.m_150109_();
        int left = count;
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && ingredient.test(s)) {
                // Slots are drained in index order. For example, a count of 10 over slots holding
                // 4 and 8 takes 4, then 6, and leaves 2 behind.
                int n = Math.min(left, s.m_41613_());
                out.add(s.m_41620_(n));
                left -= n;
            }
        }
        inv.m_6596_();
        return out;
    }

    /** Inserts with overflow falling onto the ground at the player. */
    public static void give(Player player, ItemStack stack) {
        if (!stack.m_41619_()) {
            ItemHandlerHelper.giveItemToPlayer(player, stack);
        }
    }

    /** A preview stack for UI display. */
    public static ItemStack display(@Nullable Ingredient ingredient, int count) {
        List<ItemStack> items = items(ingredient);
        // The count is clamped to at least 1, so a count of 0 still previews as a single item.
        return items.isEmpty() ? ItemStack.f_41583_ : items.get(0).m_255036_(Math.max(1, count));
    }

    /** Concrete display items of an ingredient — empty when the ingredient is
     *  null or empty; empty stacks and custom-named placeholder stacks are skipped. */
    public static List<ItemStack> items(@Nullable Ingredient ingredient) {
        if (ingredient == null || ingredient.m_43947_()) {
            return List.of();
        }
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : ingredient.m_43908_()) {
            // Stacks of Items.f_42127_ that carry a custom name are treated as placeholders and
            // never listed.
            if (!s.m_41619_() && !(s.m_150930_(Items.f_42127_) && s.m_41788_())) {
                out.add(s);
            }
        }
        return out;
    }

    public static boolean isEmpty(@Nullable Ingredient ingredient) {
        return items(ingredient).isEmpty();
    }

    private Inventories() {
    }
}
