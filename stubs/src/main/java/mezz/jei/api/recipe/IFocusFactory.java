// Stand-in for mezz.jei.api.recipe.IFocusFactory (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient);
}
