/*
 * Polishing lap item whose behaviour is fixed by one Tier constant chosen at construction. Other
 * code reads it through tier(). Each tier holds four multipliers and a tint color. The tooltip
 * adds a general line and a stats line that shows speed, precision and stability as whole-percent
 * bonuses, leaving cooling and color out.
 */
package com.selradex.immersivejewelry.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A polishing lap, by material. Each tier carries a set of multipliers and a tint color.
 */
public class LapItem extends Item {

    /** A tier's multipliers (1.0 = no bonus) and its tint color. */
    public enum Tier {
        /**
         * SANDSTONE is the baseline, with every multiplier at 1.0, so each of its tooltip bonuses
         * reads 0.
         */
        SANDSTONE(1.0F, 1.00F, 1.0F, 1.0F, 0x9D8B6A),
        EMERY(1.2F, 1.12F, 1.15F, 1.1F, 0x5A5E66),
        /**
         * DIAMOND's precision of 1.28 shows as 28 in the tooltip, and EMERY's 1.12 as 12.
         */
        DIAMOND(1.35F, 1.28F, 1.35F, 1.3F, 0x9FE2E6);

        public final float speed;
        public final float precision;
        public final float stability;
        public final float cooling;
        /**
         * A 24-bit hex color value; the tooltip does not use it.
         */
        public final int color;

        Tier(float speed, float precision, float stability, float cooling, int color) {
            this.speed = speed;
            this.precision = precision;
            this.stability = stability;
            this.cooling = cooling;
            this.color = color;
        }
    }

    private final Tier tier;

    public LapItem(Tier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.immersive_jewelry.lap").m_130940_(ChatFormatting.GRAY));
        // Only three of the four multipliers appear in this line; cooling is never shown.
        lines.add(Component.m_237110_("tooltip.immersive_jewelry.lap.stats",
                        pct(tier.speed), pct(tier.precision), pct(tier.stability))
                .m_130940_(ChatFormatting.BLUE));
    }

    /** A multiplier as a whole-percent bonus over 1.0. */
    private static int pct(float value) {
        // Subtracting 1.0 before scaling gives the bonus rather than the total. For example,
        // DIAMOND speed 1.35 gives round(0.35 * 100) = 35, and a multiplier below 1.0 would give a
        // negative number.
        return Math.round((value - 1.0F) * 100.0F);
    }
}
