// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    private final Rarity rarity;
    /** category */
    public final EnchantmentCategory f_44672_;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.f_44672_ = category;
        this.slots = slots;
    }

    /** canEnchant */
    public boolean m_6081_(ItemStack stack) { return f_44672_.m_7454_(stack.m_41720_()); }
    /** Forge: enchanting-table check */
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return m_6081_(stack); }
    public EquipmentSlot[] slots() { return slots; }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        /**
         * The weight is stored here but nothing reads it back, whereas Minecraft's Rarity exposes
         * its weight through a getter.
         */
        private final int weight;

        Rarity(int weight) { this.weight = weight; }

    }
}
