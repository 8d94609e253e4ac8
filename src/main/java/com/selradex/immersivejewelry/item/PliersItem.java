package com.selradex.immersivejewelry.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A pair of jeweler's pliers, by material, with a {@link #precision} multiplier. A worn pair can be
 * repaired with iron ingots.
 */
public class PliersItem extends Item {

    /** Precision multiplier; anything above 1.0 shows as a bonus in the tooltip. */
    private final float precision;

    public PliersItem(float precision, Properties properties) {
        super(properties);
        this.precision = precision;
    }

    public float precision() {
        return precision;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Repair depends only on the repair stack's item. The worn stack itself is not checked.
        return repair.m_150930_(Items.f_42416_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.immersive_jewelry.pliers").m_130940_(ChatFormatting.GRAY));
        // A precision of exactly 1.0 or lower adds no line, so a penalty never shows. For example,
        // 1.25 shows as 25.
        if (precision > 1.0F) {
            lines.add(Component.m_237110_("tooltip.immersive_jewelry.pliers.precision",
                            Math.round((precision - 1.0F) * 100.0F))
                    .m_130940_(ChatFormatting.BLUE));
        }
    }
}
