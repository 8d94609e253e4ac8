/*
 * Lists four tools, two pliers and two laps, each with its icon, name and a stats line built from
 * its durability and its own properties, then a note on tool wear.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.PliersItem;
import com.selradex.immersivejewelry.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vazkii.patchouli.api.IComponentRenderContext;

/** The jewelry toolkit with each tool's durability and stats. */
public class ToolsCard extends GuideCard {

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext c, float t, int mouseX, int mouseY) {
        int ty = header(g, c, Component.m_237115_("book.immersive_jewelry.card.tools"), y);
        List<Item> tools = List.of(ModItems.JEWELERS_PLIERS.get(), ModItems.FINE_PLIERS.get(),
                ModItems.EMERY_LAP.get(), ModItems.DIAMOND_LAP.get());
        for (Item tool : tools) {
            ItemStack stack = new ItemStack(tool);
            c.renderItemStack(g, x, ty, mouseX, mouseY, stack);
            int next = text(g, c, stack.m_41786_(), x + 20, ty, 96, c.getTextColor());
            Component detail;
            // Pliers show durability and precision as a rounded percentage; any other tool here is
            // treated as a LapItem, e.g. a speed of 1.25 shows as 125.
            if (tool instanceof PliersItem pliers) {
                detail = Component.m_237110_("book.immersive_jewelry.card.pliers_stats",
                        stack.m_41776_(), Math.round(pliers.precision() * 100));
            } else {
                LapItem.Tier tier = ((LapItem) tool).tier();
                detail = Component.m_237110_("book.immersive_jewelry.card.lap_stats",
                        stack.m_41776_(), Math.round(tier.speed * 100), Math.round(tier.stability * 100));
            }
            next = text(g, c, detail, x + 20, next, 96, MUTED);
            // Each entry takes at least 20 pixels for the icon, or more when the name and stats
            // wrap, plus a 3-pixel gap.
            ty = Math.max(ty + 20, next + 3);
        }
        text(g, c, Component.m_237115_("book.immersive_jewelry.card.tools_wear"), x, ty, PAGE_WIDTH, MUTED);
    }
}
