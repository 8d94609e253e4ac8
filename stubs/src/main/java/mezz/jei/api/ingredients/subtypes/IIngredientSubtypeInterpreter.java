// Stand-in for mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String NONE = "";

    String apply(T ingredient, UidContext context);
}
