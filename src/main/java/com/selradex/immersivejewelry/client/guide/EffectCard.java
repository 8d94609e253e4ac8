/*
 * Shows what one gem does when set in one jewelry form, with two buttons that step through the
 * gems and the forms. Each draw rebuilds the sorted gem and form lists and wraps the two click
 * counters onto them. It then builds a sample gold piece holding that single stone, resolves it
 * with JewelryResolver, and prints the effect lines that JewelryTooltips.effects collects. The
 * text is cut off above the buttons, and the block is marked as an estimate.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.IComponentRenderContext;

/**
 * The effect of a gem in a form, computed through the real resolver and
 * listed with the same effect lines the tooltips use.
 */
public class EffectCard extends GuideCard {

    /**
     * These click counters only ever grow. Draw maps them onto the current lists with floorMod, so
     * they need no bounds and stay valid when the number of gems or forms changes; with 3 gems, 5
     * clicks select index 2.
     */
    private transient int gemIndex;
    private transient int formIndex;

    /**
     * Auto gems are left out, and the rest are sorted by id text, so the next-gem button walks a
     * fixed order.
     */
    private static List<GemDefinition> gems(JewelryDefinitions defs) {
        return defs.gems().stream()
                .filter(g -> !g.auto())
                .sorted(Comparator.comparing(g -> g.id().toString()))
                .toList();
    }

    private static List<FormDefinition> forms(JewelryDefinitions defs) {
        return defs.forms().stream()
                .sorted(Comparator.comparingInt(FormDefinition::sortOrder))
                .toList();
    }

    @Override
    public void onDisplayed(IComponentRenderContext context) {
        // The buttons only bump the counters; the next draw reads them again, since nothing is
        // cached.
        context.addWidget(Button.m_253074_(
                        Component.m_237115_("book.immersive_jewelry.card.next_gem"), b -> gemIndex++)
                .m_252987_(x, y + PAGE_HEIGHT - 22, 56, 16).m_253136_(), page);
        context.addWidget(Button.m_253074_(
                        Component.m_237115_("book.immersive_jewelry.card.next_form"), b -> formIndex++)
                .m_252987_(x + 60, y + PAGE_HEIGHT - 22, 56, 16).m_253136_(), page);
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick,
                        int mouseX, int mouseY) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        List<GemDefinition> gems = gems(defs);
        List<FormDefinition> forms = forms(defs);
        // An empty list would make floorMod divide by zero, so the card returns early with the
        // unavailable line.
        if (gems.isEmpty() || forms.isEmpty()) {
            line(g, context, Component.m_237115_("book.immersive_jewelry.card.unavailable"), y);
            return;
        }

        GemDefinition gem = gems.get(Math.floorMod(gemIndex, gems.size()));
        FormDefinition form = forms.get(Math.floorMod(formIndex, forms.size()));
        List<CutDefinition> cuts = defs.cutsFor(gem);
        // Prefers a cut whose path is "round", otherwise the gem's first cut, otherwise null when
        // the gem has no cuts.
        ResourceLocation cut = cuts.stream().map(CutDefinition::id)
                .filter(id -> id.m_135815_().equals("round")).findFirst()
                .orElse(cuts.isEmpty() ? null : cuts.get(0).id());
        GemData stone = new GemData(gem.id(), 1.0F, 1.25F, 0.6F, 0.2F, cut,
                0.75F, GemDamage.NONE, 1.0F);
        // Example piece: a gold setting with a single stone.
        JewelryData piece = new JewelryData(form.id(),
                MetalRef.of(new ResourceLocation("minecraft", "gold")),
                List.of(stone), null, new ResourceLocation("immersive_jewelry", "polished"),
                0.7F, 0.75F, 0.72F, 1.0F, 0, Set.of(), null, false, null);

        int top = header(g, context, Component.m_237110_(
                "book.immersive_jewelry.card.effect_of", gem.name(), form.name()), y);

        List<Component> lines = new ArrayList<>();
        ResolvedJewelry resolved = JewelryResolver.resolve(piece, defs);
        JewelryTooltips.effects(resolved, lines);
        // This is the lowest point for text, 34 above the page bottom. With y = 0 it is 122, and
        // the loop breaks once top passes 113, the last start from which a 9-pixel line still ends
        // by 122.
        int bottom = y + PAGE_HEIGHT - 34;
        for (Component part : lines) {
            // Blank effect lines would only leave gaps, so they are skipped.
            if (part.getString().isEmpty()) continue;
            // Stop before the lines would run into the buttons.
            if (top > bottom - 9) break;
            top = text(g, context, part, x, top, PAGE_WIDTH, context.getTextColor());
        }
        // Clamping keeps the estimate label from starting below the bottom even when the last
        // wrapped line ran past it.
        provenance(g, context, true, Math.min(top + 2, bottom));
    }
}
