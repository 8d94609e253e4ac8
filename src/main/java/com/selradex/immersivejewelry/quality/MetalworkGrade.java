/*
 * Picks one of four metalwork tiers for a quality value by comparing it with each tier's minimum.
 * Each tier has a display colour and a translation key suffix.
 */
package com.selradex.immersivejewelry.quality;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The quality tier of metalwork. */
public enum MetalworkGrade {
    CRUDE("crude", ChatFormatting.GRAY, 0.00F),
    STANDARD("standard", ChatFormatting.WHITE, 0.35F),
    FINE("fine", ChatFormatting.AQUA, 0.70F),
    MASTERWORK("masterwork", ChatFormatting.GOLD, 0.90F);

    private final String id;
    private final ChatFormatting color;
    private final float min;

    MetalworkGrade(String id, ChatFormatting color, float min) {
        this.id = id;
        this.color = color;
        this.min = min;
    }

    public String id() {
        return id;
    }

    public MutableComponent displayName() {
        return Component.m_237115_("metalwork.immersive_jewelry." + id).m_130940_(color);
    }

    /**
     * Walks the tiers in declaration order and keeps the last one whose minimum is met, which
     * relies on the minimums ascending. For example, 0.80 meets 0.70 but not 0.90, giving FINE.
     * Negative or NaN input stays CRUDE.
     */
    public static MetalworkGrade of(float quality) {
        MetalworkGrade grade = CRUDE;
        for (MetalworkGrade g : values()) {
            if (quality >= g.min) {
                grade = g;
            }
        }
        return grade;
    }
}
