// Stand-in for mezz.jei.api.recipe.IFocus (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();

    RecipeIngredientRole getRole();
}
