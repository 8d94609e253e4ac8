package com.selradex.immersivejewelry.client.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The pixel vocabulary of the vanilla GUI the menus are built in: the stock panel,
 * beveled inset slots, recessed readouts, scrollbars and buttons, drawn from the stock
 * widget atlases.
 */
public final class VanillaGui {

    public static final ResourceLocation PANEL = new ResourceLocation("textures/gui/demo_background.png");
    public static final ResourceLocation SLOTS = new ResourceLocation("textures/gui/container/generic_54.png");
    public static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");
    public static final ResourceLocation SCROLLER = new ResourceLocation(
            "textures/gui/container/creative_inventory/tabs.png");
    public static final ResourceLocation BOOK = new ResourceLocation("textures/gui/book.png");

    // Text and fill colours, as ARGB.
    public static final int LABEL = 0xFF404040;
    public static final int LABEL_DIM = 0xFF6B6B6B;
    public static final int ROW_TEXT = 0xFFFFFFFF;
    public static final int ROW_TEXT_DIM = 0xFFD0D0D0;
    public static final int ROW_TEXT_DISABLED = 0xFFA0A0A0;
    public static final int ROW_TEXT_SELECTED = 0xFFFFFFA0;
    public static final int INK = 0xFF000000;
    public static final int INK_DIM = 0xFF4E4234;
    public static final int DISPLAY_TEXT = 0xFFE0E0E0;
    public static final int DISPLAY_TEXT_DIM = 0xFFA8A8A8;
    public static final int DISPLAY = 0xFF262626;
    public static final int TRACK = 0xFF373737;

    /** The fixed size of the stock book art. */
    public static final int BOOK_WIDTH = 192;
    public static final int BOOK_HEIGHT = 192;
    /**
     * The shared scrollbar's width: the GUIs read together only if every canvas paints it
     * the same.
     */
    public static final int SCROLLBAR_WIDTH = 14;

