/*
 * Draws one gemstone's page from its definition: swatch and bold name, its trait and theme,
 * hardness, brittleness, body, cuts with favorites starred, clarity and source item icons, then
 * the live-data label. The special value "generic" draws a summary of the auto-detected gems
 * instead. Each helper returns the next y, which is passed along as top so the rows stack.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** A gemstone species: hardness, cuts with favorites, body, and its sources. */
public class GemCard extends GuideCard {

    /**
     * Holds the gem id text, or "generic", replaced in resolve by the result of its variable
     * lookup.
     */
    String gem;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        gem = variable(lookup, gem);
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick,
                        int mouseX, int mouseY) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        // This is checked before parsing, so "generic" never goes through id() or the gem lookup.
        if ("generic".equals(gem)) {
            drawGeneric(g, context, defs);
            return;
        }
        ResourceLocation id = id(gem);
        GemDefinition def = defs.gem(id);
        if (def == null) {
            line(g, context, Component.m_237110_(
                    "book.immersive_jewelry.card.gem_missing", String.valueOf(gem)), y);
            return;
        }

        swatch(g, x, y, def.color());
        int top = text(g, context, def.name().m_6881_().m_130940_(ChatFormatting.BOLD),
                x + 12, y, PAGE_WIDTH - 12, context.getHeaderColor()) + 2;

        TraitDefinition trait = defs.traitFor(def);
        if (trait != null) {
            MutableComponent value = trait.name().m_6881_();
            // The ": theme" suffix is added only when the theme has text, so a trait without one
            // shows just its name.
            if (!trait.theme().getString().isEmpty()) {
                value.m_7220_(Component.m_237113_(": ")).m_7220_(trait.theme());
            }
            top = fact(g, context, "trait", value, top);
        }
        // Locale.ROOT keeps a decimal point whatever the client language, so a hardness of 7.5
        // prints as "7.5 / 10".
        top = fact(g, context, "hardness", Component.m_237113_(String.format(Locale.ROOT,
                "%.1f / 10", def.hardness())), top);
        top = fact(g, context, "brittleness", scale(def.brittleness()), top);
        top = fact(g, context, "body", Component.m_237115_(def.opaque()
                ? "book.immersive_jewelry.card.opaque"
                : "book.immersive_jewelry.card.transparent"), top);
        top = fact(g, context, "cuts", cuts(defs, def), top);
        // Inverts the mean inclusion amount before scaling: a mean of 0.3 gives 0.7, times 5 is
        // 3.5, so step 3.
        top = fact(g, context, "clarity",
                scale(1.0F - def.appraisal().inclusionsMean()), top);

        List<ItemStack> sources = def.ingredient() == null
                ? List.of() : Inventories.items(def.ingredient());
        if (sources.isEmpty()) {
            top = fact(g, context, "sources",
                    Component.m_237115_("book.immersive_jewelry.card.sources_none"), top);
        } else {
            // The label row gets an empty value so the icons start on the line beneath it; up to
            // six are drawn, 18 apart.
            top = fact(g, context, "sources", Component.m_237119_(), top);
            int shown = Math.min(6, sources.size());
            for (int i = 0; i < shown; i++) {
                context.renderItemStack(g, x + i * 18, top, mouseX, mouseY, sources.get(i));
            }
            top += 18;
        }
        provenance(g, context, false, top + 2);
    }

    /**
     * Joins the gem's cut names with commas and stars the ones the gem favors. The flag first
     * stays true only when there are no cuts, and then the "none" text is returned instead of an
     * empty component.
     */
    static Component cuts(JewelryDefinitions defs, GemDefinition gem) {
        MutableComponent out = Component.m_237119_();
        boolean first = true;
        for (CutDefinition cut : defs.cutsFor(gem)) {
            if (!first) out.m_7220_(Component.m_237113_(", "));
            out.m_7220_(cut.name());
            if (gem.favors(cut.id())) out.m_7220_(Component.m_237113_(" \u2605"));
            first = false;
        }
        return first ? Component.m_237115_("book.immersive_jewelry.card.none") : out;
    }

    private void drawGeneric(GuiGraphics g, IComponentRenderContext context,
                             JewelryDefinitions defs) {
        int top = header(g, context,
                Component.m_237115_("book.immersive_jewelry.card.generic_gems"), y);
        // The auto gems are counted in a separate pass so the total can appear above the list,
        // which is capped.
        int auto = 0;
        for (GemDefinition def : defs.gems()) {
            if (def.auto()) auto++;
        }
        top = fact(g, context, "detected",
                Component.m_237113_(String.valueOf(auto)), top);
        int shown = 0;
        for (GemDefinition def : defs.gems()) {
            // Uses continue rather than break, so the loop visits every gem but draws at most
            // eight auto ones.
            if (!def.auto() || shown >= 8) continue;
            swatch(g, x, top, def.color());
            top = text(g, context, def.name(), x + 12, top, PAGE_WIDTH - 12, context.getTextColor());
            shown++;
        }
        if (auto == 0) {
            top = line(g, context,
                    Component.m_237115_("book.immersive_jewelry.card.generic_none"), top);
        }
        provenance(g, context, false, top + 2);
    }
}
