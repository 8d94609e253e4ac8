// Stand-in for mezz.jei.api.ingredients.subtypes.UidContext (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