    /** The stock 248x166 panel stretched to w x h, keeping its 4-pixel border. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280260_(PANEL, x, y, w, h, 4, 248, 166, 0, 0);
    }

    /** A beveled, recessed field: dark top and left, light bottom and right. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        // Order matters: mid grey fills the whole field and the edges overwrite it. The dark edges
        // stop one pixel short and the light ones start one pixel in, so the top-right and
        // bottom-left corners stay mid grey.
        g.m_280509_(x, y, x + w, y + h, 0xFF8B8B8B);
        g.m_280509_(x, y, x + w - 1, y + 1, 0xFF373737);
        g.m_280509_(x, y, x + 1, y + h - 1, 0xFF373737);
        g.m_280509_(x + 1, y + h - 1, x + w, y + h, 0xFFFFFFFF);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h, 0xFFFFFFFF);
    }

    /** A recessed readout: the inset frame around a dark display. */
    public static void display(GuiGraphics g, int x, int y, int w, int h) {
        inset(g, x, y, w, h);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, DISPLAY);
    }

    /** The chest's 18-pixel slot well; the item sits at x+1, y+1. */
    public static void slot(GuiGraphics g, int x, int y) {
        // The well is taken from 7, 17 in the chest texture, 18 by 18.
        g.m_280218_(SLOTS, x, y, 7, 17, 18, 18);
    }

    /** One stock button-texture row at the given size: disabled, normal or highlighted. */
    public static void row(GuiGraphics g, int x, int y, int w, int h, boolean active, boolean highlighted) {
        // Source rows sit at v 46, 66 and 86 in the widget atlas.
        int v = !active ? 46 : (highlighted ? 86 : 66);
        g.m_280027_(WIDGETS, x, y, w, h, 20, 4, 200, 20, 0, v);
    }

    /**
     * A stock scrollbar filling its height: an inset track with the creative tab's thumb
     * placed at {@code position} (0 to 1), drawn greyed when disabled.
     */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, float position, boolean enabled) {
        inset(g, x, y, SCROLLBAR_WIDTH, h);
        // The thumb is 15 tall inside a 1-pixel frame, so it travels h - 17: 43 pixels on a
        // 60-high bar. Position is clamped to 0..1.
        int travel = Math.max(0, h - 17);
        int thumb = y + 1 + Math.round(travel * Math.max(0.0F, Math.min(1.0F, position)));
        // The tab's slider is 12 pixels wide.
        g.m_280218_(SCROLLER, x + 1, thumb, enabled ? 232 : 244, 0, 12, 15);
    }

    /** Whether a point lies on a scrollbar drawn by {@link #scrollbar}. */
    public static boolean onScrollbar(double mx, double my, int x, int y, int h) {
        return mx >= x && mx < x + SCROLLBAR_WIDTH && my >= y && my < y + h;
    }

    /**
     * The scroll offset, from 0 to {@code max}, that puts the thumb's centre under a point
     * on a scrollbar's track.
     */
    public static int scrollAt(double my, int y, int h, int max) {
        int travel = Math.max(1, h - 17);
        // Inverse of the thumb placement in scrollbar: 8.5 is the frame pixel plus half the
        // 15-pixel thumb. travel is at least 1 so a short bar never divides by zero. With y 0, h
        // 60, a point at 30 and max 10: (30 - 8.5) / 43 = 0.5, giving 5.
        float position = (float) ((my - y - 8.5) / travel);
        return Math.max(0, Math.min(max, Math.round(position * max)));
    }

    /** A recessed bar filled to {@code fraction}. */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, float fraction, int color) {
        // The inset sits one pixel outside, so the fill area is exactly w by h.
        inset(g, x - 1, y - 1, w + 2, h + 2);
        g.m_280509_(x, y, x + w, y + h, TRACK);
        // fraction is clamped, so values outside 0..1 draw empty or full.
        int filled = Math.round(w * Math.max(0.0F, Math.min(1.0F, fraction)));
        if (filled > 0) {
            g.m_280509_(x, y, x + filled, y + h, color);
            // A one-pixel sheen along the top of the fill.
            if (h > 2) {
                // 0x60 alpha gives a translucent white over the fill colour.
                g.m_280509_(x, y, x + filled, y + 1, 0x60FFFFFF);
            }
        }
    }

    /** A beveled horizontal rule: dark over light. */
    public static void rule(GuiGraphics g, int x, int y, int width) {
        g.m_280509_(x, y, x + width, y + 1, 0xFF8B8B8B);
        g.m_280509_(x, y + 1, x + width, y + 2, 0xFFFFFFFF);
    }

    /** The whole stock book page at x, y. */
    public static void bookPage(GuiGraphics g, int x, int y) {
        g.m_280218_(BOOK, x, y, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
    }

    public static Button button(int x, int y, int width, int height, Component label,
            Button.OnPress onPress) {
        return Button.m_253074_(label, onPress).m_252987_(x, y, width, height).m_253136_();
    }

    /** The text cut to fit {@code width}, ending in "..." when it had to be cut. */
    public static String clipped(Font font, Component text, int width) {
        if (font.m_92852_(text) <= width) {
            return text.getString();
        }
        // Room is kept for the ellipsis; a width narrower than "..." leaves just the ellipsis.
        return font.m_92834_(text.getString(), Math.max(0, width - font.m_92895_("..."))) + "...";
    }

    public static boolean isClipped(Font font, Component text, int width) {
        return font.m_92852_(text) > width;
    }

    /**
     * Up to {@code maxLines} of a wrapped paragraph, returning how many were drawn so a
     * following row can be placed clear of them.
     */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int width,
            int color, int maxLines) {
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        // A negative maxLines counts as zero; lines are 10 pixels apart.
        int n = Math.min(lines.size(), Math.max(0, maxLines));
        for (int i = 0; i < n; i++) {
            g.m_280649_(font, lines.get(i), x, y + i * 10, color, false);
        }
        return n;
    }

    /** Wrapped text with every line centred on {@code centerX}. */
    public static int wrappedCentered(GuiGraphics g, Font font, Component text, int centerX, int y,
            int width, int color, int maxLines) {
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        int n = Math.min(lines.size(), Math.max(0, maxLines));
        for (int i = 0; i < n; i++) {
            // Integer halving can put odd-width lines half a pixel left of true centre.
            g.m_280649_(font, lines.get(i), centerX - font.m_92724_(lines.get(i)) / 2, y + i * 10, color,
                    false);
        }
        return n;
    }

    public static void centered(GuiGraphics g, Font font, Component text, int centerX, int y, int color) {
        g.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, false);
    }

    private VanillaGui() {}
}
