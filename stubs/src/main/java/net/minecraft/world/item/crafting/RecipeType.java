// Stand-in for net.minecraft.world.item.crafting.RecipeType (Minecraft 1.20.1, with Forge's simple()): plain working replacement.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the crafting type is registered in this stub; Minecraft also registers the smelting,
 * blasting, smoking, campfire, stonecutting and smithing types.
 */
public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");

    /** register: a vanilla type under minecraft:<id> */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        return Registry.m_122961_(BuiltInRegistries.f_256990_, new ResourceLocation("minecraft", id), simple(new ResourceLocation("minecraft", id)));
    }

    /** Forge: an unregistered type whose string form is the id. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<T>() {
            @Override public String toString() { return name; }
        };
    }
}
