// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotsView (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();

    default List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        return getSlotViews().stream().filter(s -> s.getRole() == role).toList();
    }

    default Optional<IRecipeSlotView> findSlotByName(String slotName) {
        return getSlotViews().stream().filter(s -> s.getSlotName().filter(slotName::equals).isPresent()).findFirst();
    }
}
