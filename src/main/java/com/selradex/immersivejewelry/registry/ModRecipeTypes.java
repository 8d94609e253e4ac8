/*
 * Registers the recipe type under which jewelry design recipes are grouped and looked up.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.f_256954_, "immersive_jewelry");

    /**
     * The id given to RecipeType.simple is built from the same jewelry_design path as the registry
     * entry, so keep the two in step when renaming.
     */
    public static final RegistryObject<RecipeType<JewelryDesignRecipe>> JEWELRY_DESIGN =
            RECIPE_TYPES.register("jewelry_design", () -> RecipeType.simple(ImmersiveJewelry.id("jewelry_design")));

    private ModRecipeTypes() {}
}
