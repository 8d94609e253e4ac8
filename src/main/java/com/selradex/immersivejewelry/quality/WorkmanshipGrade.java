/*
 * Grades a workmanship score into five tiers, each with a minimum score, a display colour and a
 * translation key suffix. of returns the highest tier whose minimum is met.
 */
package com.selradex.immersivejewelry.quality;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Coarse grading of workmanship. */
public enum WorkmanshipGrade {
    FAULTY("faulty", ChatFormatting.DARK_RED, 0.00F),
    COMMON("common", ChatFormatting.WHITE, 0.35F),
    FINE("fine", ChatFormatting.AQUA, 0.60F),
    EXCEPTIONAL("exceptional", ChatFormatting.LIGHT_PURPLE, 0.80F),
    MASTERWORK("masterwork", ChatFormatting.GOLD, 0.92F);

    private final String id;
    private final ChatFormatting color;
    private final float min;

    WorkmanshipGrade(String id, ChatFormatting color, float min) {
        this.id = id;
        this.color = color;
        this.min = min;
    }

    public String id() {
        return id;
    }

    public ChatFormatting color() {
        return color;
    }

    public float min() {
        return min;
    }

    public MutableComponent displayName() {
        return Component.m_237115_("workmanship.immersive_jewelry." + id).m_130940_(color);
    }

    /**
     * Keeps the last grade met in declaration order, relying on ascending minimums. For example,
     * 0.85 meets 0.80 but not 0.92, giving EXCEPTIONAL. Exactly 0.92 is MASTERWORK because the
     * check is >=. Negative or NaN scores stay FAULTY.
     */
    public static WorkmanshipGrade of(float workmanship) {
        WorkmanshipGrade grade = FAULTY;
        for (WorkmanshipGrade g : values()) {
            if (workmanship >= g.min) {
                grade = g;
            }
        }
        return grade;
    }
}
