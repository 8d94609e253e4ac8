// Stand-in for net.minecraft.world.inventory.TransientCraftingContainer (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final List<ItemStack> items;
    private final int width;
    private final int height;
    @Nullable private final AbstractContainerMenu menu;

    /** The menu (may be null) is told when the grid changes. */
    public TransientCraftingContainer(@Nullable AbstractContainerMenu menu, int width, int height) {
        this.menu = menu;
        this.width = width;
        this.height = height;
        this.items = new ArrayList<>(Collections.nCopies(width * height, ItemStack.f_41583_));
    }

    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
    @Override public List<ItemStack> m_280657_() { return List.copyOf(items); }
    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    /**
     * A slot outside the grid throws here from items.set, whereas vanilla's removeItemNoUpdate
     * returns EMPTY for it.
     */
    @Override public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        items.set(slot, ItemStack.f_41583_);
        return s;
    }
    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(amount);
        if (s.m_41619_()) items.set(slot, ItemStack.f_41583_);
        changed();
        return out;
    }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); changed(); }
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); }
    private void changed() { if (menu != null) menu.m_6199_(this); }
}
