// Stand-in for mezz.jei.api.registration.IRecipeCatalystRegistration (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
