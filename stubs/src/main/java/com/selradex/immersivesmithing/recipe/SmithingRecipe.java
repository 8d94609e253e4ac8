// Stand-in for com.selradex.immersivesmithing.recipe.SmithingRecipe (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.recipe;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import org.jetbrains.annotations.Nullable;

/**
 * A smithing recipe: id, metal family, metal units, extra inputs, result, forge and anvil patterns.
 * The callers pass false and null for the last two; their meaning is not visible from them.
 */
public record SmithingRecipe(ResourceLocation id, ResourceLocation family, int units, List<Ingredient> extraInputs,
                             ItemStack result, ResourceLocation forgePattern, ResourceLocation anvilPattern,
                             boolean flag, @Nullable Object extra) {
}
