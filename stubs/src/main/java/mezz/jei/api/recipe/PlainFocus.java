// Stand-in for JEI's focus implementation (JEI 15, Forge 1.20.1): plain value holder.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

public record PlainFocus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient)
        implements IFocus<V>, ITypedIngredient<V> {
    @Override
    public ITypedIngredient<V> getTypedValue() {
        return this;
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }

    @Override
    public IIngredientType<V> getType() {
        return type;
    }

    @Override
    public V getIngredient() {
        return ingredient;
    }
}
