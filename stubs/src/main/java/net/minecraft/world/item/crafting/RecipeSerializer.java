// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer (Minecraft 1.20.1, with Forge's context-aware fromJson): plain working replacement.
package net.minecraft.world.item.crafting;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;

/**
 * Only the shaped and shapeless serializers are registered in this stub; Minecraft's interface
 * also registers the smelting, stonecutting, smithing and special crafting serializers.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
    /** SHAPED_RECIPE */
    RecipeSerializer<ShapedRecipe> f_44076_ = m_44098_("crafting_shaped", new ShapedRecipe.Serializer());
    /** SHAPELESS_RECIPE */
    RecipeSerializer<ShapelessRecipe> f_44077_ = m_44098_("crafting_shapeless", new ShapelessRecipe.Serializer());

    /** fromJson */
    T m_6729_(ResourceLocation id, JsonObject json);
    /** Forge: fromJson with the condition context */
    default T fromJson(ResourceLocation id, JsonObject json, ICondition.IContext context) { return m_6729_(id, json); }
    /** fromNetwork */
    @Nullable T m_8005_(ResourceLocation id, FriendlyByteBuf buf);
    /** toNetwork */
    void m_6178_(FriendlyByteBuf buf, T recipe);

    /** register under minecraft:<id> */
    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S m_44098_(String id, S serializer) {
        return Registry.m_122961_(BuiltInRegistries.f_256769_, new ResourceLocation("minecraft", id), serializer);
    }
}
