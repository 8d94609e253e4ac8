// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotView (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import java.util.Optional;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<String> getSlotName();

    /** The item stacks the slot cycles through, in the order they were added. */
    List<ItemStack> getItemStacks();

    default Optional<ItemStack> getDisplayedItemStack() {
        // Always the first stack here; JEI gives the one currently shown.
        return getItemStacks().stream().findFirst();
    }

    default boolean isEmpty() {
        return getItemStacks().isEmpty();
    }
}
