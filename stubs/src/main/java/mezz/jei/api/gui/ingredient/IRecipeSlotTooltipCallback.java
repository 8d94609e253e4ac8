// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface IRecipeSlotTooltipCallback {
    void onTooltip(IRecipeSlotView recipeSlotView, List<Component> tooltip);
}
