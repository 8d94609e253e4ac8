// Stand-in for JEI's helper implementations (JEI 15, Forge 1.20.1): plain gui helper and focus factory.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.PlainDrawable;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.PlainFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

/** Gui helper (sized drawables, no drawing) and focus factory in one. */
public class PlainJeiHelpers implements IJeiHelpers, IGuiHelper, IFocusFactory {
    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    /**
     * Drawables made here only record their kind and size; none of them draws anything.
     */
    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new PlainDrawable("blank", width, height, null);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new PlainDrawable("item", 16, 16, stack);
    }

    @Override
    public IDrawable getSlotDrawable() {
        return new PlainDrawable("slot", 18, 18, null);
    }

    @Override
    public IDrawable getRecipeArrow() {
        return new PlainDrawable("arrow", 24, 17, null);
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new PlainFocus<>(role, ingredientType, ingredient);
    }
}
