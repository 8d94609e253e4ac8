package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Enchanting-table support for worked jewelry: its enchantability is the form's, scaled
 * by the metal and the finish's own modifier.
 */
public final class JewelryEnchanting {
    /**
     * Matches every JewelryItem, whether or not the stack has jewelry data.
     */
    public static final EnchantmentCategory CATEGORY = EnchantmentCategory.create(
            "IMMERSIVE_JEWELRY", item -> item instanceof JewelryItem);

    /** Form enchantability (12 for an unknown form) scaled by metal and finish; at least 1,
     *  and 1 for stacks without jewelry data. */
    public static int enchantability(ItemStack stack) {
        JewelryData data = JewelryData.get(stack).orElse(null);
        if (data == null) return 1;
        JewelryDefinitions defs = JewelryDefinitions.current();
        FormDefinition form = defs.form(data.form());
        FinishDefinition finish = defs.finish(data.finish());
        // Form 10, metal 1.2 and finish 1.5 give 18; an unknown finish counts as 1.
        float v = (form != null ? form.enchantability() : 12)
                * defs.metal(data.metal()).enchantability()
                * (finish != null ? finish.enchantability() : 1f);
        // Rounded and floored at 1, so 0.4 becomes 1.
        return Math.max(1, Math.round(v));
    }

    private JewelryEnchanting() {
    }
}
