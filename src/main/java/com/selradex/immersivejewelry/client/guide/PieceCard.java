/*
 * Shows the tooltip of the jewelry held in either hand on a handbook page, or a prompt to hold
 * some. held returns the first hand's stack that is a JewelryItem with jewelry data. draw builds
 * tooltip lines from that data and the client definitions, then adds resolved effects when no line
 * already names the trait. It prints lines until the page bottom and offers the full list as a
 * hover tooltip.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.jewelry.JewelryTooltips;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;

/** Renders the held jewelry stack's real tooltip inside the page — always the live truth. */
public class PieceCard extends GuideCard {

    /** The jewelry the player is holding, or null if they hold none. */
    @Nullable
    static ItemStack held() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return null;
        // Hands are tried in enum order, main hand first; the data check is what lets orElseThrow
        // in draw succeed.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof JewelryItem && JewelryData.get(stack).isPresent()) {
                return stack;
            }
        }
        return null;
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext c, float t, int mouseX, int mouseY) {
        ItemStack stack = held();
        int ty = header(g, c, Component.m_237115_("book.immersive_jewelry.card.inspect"), y);
        if (stack == null) {
            line(g, c, Component.m_237115_("book.immersive_jewelry.card.inspect_hold"), ty);
            return;
        }
        c.renderItemStack(g, x, ty, mouseX, mouseY, stack);
        ty = text(g, c, stack.m_41786_(), x + 20, ty + 4, 96, c.getTextColor()) + 6;

        JewelryDefinitions defs = JewelryDefinitions.client();
        JewelryData data = JewelryData.get(stack).orElseThrow();
        List<Component> tip = new ArrayList<>();
        JewelryTooltips.jewelry(data, defs, tip);
        ResolvedJewelry resolved = JewelryResolver.resolve(data, defs);
        // A line starting with the trait's name counts as the effects header being present; with a
        // null trait nothing matches, so effects are appended.
        boolean hasHeader = tip.stream().anyMatch(l -> !l.getString().isEmpty()
                && resolved.trait() != null && l.getString().startsWith(resolved.trait().name().getString()));
        if (!hasHeader) {
            JewelryTooltips.effects(resolved, tip);
        }

        // Text stops 12 pixels above the page bottom; once the next line would start within 9
        // pixels of that limit, a "more" note replaces the rest, which stays available on hover.
        int bottom = y + PAGE_HEIGHT - 12;
        for (Component line : tip) {
            if (ty > bottom - 9) {
                text(g, c, Component.m_237115_("book.immersive_jewelry.card.more"),
                        x, bottom, PAGE_WIDTH, MUTED);
                break;
            }
            // Blank lines become a 3-pixel gap instead of a text line.
            if (line.getString().isEmpty()) {
                ty += 3;
                continue;
            }
            ty = text(g, c, line, x, ty, PAGE_WIDTH, c.getTextColor());
        }

        if (c.isAreaHovered(mouseX, mouseY, x, y, PAGE_WIDTH, PAGE_HEIGHT)) {
            c.setHoverTooltipComponents(tip);
        }
    }
}
