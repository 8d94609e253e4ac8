// Stand-in for com.selradex.immersivesmithing.api.ISmithingRecipeProvider (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import java.util.Collection;
import net.minecraft.core.RegistryAccess;

public interface ISmithingRecipeProvider {
    Collection<SmithingRecipe> recipes(MaterialRegistry materials, RegistryAccess access);
}
