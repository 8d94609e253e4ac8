// Stand-in for com.selradex.immersivesmithing.api.ImmersiveSmithingAPI (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Extension points: recipe providers, items excluded from quality rewriting, recycling values. */
public final class ImmersiveSmithingAPI {
    private static final MaterialRegistry MATERIALS = MaterialRegistry.withVanillaMetals();
    private static final List<ISmithingRecipeProvider> RECIPE_PROVIDERS = new ArrayList<>();
    private static final List<Predicate<ItemStack>> EXCLUSIONS = new ArrayList<>();
    private static final List<Function<ItemStack, Optional<RecyclingValue>>> RECYCLING = new ArrayList<>();

    private ImmersiveSmithingAPI() {}

    public static void registerRecipeProvider(ISmithingRecipeProvider provider) {
        RECIPE_PROVIDERS.add(provider);
    }

    public static void registerExclusion(Predicate<ItemStack> exclusion) {
        EXCLUSIONS.add(exclusion);
    }

    public static void registerRecyclingProvider(Function<ItemStack, Optional<RecyclingValue>> provider) {
        RECYCLING.add(provider);
    }

    public static MaterialRegistry materials() {
        return MATERIALS;
    }

    /** Every provider's recipes, in provider registration order. */
    public static List<SmithingRecipe> getRecipes(@Nullable RegistryAccess access) {
        List<SmithingRecipe> out = new ArrayList<>();
        for (ISmithingRecipeProvider provider : RECIPE_PROVIDERS) out.addAll(provider.recipes(MATERIALS, access));
        return out;
    }

    public static List<SmithingRecipe> getRecipes() {
        return getRecipes(null);
    }

    /** True when a registered exclusion matches: the tool leaves the item's quality alone. */
    public static boolean isExcluded(ItemStack stack) {
        for (Predicate<ItemStack> exclusion : EXCLUSIONS) {
            if (exclusion.test(stack)) return true;
        }
        return false;
    }

    /** The first recycling value a provider gives for the stack. */
    public static Optional<RecyclingValue> getRecyclingValue(ItemStack stack) {
        for (Function<ItemStack, Optional<RecyclingValue>> provider : RECYCLING) {
            Optional<RecyclingValue> value = provider.apply(stack);
            if (value.isPresent()) return value;
        }
        return Optional.empty();
    }
}
