// Stand-in for net.minecraft.world.effect.MobEffectCategory (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.effect;

import net.minecraft.ChatFormatting;

public enum MobEffectCategory {
    BENEFICIAL(ChatFormatting.BLUE),
    HARMFUL(ChatFormatting.RED),
    NEUTRAL(ChatFormatting.BLUE);

    /**
     * Kept but never read here; vanilla returns it from getTooltipFormatting().
     */
    private final ChatFormatting tooltipFormatting;

    MobEffectCategory(ChatFormatting formatting) { this.tooltipFormatting = formatting; }

}
