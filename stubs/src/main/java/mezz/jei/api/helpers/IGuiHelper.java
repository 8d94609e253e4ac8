// Stand-in for mezz.jei.api.helpers.IGuiHelper (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createBlankDrawable(int width, int height);

    IDrawable createDrawableItemStack(ItemStack stack);

    IDrawable getSlotDrawable();

    IDrawable getRecipeArrow();
}
