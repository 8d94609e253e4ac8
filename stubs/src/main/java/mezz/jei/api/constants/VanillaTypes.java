// Stand-in for mezz.jei.api.constants.VanillaTypes (JEI 15, Forge 1.20.1): plain working replacement.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    /**
     * A plain ingredient type here; JEI's constant is an IIngredientTypeWithSubtypes over Item.
     */
    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;

    private VanillaTypes() {}
}
