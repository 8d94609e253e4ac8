/*
 * Draws the sheet for one cut, named by the book variable that resolve() stores in cut. The cut is
 * looked up in the client's loaded definitions, and an unknown id draws a single "missing" line
 * instead. A known cut gets a header, five facts, a comma-separated list of the non-auto gems that
 * support it, an optional italic description and the provenance line. Each helper returns the next
 * y, which is carried in top.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * A cut's character: its facets, the size it keeps, its quality, stability
 * and difficulty, and which gems take it, all read from the loaded
 * definitions.
 */
public class CutCard extends GuideCard {
    String cut;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        // Replaces the template value with its resolved variable before draw() reads it.
        cut = variable(lookup, cut);
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        CutDefinition def = defs.cut(id(cut));
        if (def == null) {
            line(g, context, Component.m_237110_(
                    "book.immersive_jewelry.card.cut_missing", String.valueOf(cut)), y);
            return;
        }

        int top = header(g, context, def.name(), y);
        // The pattern key comes from the enum constant lowercased with Locale.ROOT, so a constant
        // named ROUND gives "...pattern.round" whatever the player's locale. The facet count fills
        // the text's argument.
        top = fact(g, context, "faces", Component.m_237110_(
                "book.immersive_jewelry.card.pattern." + def.pattern().name().toLowerCase(Locale.ROOT),
                def.facets()), top);
        top = fact(g, context, "keeps", percent(def.sizeRetention()), top);
        top = fact(g, context, "strength", times(def.qualityModifier()), top);
        top = fact(g, context, "steadiness", times(def.stability()), top);
        top = fact(g, context, "demand", times(def.difficulty()), top);

        MutableComponent gems = Component.m_237119_();
        int n = 0;
        // n counts the names added so far, so the separator goes before every name but the first.
        // Gems marked auto are left out along with those that don't support this cut. If n stays
        // 0, the row shows the "none" text instead.
        for (GemDefinition gem : defs.gems()) {
            if (gem.auto() || !gem.supports(def.id())) {
                continue;
            }
            if (n++ > 0) {
                gems.m_7220_(Component.m_237113_(", "));
            }
            gems.m_7220_(gem.name());
        }
        top = fact(g, context, "taken_by", n == 0
                ? Component.m_237115_("book.immersive_jewelry.card.none")
                : gems, top);

        // The description is drawn only when its text is non-empty, so cuts without one leave no
        // blank gap before provenance.
        if (!def.description().getString().isEmpty()) {
            top = text(g, context, def.description().m_6881_().m_130940_(ChatFormatting.ITALIC),
                    x, top + 2, PAGE_WIDTH, MUTED);
        }
        provenance(g, context, false, top + 2);
    }
}
