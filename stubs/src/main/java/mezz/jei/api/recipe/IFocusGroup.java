// Stand-in for mezz.jei.api.recipe.IFocusGroup (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    /** An empty group, handed to setRecipe when no focus is active. */
    IFocusGroup EMPTY = List::of;

    List<IFocus<?>> getAllFocuses();

    default boolean isEmpty() {
        return getAllFocuses().isEmpty();
    }
}
