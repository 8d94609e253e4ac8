package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.effect.EffectDescription;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * A shared vocabulary for describing an effect's strength and its parameters, so a number is always
 * rendered the same way: percentages, durations as seconds, plain numbers and hearts, all in white.
 *
 * <p>It knows nothing about jewelry.
 */
public final class DescriptionBuilder implements EffectDescription {
    private final float power;
    private final float stability;
    private final float responsiveness;
    /** The output the finished lines are appended to; effect lines are indented beneath their header. */
    private final List<Component> out;

    public DescriptionBuilder(final float power, final float stability, final float responsiveness,
                              final List<Component> out) {
        this.power = power;
        this.stability = stability;
        this.responsiveness = responsiveness;
        this.out = out;
    }

    @Override
    public float power() {
        return power;
    }

    @Override
    public float stability() {
        return stability;
    }

    @Override
    public float responsiveness() {
        return responsiveness;
    }

    @Override
    public void line(final String key, final Object... args) {
        this.line(Component.m_237110_(key, args));
    }

    @Override
    public void line(final Component component) {
        // Every effect line gets a two-space indent and grey styling, so it sits beneath its
        // header.
        this.out.add(Component.m_237113_("  ").m_7220_(component.m_6881_().m_130940_(ChatFormatting.GRAY)));
    }

    @Override
    public Component percent(final float fraction) {
        // Rounds to a whole percent, so 0.125 reads as 13%. Fractions below 0 or above 1 are not
        // clamped.
        return value(Math.round(fraction * 100.0F) + "%");
    }

    @Override
    public Component seconds(final float ticks) {
        // Twenty ticks make a second, so 30 ticks read as 1.5 and 40 ticks as 2.
        return Component.m_237110_("tooltip.immersive_jewelry.seconds", trim(ticks / 20.0F))
                .m_130940_(ChatFormatting.WHITE);
    }

    @Override
    public Component number(final float value) {
        return value(trim(value));
    }

    @Override
    public Component hearts(final float health) {
        // Two health points make one heart, so 5 health reads as 2.5 followed by the heart.
        return value(trim(health / 2.0F) + "\u2764");
    }

    private static MutableComponent value(final String text) {
        return Component.m_237113_(text).m_130940_(ChatFormatting.WHITE);
    }

    /** Formats a number to a single decimal without trailing zeros, independent of locale. */
    public static String trim(final float value) {
        // HALF_UP on the widened float: 1.25 gives 1.3 and 0.04 gives 0. toPlainString keeps 20
        // from printing as 2E+1 after zeros are stripped. NaN or infinity throws.
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
