// Stand-in for mezz.jei.api.ingredients.ITypedIngredient (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();
}
