// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

/**
 * This stub has no category method, unlike Minecraft.
 */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }
}
