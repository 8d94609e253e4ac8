// Stand-in for mezz.jei.api.ingredients.IIngredientType (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
