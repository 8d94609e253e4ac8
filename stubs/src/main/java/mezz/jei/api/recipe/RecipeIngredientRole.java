// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
