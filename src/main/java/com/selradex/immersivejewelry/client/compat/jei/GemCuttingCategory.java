/*
 * Shows each gem definition as a cutting recipe on the lapidary wheel. The input slot cycles the
 * gem's ingredient items plus one rough stone built from the middle of its appraisal ranges. Each
 * output slot holds a sample cut made at 0.8. draw prints hardness, brittleness and an optional
 * trait under the slots.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.client.guide.HelpTopics;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.screen.VanillaGui;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.DescriptionBuilder;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Rough stone on the lapidary wheel → sample cut gems. */
public class GemCuttingCategory extends JeiCategory<GemDefinition> {
    public static final RecipeType<GemDefinition> TYPE =
            RecipeType.create("immersive_jewelry", "gem_cutting", GemDefinition.class);

    public GemCuttingCategory(IGuiHelper guiHelper) {
        // The wheel stack is the category icon and also the catalyst slot below; 150 by 58 bounds
        // the layout used here.
        super(guiHelper, TYPE, new ItemStack(ModItems.LAPIDARY_WHEEL.get()), "gem_cutting", 150, 58);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GemDefinition gem, IFocusGroup focuses) {
        List<ItemStack> inputs = new ArrayList<>();
        // Ingredient items come first and the rough sample is added last, so both appear as
        // alternatives in one slot.
        inputs.addAll(Inventories.items(gem.ingredient()));
        // A rough stone at the gem's average appraisal.
        var appraisal = gem.appraisal();
        // Float division keeps the midpoint exact, so a size range from 2 to 5 yields a rough
        // stone of size 3.5.
        inputs.add(RoughGemItem.create(GemData.rough(gem.id(),
                (appraisal.sizeMin() + appraisal.sizeMax()) / 2f,
                appraisal.qualityMean(), appraisal.inclusionsMean())));
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 6).addItemStacks(inputs)
                .setBackground(slot, -1, -1);
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 30)
                .addItemStack(new ItemStack(ModItems.LAPIDARY_WHEEL.get())).setBackground(slot, -1, -1);
        List<ItemStack> cuts = new ArrayList<>();
        for (var cut : JewelryDefinitions.client().cutsFor(gem)) {
            cuts.add(CutGemItem.create(JewelryFactory.sampleCut(gem, cut, 0.8f)));
        }
        // Slots go at x 50, 70, 90, 110 and 130; the next one would be at 150, which is past 132,
        // so no more than five cuts are shown and any beyond that are left off.
        int x = 50;
        for (ItemStack cut : cuts) {
            if (x > 132) break;
            builder.addSlot(RecipeIngredientRole.OUTPUT, x, 6)
                    .addItemStack(cut).setBackground(slot, -1, -1);
            x += 20;
        }
    }

    @Override
    public void draw(GemDefinition gem, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The arrow lies between the input slot at x 1 and the first output at x 50.
        arrow.draw(graphics, 22, 6);
        Font font = Minecraft.getInstance().font;
        // Stats go below the slot row.
        graphics.drawString(font, Component.translatable("jei.immersive_jewelry.gem_hardness",
                DescriptionBuilder.trim(gem.hardness())), 24, 28, 0xFF404040, false);
        // Brittleness is scaled by 100 and rounded, so 0.345 is shown as 35.
        graphics.drawString(font, Component.translatable("jei.immersive_jewelry.gem_brittleness",
                Math.round(gem.brittleness() * 100f)), 24, 38, 0xFF404040, false);
        var trait = JewelryDefinitions.client().traitFor(gem);
        // The trait line is drawn only when the gem has a trait, clipped to 124 pixels so that it
        // stays inside the 150-wide area.
        if (trait != null) {
            graphics.drawString(font, VanillaGui.clipped(font,
                    Component.translatable("jei.immersive_jewelry.gem_trait", trait.name()), 124),
                    24, 48, 0xFF404040, false);
        }
    }

    @Override
    protected HelpTopics.Topic helpTopic(GemDefinition recipe) {
        // Every gem links to the same appraisal-and-sources lesson, whatever the recipe.
        return topic("stones/gems", Lessons.APPRAISAL_AND_SOURCES);
    }
}
