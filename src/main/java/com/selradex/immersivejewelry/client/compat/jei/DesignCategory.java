/*
 * Fills one recipe-viewer page for a jewelry design and draws its text. setRecipe reads the
 * client-side definitions to build sample stacks. It keeps the cut stones the design allows, then
 * gives each metal a blank and a finished sample that uses one of those stones. draw adds the
 * design's name, a short setting summary and an optional sketch note, and helpTopic picks the
 * lesson linked from the page.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.client.guide.HelpTopics;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.screen.VanillaGui;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Jewelry design: blank, stones and finish cost → finished piece. */
public class DesignCategory extends JeiCategory<JewelryDesignRecipe> {
    /**
     * Recipe type that ties JewelryDesignRecipe entries to this category under the jewelry_design
     * id.
     */
    public static final RecipeType<JewelryDesignRecipe> TYPE =
            RecipeType.create("immersive_jewelry", "jewelry_design", JewelryDesignRecipe.class);

    public DesignCategory(IGuiHelper guiHelper) {
        // The bench stack serves as the category's icon; the slot and text positions below all
        // stay within the 150 by 62 area given here.
        super(guiHelper, TYPE, new ItemStack(ModItems.JEWELERS_BENCH.get()), "jewelry_design", 150, 62);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JewelryDesignRecipe recipe, IFocusGroup focuses) {
        var defs = JewelryDefinitions.client();
        // May be null for a form with no blank, in which case the blank slot ends up with no
        // stacks.
        Item blankItem = JewelryFactory.blankItemFor(recipe.form());
        List<ItemStack> blanks = new ArrayList<>();
        List<ItemStack> outputs = new ArrayList<>();
        // Sample cut stones the design accepts.
        List<ItemStack> cuts = new ArrayList<>();
        for (GemDefinition gem : defs.gems()) {
            // Auto gems are never shown as choices, nor are gems the design rejects; every allowed
            // cut of each remaining gem adds one sample stone at 0.8.
            if (gem.auto() || !recipe.allowsGem(gem.id())) continue;
            for (var cut : defs.cutsFor(gem)) {
                if (recipe.allowsCut(cut.id())) {
                    cuts.add(CutGemItem.create(JewelryFactory.sampleCut(gem, cut, 0.8f)));
                }
            }
        }

        // Each metal adds at most one blank and at most one output, so the two lists cycle through
        // metals in the same order.
        for (MetalDefinition metal : defs.metals()) {
            MetalRef metalRef = MetalRef.of(metal.id(), metal.name(), metal.color());
            if (blankItem != null) blanks.add(JewelryFactory.blank(blankItem, metalRef, 0.75f));
            // Each metal's result takes the next sample stone in turn.
            var stone = cuts.isEmpty() ? null : CutGemItem.data(cuts.get(outputs.size() % cuts.size())).orElse(null);
            // The index is outputs.size(), so it only moves on when an output was added; with
            // three cuts, the outputs take cuts 0, 1, 2, then 0 again. With no cuts, or no
            // readable gem data, the metal gets no output.
            if (stone != null) {
                List<GemData> stones = new ArrayList<>();
                // The same stone fills every setting, so a three-stone design gets three copies,
                // and a zero-stone design gets an empty list.
                for (int i = 0; i < recipe.stones(); i++) stones.add(stone);
                outputs.add(JewelryFactory.jewelry(recipe.form(), metalRef, stones,
                        recipe.m_6423_(), ImmersiveJewelry.id("polished"), 0.75f, 0.8f, null));
            }
        }

        builder.addSlot(RecipeIngredientRole.INPUT, 1, 1).addItemStacks(blanks)
                .setBackground(slot, -1, -1);
        // The tooltip tells how many stones the design needs.
        builder.addSlot(RecipeIngredientRole.INPUT, 21, 1).addItemStacks(cuts)
                .setBackground(slot, -1, -1)
                .addTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(
                        "jei.immersive_jewelry.stones_needed", recipe.stones()).withStyle(ChatFormatting.GRAY)));

        // Costs of the finishes the design accepts.
        List<ItemStack> finishItems = new ArrayList<>();
        for (var finish : defs.finishes()) {
            if (!recipe.allowsFinish(finish.id())) continue;
            ItemStack item = Inventories.display(finish.cost(), finish.costCount());
            if (!item.isEmpty()) finishItems.add(item);
        }
        if (!finishItems.isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 41, 1).addItemStacks(finishItems)
                    .setBackground(slot, -1, -1);
        }
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 23)
                .addItemStack(new ItemStack(ModItems.JEWELERS_PLIERS.get())).setBackground(slot, -1, -1);
        // If no metal produced a sample, the recipe's own result from m_8043_(null) is shown so
        // the output slot is not empty.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 130, 1)
                .addItemStacks(outputs.isEmpty() ? List.of(recipe.m_8043_(null)) : outputs)
                .setBackground(slot, -1, -1);
    }

    @Override
    public void draw(JewelryDesignRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The arrow sits between the finish slot at x 41 and the output slot at x 130.
        arrow.draw(graphics, 90, 1);
        Font font = Minecraft.getInstance().font;
        // Design name, then at most two lines of its setting summary.
        graphics.drawString(font, VanillaGui.clipped(font, recipe.name(), 120), 24, 24, 0xFF404040, false);
        int y = 34;
        for (var line : font.split(Component.translatable("jei.immersive_jewelry.design_setting",
                recipe.stones(),
                Component.translatable("setting_style.immersive_jewelry." + recipe.style().id()),
                recipe.pointsPerStone()), 112)) {
            // Lines are drawn at y 34 and 43; a third would fall at 52, which passes 43 and stops
            // the loop, leaving y 53 for the sketch note.
            if (y > 43) break;
            graphics.drawString(font, line, 24, y, 0xFF6B6B6B, false);
            y += 9;
        }
        // The sketch note appears only for designs flagged as sketches, clipped to 112 pixels like
        // the summary lines.
        if (recipe.sketch()) {
            graphics.drawString(font,
                    VanillaGui.clipped(font, Component.translatable("jei.immersive_jewelry.design_sketch"), 112),
                    24, 53, 0xFF404040, false);
        }
    }

    @Override
    protected HelpTopics.Topic helpTopic(JewelryDesignRecipe recipe) {
        // The design's atlas lesson if it has one, else the folio/sketch lesson.
        Lessons atlas = Lessons.atlas(recipe.m_6423_());
        return topic("designs/atlas", atlas != null ? atlas : Lessons.FOLIO_AND_SKETCH);
    }
}
