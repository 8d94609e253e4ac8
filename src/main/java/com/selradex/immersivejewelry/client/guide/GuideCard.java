/*
 * Base for the handbook's Patchouli custom components. Patchouli calls build with the card's
 * position and page, onVariablesAvailable so the card can resolve its fields, then render each
 * frame. Render wraps the subclass's draw so that a RuntimeException sets the instance's failed
 * flag and is logged only once per card class through the static REPORTED set. Shared helpers draw
 * wrapped text, label rows, headers, color swatches and the provenance label, and each returns the
 * y just below what it drew so subclasses can chain them.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.ImmersiveJewelry;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

/**
 * Base for every Jeweler's Handbook card.
 *
 * A card resolves its definition at draw time on the client. If drawing
 * throws, the card switches to an "unavailable" line for good and the
 * failure is logged once per card type.
 */
public abstract class GuideCard implements ICustomComponent {

    public static final int PAGE_WIDTH = 116;
    public static final int PAGE_HEIGHT = 156;
    /**
     * This color is opaque ARGB; fact uses the same RGB without the alpha byte for its labels.
     */
    public static final int MUTED = 0xFF6F6253;

    /**
     * The set is static, so each card class is logged at most once across all its instances, for
     * as long as the class stays loaded.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    /**
     * Set in build; every draw lays its content out relative to x and y.
     */
    protected transient int x;
    protected transient int y;
    protected transient int page;
    private transient boolean failed;

    @Override
    public void build(int componentX, int componentY, int pageNum) {
        this.x = componentX;
        this.y = componentY;
        this.page = pageNum;
    }

    @Override
    public void onVariablesAvailable(UnaryOperator<IVariable> lookup) {
        resolve(lookup);
    }

    /**
     * Does nothing by default, for cards with nothing to resolve.
     */
    protected void resolve(UnaryOperator<IVariable> lookup) {
    }

    /**
     * Resolves a value through Patchouli's variable lookup; falls back to the
     * raw value when the lookup fails.
     */
    protected static String variable(UnaryOperator<IVariable> lookup, @Nullable String value) {
        // Null and empty values skip the lookup and come back unchanged.
        if (value == null || value.isEmpty()) return value;
        try {
            // The raw value is also the default passed to asString.
            return lookup.apply(IVariable.wrap(value)).asString(value);
        } catch (RuntimeException e) {
            return value;
        }
    }

    @Nullable
    protected static ResourceLocation id(@Nullable String value) {
        // Returns null for null or empty text instead of parsing it.
        return value == null || value.isEmpty() ? null : ResourceLocation.m_135820_(value);
    }

    @Override
    public final void render(GuiGraphics graphics, IComponentRenderContext context, float partialTick,
                             int mouseX, int mouseY) {
        if (failed) {
            text(graphics, context, Component.m_237115_("book.immersive_jewelry.card.unavailable"),
                    x, y, PAGE_WIDTH, context.getTextColor());
            return;
        }
        try {
            // Only RuntimeException is caught; anything else thrown from draw propagates.
            draw(graphics, context, partialTick, mouseX, mouseY);
        } catch (RuntimeException e) {
            failed = true;
            if (REPORTED.add(getClass().getSimpleName())) {
                ImmersiveJewelry.LOGGER.error(
                        "Jeweler's Handbook card {} could not be drawn; an explanation is shown instead",
                        getClass().getSimpleName(), e);
            }
        }
    }

    protected abstract void draw(GuiGraphics g, IComponentRenderContext context, float partialTick,
                                 int mouseX, int mouseY);

    protected static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    /** Wrap and draw; returns the y cursor after the block. */
    protected static int text(GuiGraphics graphics, IComponentRenderContext context, Component text,
                              int left, int top, int width, int color) {
        // Each wrapped line moves top down by 9; if the wrap yields no lines, top comes back
        // unchanged.
        List<FormattedCharSequence> lines =
                font().m_92923_(text.m_6881_().m_130948_(context.getFont()), width);
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(font(), line, left, top, color, false);
            top += 9;
        }
        return top;
    }

    protected int line(GuiGraphics graphics, IComponentRenderContext context, Component text, int top) {
        return text(graphics, context, text, x, top, PAGE_WIDTH, context.getTextColor());
    }

    /** A "label value" row. */
    protected int fact(GuiGraphics graphics, IComponentRenderContext context,
                       String labelKey, Component value, int top) {
        // The label takes the muted color and the value takes the page's text color masked to RGB,
        // so each part keeps its own color inside one wrapped component.
        Component row = Component.m_237115_("book.immersive_jewelry.card." + labelKey)
                .m_130938_(s -> s.m_178520_(0x6F6253))
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(value.m_6881_().m_130938_(s -> s.m_178520_(context.getTextColor() & 0xFFFFFF)));
        return text(graphics, context, row, x, top, PAGE_WIDTH, context.getTextColor());
    }

    protected int header(GuiGraphics graphics, IComponentRenderContext context, Component text, int top) {
        // The +1 leaves a one-pixel gap under the header.
        return text(graphics, context, text.m_6881_().m_130940_(ChatFormatting.BOLD),
                x, top, PAGE_WIDTH, context.getHeaderColor()) + 1;
    }

    /** Marks whether the block shows live pack data or an estimate. */
    protected int provenance(GuiGraphics graphics, IComponentRenderContext context, boolean estimated, int top) {
        Component label = Component.m_237115_(estimated
                ? "book.immersive_jewelry.card.estimated"
                : "book.immersive_jewelry.card.live").m_130940_(ChatFormatting.ITALIC);
        return text(graphics, context, label, x, top, PAGE_WIDTH, MUTED);
    }

    protected static void swatch(GuiGraphics graphics, int left, int top, int rgb) {
        // Draws a 9×9 dark frame with a 7×7 fill inset by one pixel. OR-ing 0xFF000000 forces full
        // alpha, so callers can pass plain RGB.
        graphics.m_280509_(left, top, left + 9, top + 9, 0xFF3A3026);
        graphics.m_280509_(left + 1, top + 1, left + 8, top + 8, 0xFF000000 | rgb);
    }

    /** The shared 0..4 vocabulary; the strings live in the lang file. */
    protected static Component scale(float amount) {
        // Truncates amount × 5 and clamps it to 0..4: 0.5 gives step 2, 1.0 gives 5, clamped to 4,
        // and negatives give 0.
        int step = Math.max(0, Math.min(4, (int) (amount * 5.0F)));
        return Component.m_237115_("book.immersive_jewelry.card.scale." + step);
    }

    protected static Component percent(float value) {
        // Rounds to a whole percent, so 0.125 becomes "13%".
        return Component.m_237113_(Math.round(value * 100.0F) + "%");
    }

    protected static Component times(float value) {
        // Locale.ROOT fixes the decimal point, so 1.5 prints as "×1.50".
        return Component.m_237113_(String.format(Locale.ROOT, "\u00D7%.2f", value));
    }
}
