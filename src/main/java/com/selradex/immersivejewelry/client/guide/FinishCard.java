/*
 * Draws a finish's page: a colored swatch and bold name, its cost as a count plus item icons, four
 * multipliers and an optional italic description, then the live-data label. The finish id comes
 * from the card's variable and is looked up in the client definitions on every draw.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

public class FinishCard extends GuideCard {

    /**
     * Holds the finish id text as written on the page; resolve replaces it with the result of the
     * variable lookup.
     */
    String finish;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        finish = variable(lookup, finish);
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick,
                        int mouseX, int mouseY) {
        FinishDefinition def = JewelryDefinitions.client().finish(id(finish));
        if (def == null) {
            // String.valueOf keeps a null id printable in the missing-finish message.
            line(g, context, Component.m_237110_(
                    "book.immersive_jewelry.card.finish_missing", String.valueOf(finish)), y);
            return;
        }

        swatch(g, x, y, def.highlightColor());
        // The title starts 12 pixels right of the 9-wide swatch and loses those 12 pixels of wrap
        // width; the +2 leaves a gap below it.
        int top = text(g, context, def.name().m_6881_().m_130940_(ChatFormatting.BOLD),
                x + 12, y, PAGE_WIDTH - 12, context.getHeaderColor()) + 2;

        // A null cost is shown as no cost.
        List<ItemStack> cost = def.cost() == null ? List.of() : Inventories.items(def.cost());
        if (cost.isEmpty()) {
            top = fact(g, context, "cost",
                    Component.m_237115_("book.immersive_jewelry.card.cost_none"), top);
        } else {
            top = fact(g, context, "cost",
                    Component.m_237113_(def.costCount() + " \u00d7"), top);
            // At most six icons, 18 apart, are drawn so they fit the 116-wide page (6 × 18 = 108);
            // any further items are not shown. The icon row is 18 high, hence the step after the
            // loop.
            for (int i = 0; i < Math.min(6, cost.size()); i++) {
                context.renderItemStack(g, x + i * 18, top, mouseX, mouseY, cost.get(i));
            }
            top += 18;
        }
        top = fact(g, context, "stone_strength", times(def.gemPotency()), top);
        top = fact(g, context, "frame", times(def.integrity()), top);
        top = fact(g, context, "enchanting", times(def.enchantability()), top);
        top = fact(g, context, "steadiness", times(def.stability()), top);
        if (!def.description().getString().isEmpty()) {
            top = text(g, context,
                    def.description().m_6881_().m_130940_(ChatFormatting.ITALIC),
                    x, top + 2, PAGE_WIDTH, MUTED);
        }
        provenance(g, context, false, top + 2);
    }
}
