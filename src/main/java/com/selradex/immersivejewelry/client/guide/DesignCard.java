/*
 * Draws either one design's sheet or, when design is the literal "others", a short list of designs
 * from other namespaces. Designs come from the client level's recipe manager, sorted. find()
 * matches one by id, and a missing design draws a single "missing" line. A sheet shows the blank
 * item, the bold name, facts for form, stones, setting, cuts, gems, finishes and status, then a
 * same-gem note for multi-stone designs and provenance. status() ranks a design as basic, open,
 * known or locked.
 */
package com.selradex.immersivejewelry.client.guide;

import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * The sketch sheet: what a design is, what it demands of a piece, and whether
 * this player can make it yet. The {@code others} mode lists up to ten
 * designs from namespaces other than this mod's.
 */
public class DesignCard extends GuideCard {
    /** A design id, or the literal {@code others} for the listing of other designs. */
    String design;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        design = variable(lookup, design);
    }

    /** Every design recipe the client knows, by sort order, then id. */
    static List<JewelryDesignRecipe> designs() {
        // With no client level there are no recipes, so the result is empty. find() then returns
        // null and the others listing shows its "none" text.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return List.of();
        }
        // The id string breaks ties between equal sort orders, so the listing order stays stable.
        return level.m_7465_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).stream()
                .sorted(Comparator.comparingInt(JewelryDesignRecipe::sortOrder)
                        .thenComparing(r -> r.m_6423_().toString()))
                .toList();
    }

    @Nullable
    static JewelryDesignRecipe find(@Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }
        // A linear scan; each call rebuilds and re-sorts the full design list.
        for (JewelryDesignRecipe recipe : designs()) {
            if (recipe.m_6423_().equals(id)) {
                return recipe;
            }
        }
        return null;
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        // Checked before any id parsing, so "others" is never looked up as a recipe id.
        if ("others".equals(design)) {
            others(g, context);
            return;
        }
        // id(design) may give null. find() returns null for that, which draws the missing line.
        JewelryDesignRecipe recipe = find(id(design));
        if (recipe == null) {
            line(g, context, Component.m_237110_(
                    "book.immersive_jewelry.card.design_missing", String.valueOf(design)), y);
            return;
        }
        JewelryDefinitions defs = JewelryDefinitions.client();

        ItemStack blank = recipe.blankItem(defs);
        // The icon is drawn only for a non-empty blank. The name keeps its offset of 20 either
        // way.
        if (!blank.m_41619_()) {
            context.renderItemStack(g, x, y, mouseX, mouseY, blank);
        }
        int top = text(g, context, recipe.name().m_6881_().m_130940_(ChatFormatting.BOLD),
                x + 20, y + 4, 96, context.getHeaderColor()) + 6;

        FormDefinition form = defs.form(recipe.form());
        // A form id with no loaded definition shows the id's path instead.
        top = fact(g, context, "form",
                form != null ? form.name() : Component.m_237113_(recipe.form().m_135815_()), top);
        top = fact(g, context, "stones", Component.m_237113_(String.valueOf(recipe.stones())), top);
        // The setting key comes from the style constant lowercased with Locale.ROOT. Points per
        // stone fill its argument.
        top = fact(g, context, "setting", Component.m_237110_(
                "book.immersive_jewelry.card.setting." + recipe.style().name().toLowerCase(Locale.ROOT),
                recipe.pointsPerStone()), top);

        // An empty cut or finish list means any is allowed. An empty gem list omits the gems row
        // entirely.
        top = fact(g, context, "cuts", recipe.allowedCuts().isEmpty()
                ? Component.m_237115_("book.immersive_jewelry.card.any")
                : names(recipe.allowedCuts(), defs, 0), top);
        if (!recipe.allowedGems().isEmpty()) {
            top = fact(g, context, "gems", names(recipe.allowedGems(), defs, 1), top);
        }
        top = fact(g, context, "finishes", recipe.allowedFinishes().isEmpty()
                ? Component.m_237115_("book.immersive_jewelry.card.any")
                : names(recipe.allowedFinishes(), defs, 2), top);
        top = fact(g, context, "status", status(recipe), top);

        // Shown only when a design takes more than one stone.
        if (recipe.stones() > 1) {
            top = text(g, context, Component.m_237115_("book.immersive_jewelry.card.same_gem"),
                    x, top + 1, PAGE_WIDTH, MUTED);
        }
        provenance(g, context, false, top + 2);
    }

    /**
     * Basic, open, known or locked: by whether the design needs a sketch, the
     * config gate, and whether this player knows it.
     */
    static Component status(JewelryDesignRecipe recipe) {
        // Checks run in order. A design needing no sketch is basic, even when sketches are
        // required. With the config gate off, every sketch design is open. Only then does the
        // player's knowledge choose between known and locked.
        if (!recipe.sketch()) {
            return Component.m_237115_("book.immersive_jewelry.card.status.basic")
                    .m_130940_(ChatFormatting.DARK_GREEN);
        }
        if (!ServerConfig.get(ServerConfig.REQUIRE_DESIGN_SKETCHES)) {
            return Component.m_237115_("book.immersive_jewelry.card.status.open")
                    .m_130940_(ChatFormatting.DARK_GREEN);
        }
        return WorkstationClient.knows(recipe)
                ? Component.m_237115_("book.immersive_jewelry.card.status.known")
                        .m_130940_(ChatFormatting.DARK_GREEN)
                : Component.m_237115_("book.immersive_jewelry.card.status.locked")
                        .m_130940_(ChatFormatting.DARK_RED);
    }

    /**
     * kind picks the definitions to search: 0 for cuts, 1 for gems, any other value for finishes.
     * An id with no definition shows its path.
     */
    private static Component names(List<ResourceLocation> ids, JewelryDefinitions defs, int kind) {
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                out.m_7220_(Component.m_237113_(", "));
            }
            ResourceLocation id = ids.get(i);
            Component name = switch (kind) {
                case 0 -> {
                    CutDefinition c = defs.cut(id);
                    yield c != null ? c.name() : Component.m_237113_(id.m_135815_());
                }
                case 1 -> {
                    GemDefinition gem = defs.gem(id);
                    yield gem != null ? gem.name() : Component.m_237113_(id.m_135815_());
                }
                default -> {
                    FinishDefinition f = defs.finish(id);
                    yield f != null ? f.name() : Component.m_237113_(id.m_135815_());
                }
            };
            out.m_7220_(name);
        }
        return out;
    }

    private void others(GuiGraphics g, IComponentRenderContext context) {
        int top = header(g, context, Component.m_237115_(
                "book.immersive_jewelry.card.other_designs"), y);
        int n = 0;
        for (JewelryDesignRecipe recipe : designs()) {
            // Skips this mod's own namespace, the same string getModId returns.
            if (recipe.m_6423_().m_135827_().equals("immersive_jewelry")) {
                continue;
            }
            // Post-increment: designs with n from 0 to 9 are drawn. The eleventh foreign design
            // sees n equal to 10 and stops the loop, so at most ten appear.
            if (n++ >= 10) {
                break;
            }
            top = text(g, context, recipe.name().m_6881_()
                    .m_7220_(Component.m_237113_(" (" + recipe.stones() + ") "))
                    .m_7220_(status(recipe)), x, top, PAGE_WIDTH, context.getTextColor());
        }
        // n stays 0 only when no foreign design exists or no level is loaded.
        if (n == 0) {
            top = line(g, context, Component.m_237115_(
                    "book.immersive_jewelry.card.other_designs_none"), top);
        }
        provenance(g, context, false, top + 2);
    }
}
