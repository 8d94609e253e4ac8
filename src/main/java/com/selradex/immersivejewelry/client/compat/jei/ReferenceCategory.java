/*
 * Lays out the finishing and reworking reference entries. Input slots run from the left, the tool
 * slot sits below them, and output slots are aligned to the right edge, with a title and wrapped
 * text beside the tool. Each instance fixes its height at construction from the longest of a set
 * list of texts. draw wraps at that same width so those texts fit.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.selradex.immersivejewelry.client.guide.HelpTopics;
import com.selradex.immersivejewelry.client.guide.Lessons;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Shared shape for the reference categories (finishing, reworking): a row of inputs and outputs,
 * the tool to use, and a wrapped description of the step.
 */
public class ReferenceCategory extends JeiCategory<ReferenceCategory.Entry> {
    private static final int WIDTH = 170;

    /**
     * Each inner list is one slot; a slot given several stacks cycles through them.
     */
    public record Entry(List<List<ItemStack>> inputs, ItemStack catalyst, List<List<ItemStack>> outputs,
                        Component title, Component text) {}

    public static final RecipeType<Entry> FINISHING = RecipeType.create("immersive_jewelry", "finishing", Entry.class);
    public static final RecipeType<Entry> REWORKING = RecipeType.create("immersive_jewelry", "reworking", Entry.class);

    public ReferenceCategory(IGuiHelper helper, RecipeType<Entry> type, ItemStack icon, String key) {
        super(helper, type, icon, key, WIDTH, textHeight());
    }

    /** Tall enough for the longest known description at the text width. */
    private static int textHeight() {
        // Each key is wrapped at 142 pixels (WIDTH - 28), starting from 5 lines. The height is 34
        // plus 9 per line, with a floor of 80: 5 lines give 79, which is raised to 80, while 6
        // lines give 88.
        int lines = 5;
        for (String key : List.of("finish.immersive_jewelry.polished.description",
                "finish.immersive_jewelry.burnished.description", "finish.immersive_jewelry.antique.description",
                "jei.immersive_jewelry.remove_text", "jei.immersive_jewelry.repair_text",
                "jei.immersive_jewelry.recut_text")) {
            lines = Math.max(lines, Minecraft.m_91087_().f_91062_
                    .m_92923_(Component.m_237115_(key), WIDTH - 28).size());
        }
        return Math.max(80, 34 + lines * 9);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Entry d, IFocusGroup focuses) {
        int x = 1;
        for (List<ItemStack> in : d.inputs()) {
            // Inputs step 20 pixels from x = 1, so three inputs sit at 1, 21 and 41.
            builder.addSlot(RecipeIngredientRole.INPUT, x, 1).addItemStacks(in).setBackground(slot, -1, -1);
            x += 20;
        }
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 22).addItemStack(d.catalyst())
                .setBackground(slot, -1, -1);
        // Outputs sit flush right in 19-pixel steps: two outputs start at 170 - 38 = 132, then
        // 151.
        int ox = WIDTH - 19 * d.outputs().size();
        for (List<ItemStack> out : d.outputs()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, ox, 1).addItemStacks(out)
                    .setBackground(slot, -1, -1);
            ox += 19;
        }
    }

    @Override
    public void draw(Entry d, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        arrow.draw(g, 70, 1);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280614_(font, d.title(), 24, 22, 0xFF404040, false);
        // Text starts at y = 34 and steps 9, the same figures textHeight() uses, so the texts it
        // measured fit inside the height.
        int y = 34;
        for (FormattedCharSequence line : font.m_92923_(d.text(), WIDTH - 28)) {
            g.m_280649_(font, line, 24, y, 0xFF6B6B6B, false);
            y += 9;
        }
    }

    @Override
    protected HelpTopics.Topic helpTopic(Entry recipe) {
        // Every reference entry opens the same welcome topic with the first-piece lesson.
        return topic("start/welcome", Lessons.FIRST_PIECE);
    }
}
