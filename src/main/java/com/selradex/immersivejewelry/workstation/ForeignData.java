package com.selradex.immersivejewelry.workstation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Preserves foreign NBT when a new item is produced from an existing one: every top-level key of
 * the source other than the mod's own {@code immersive_jewelry} tag is copied onto the result,
 * unless the result already has that key.
 */
public final class ForeignData {

    /** Copies foreign NBT keys from {@code from} onto {@code to}, preserving {@code to}'s own. */
    public static void carry(ItemStack from, ItemStack to) {
        CompoundTag source = from.m_41783_();
        // Returns before the target tag is created, so an untagged source leaves the result
        // untouched.
        if (source == null || to.m_41619_()) return;
        CompoundTag target = to.m_41784_();
        for (String key : source.m_128431_()) {
            // The mod's own tag is never carried, and keys the result already has take precedence.
            if (key.equals("immersive_jewelry") || target.m_128441_(key)) continue;
            Tag value = source.m_128423_(key);
            if (value != null) target.m_128365_(key, value.m_6426_());
        }
    }

    private ForeignData() {}
}
