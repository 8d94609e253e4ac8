// Stand-in for mezz.jei.api.runtime.IRecipesGui (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.runtime;

import java.util.List;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void show(List<IFocus<?>> focuses);

    void showTypes(List<RecipeType<?>> recipeTypes);
}
