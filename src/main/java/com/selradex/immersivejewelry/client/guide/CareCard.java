/*
 * Draws the care panel for the piece PieceCard.held() returns, or a prompt to hold one when that
 * is null. For a held piece it reads the JewelryData and draws the item and its name. It then
 * draws five operation rows: repair, retighten, remove, refinish and recut. Each row carries a
 * possible flag worked out from the piece, the bench planner or server config. A reworks fact and
 * an advisory line close the panel. Every drawing helper returns the y just below what it drew,
 * and that value is threaded through top.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.workstation.BenchPlanner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import vazkii.patchouli.api.IComponentRenderContext;

/**
 * The care panel for the piece in hand: which operations it can take right
 * now and what they cost, as worked out by {@link BenchPlanner}.
 */
public class CareCard extends GuideCard {
    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        ItemStack stack = PieceCard.held();
        int top = header(g, context, Component.m_237115_(
                "book.immersive_jewelry.card.care"), y);
        if (stack == null) {
            line(g, context, Component.m_237115_(
                    "book.immersive_jewelry.card.inspect_hold"), top);
            return;
        }
        // Assumes the held stack carries jewelry data. If it does not, orElseThrow throws instead
        // of drawing.
        JewelryData data = JewelryData.get(stack).orElseThrow();
        JewelryDefinitions defs = JewelryDefinitions.client();

        context.renderItemStack(g, x, top, mouseX, mouseY, stack);
        // The name sits beside the item icon, 20 to the right and 4 down. The rows below start 6
        // past the end of the name's text.
        top = text(g, context, stack.m_41786_(), x + 20, top + 4, 96, context.getTextColor()) + 6;

        // The repair cap depends on how often the piece was reworked. The 0.001 margin keeps float
        // rounding from asking for repair at the cap: integrity 0.8 against a cap of 0.8 counts as
        // full.
        float cap = BenchPlanner.repairCap(data.reworks());
        Ingredient repair = BenchPlanner.repairIngredient(defs, data.metal());
        boolean needsRepair = data.integrity() < cap - 0.001f;
        // There are three outcomes. When repair is needed and a material exists, the row is
        // possible and names the cap and that material. When repair is needed and no material is
        // found, the row shows no_material. At full integrity the row shows repair_full. Only the
        // first case marks the row possible.
        top = row(g, context, "repair", needsRepair && repair != null,
                needsRepair
                        ? repair == null
                        ? Component.m_237115_("book.immersive_jewelry.card.care.no_material")
                        : Component.m_237110_("book.immersive_jewelry.card.care.repair_to",
                        percent(cap), repairName(repair))
                        : Component.m_237110_("book.immersive_jewelry.card.care.repair_full",
                        percent(cap)), top);

        boolean hasDefects = !data.defects().isEmpty();
        // Retighten is possible whenever a gem is set. The detail only says whether defects are
        // present.
        top = row(g, context, "retighten", data.hasGem(),
                Component.m_237115_(hasDefects
                        ? "book.immersive_jewelry.card.care.defects"
                        : "book.immersive_jewelry.card.care.secure"), top);
        // The remove row shows the server's rework integrity cost as a percentage and is possible
        // only with a gem set. Refinish below is always marked possible.
        top = row(g, context, "remove", data.hasGem(),
                Component.m_237110_("book.immersive_jewelry.card.care.remove_cost",
                        percent((float) ServerConfig.get(ServerConfig.REWORK_INTEGRITY_COST))), top);
        top = row(g, context, "refinish", true,
                Component.m_237115_("book.immersive_jewelry.card.care.refinish"), top);

        // Only CHIPPED or FRACTURED gems count. Recut is possible when at least one is found, and
        // the count is passed into the row's text.
        int damaged = 0;
        for (GemData gem : data.gems()) {
            if (gem.damage() == GemDamage.CHIPPED || gem.damage() == GemDamage.FRACTURED) {
                damaged++;
            }
        }
        top = row(g, context, "recut", damaged > 0,
                Component.m_237110_("book.immersive_jewelry.card.care.recut", damaged), top);

        top = fact(g, context, "reworks", Component.m_237113_(String.valueOf(data.reworks())), top);
        text(g, context, Component.m_237115_("book.immersive_jewelry.card.care.advisory"),
                x, top + 2, PAGE_WIDTH, MUTED);
    }

    /** One operation: whether it is possible, and what it costs. */
    private int row(GuiGraphics g, IComponentRenderContext context, String kind, boolean possible, Component detail, int top) {
        // A check or cross in green or grey leads a bold operation title. The title key is built
        // from kind, e.g. "remove" gives the key ending in op.remove.
        Component mark = Component.m_237113_(possible ? "✔ " : "✘ ")
                .m_130940_(possible ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY);
        Component head = Component.m_237119_().m_7220_(mark)
                .m_7220_(Component.m_237115_("book.immersive_jewelry.card.op." + kind)
                        .m_130940_(ChatFormatting.BOLD));
        top = line(g, context, head, top);
        // The detail is indented 8 and wrapped at 108 wide. Its bottom y is what the row returns.
        return text(g, context, detail, x + 8, top, 108, MUTED);
    }

    private static Component repairName(Ingredient ingredient) {
        List<ItemStack> stacks = Inventories.items(ingredient);
        // Shows the first item the ingredient matches, or "?" when it matches none.
        return stacks.isEmpty() ? Component.m_237113_("?") : stacks.get(0).m_41786_();
    }
}
