// Stand-in for mezz.jei.api.gui.builder.IRecipeLayoutBuilder (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
