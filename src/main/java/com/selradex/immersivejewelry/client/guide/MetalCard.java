/*
 * Draws a handbook card in one of two modes chosen by the show variable. When show equals "metals"
 * it lists a colour swatch and name for each non-generic metal; otherwise it reports the state of
 * the smithing and fallback recipe routes. Route state comes from recipes, which counts registered
 * recipe ids under a path prefix, together with whether immersive_smithing is loaded. resolve must
 * fill show before draw runs, and both modes move a vertical cursor ty down through the shared
 * helpers and end with a provenance line.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;

import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * Bi-mode metals card: exotic-route status read live from the recipe manager,
 * or a swatch list of the authored palette ({@code show: "metals"}).
 */
public class MetalCard extends GuideCard {

    /**
     * Any value other than "metals", including null, selects the routes view.
     */
    String show;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        show = variable(lookup, show);
    }

    /** Recipes of a route currently registered — the source of truth for "available". */
    static long recipes(String prefix) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // With no client level, as outside a world, the count is 0, so each route reads as off.
        if (level == null) return 0;
        // Only ids in the immersive_jewelry namespace whose path starts with the prefix are
        // counted, e.g. "smithing/" or "fallback/".
        return level.m_7465_().m_44073_()
                .filter(id -> id.m_135827_().equals("immersive_jewelry")
                        && id.m_135815_().startsWith(prefix))
                .count();
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext c, float t, int mouseX, int mouseY) {
        if ("metals".equals(show)) {
            metals(g, c);
            return;
        }

        int ty = header(g, c, Component.m_237115_("book.immersive_jewelry.card.routes"), y);
        boolean smithing = ModList.get().isLoaded("immersive_smithing");
        long exotic = recipes("smithing/");
        long fallback = recipes("fallback/");

        // Absent when immersive_smithing is not loaded, active when it is loaded and at least one
        // smithing/ recipe exists, off otherwise; the colour depends on the count alone.
        ty = fact(g, c, "route_smithing", Component.m_237115_(
                !smithing ? "book.immersive_jewelry.card.route.absent"
                        : exotic > 0 ? "book.immersive_jewelry.card.route.active"
                                : "book.immersive_jewelry.card.route.off")
                .m_130940_(exotic > 0 ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY), ty);

        ty = fact(g, c, "route_fallback", Component.m_237115_(
                fallback > 0 ? "book.immersive_jewelry.card.route.active"
                        : "book.immersive_jewelry.card.route.off")
                .m_130940_(fallback > 0 ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY), ty);

        // With no recipes on either route the card warns in red; otherwise the quality note
        // follows the fallback route whenever it has recipes, even if smithing is active too.
        if (exotic == 0 && fallback == 0) {
            ty = text(g, c, Component.m_237115_("book.immersive_jewelry.card.route.none")
                    .m_130940_(ChatFormatting.DARK_RED), x, ty + 1, PAGE_WIDTH, c.getTextColor());
        } else {
            ty = text(g, c, Component.m_237115_(fallback > 0
                    ? "book.immersive_jewelry.card.route.fallback_quality"
                    : "book.immersive_jewelry.card.route.smithing_quality"),
                    x, ty + 1, PAGE_WIDTH, MUTED);
        }
        provenance(g, c, false, ty + 2);
    }

    /** Swatch + name for each defined, non-generic metal — straight from the live registry. */
    private void metals(GuiGraphics g, IComponentRenderContext c) {
        int ty = header(g, c, Component.m_237115_("book.immersive_jewelry.card.metals"), y);
        List<MetalDefinition> list = JewelryDefinitions.client().metals().stream()
                .filter(m -> !m.generic())
                .sorted(Comparator.comparing(m -> m.name().getString()))
                .toList();
        int col = 0;
        int row = ty;
        // Two metals per row, 58 pixels apart and 10 tall, capped at 26 entries (13 rows); names
        // are cut to 44 pixels to fit beside the swatch.
        for (int i = 0; i < list.size() && i < 26; i++) {
            MetalDefinition m = list.get(i);
            int cx = x + col * 58;
            swatch(g, cx, row, m.color());
            String fit = font().m_92834_(m.name().getString(), 44);
            g.m_280614_(font(), Component.m_237113_(fit).m_130948_(c.getFont()),
                    cx + 11, row + 1, c.getTextColor(), false);
            if (++col == 2) {
                col = 0;
                row += 10;
            }
        }
        // A half-filled last row still takes its 10 pixels: 5 metals end with row = ty + 20 and
        // col 1, giving ty + 30.
        ty = row + (col == 0 ? 0 : 10);
        ty = text(g, c, Component.m_237115_("book.immersive_jewelry.card.metals_generic"),
                x, ty + 2, PAGE_WIDTH, MUTED);
        provenance(g, c, false, ty + 1);
    }
}
