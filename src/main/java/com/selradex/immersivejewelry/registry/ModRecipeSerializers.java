/*
 * Registers the serializer that reads and writes jewelry design recipes.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.JewelryDesignSerializer;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "immersive_jewelry");

    /**
     * The constructor reference acts as the supplier, so a new JewelryDesignSerializer is made
     * when the register fires. Recipe JSON names it by the jewelry_design id, the same path that
     * ModRecipeTypes uses.
     */
    public static final RegistryObject<RecipeSerializer<JewelryDesignRecipe>> JEWELRY_DESIGN =
            RECIPE_SERIALIZERS.register("jewelry_design", JewelryDesignSerializer::new);

    private ModRecipeSerializers() {}
}
