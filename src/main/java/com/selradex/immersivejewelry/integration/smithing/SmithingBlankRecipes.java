/*
 * Builds, each time the smithing mod asks for recipes, one smithing recipe per material family and
 * jewelry form, whose result is that form's blank already tagged with the family's metal at a 0.5
 * score. The metal's name and colour come from the jewelry metal definition matching the family id
 * when there is one, otherwise from the family's own display name and tint. Recipe ids are built
 * from the form path and the family namespace and path. When a server is running, an id its recipe
 * manager already holds is not generated, so that recipe stays as it is.
 */
package com.selradex.immersivejewelry.integration.smithing;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivesmithing.api.ISmithingRecipeProvider;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Exposes every {@code form x metal family} as an Immersive Smithing recipe that
 * produces the form's blank in that metal, skipping blacklisted families and ids
 * already present in the recipe manager.
 */
final class SmithingBlankRecipes implements ISmithingRecipeProvider {
    /**
     * Passed unchanged as the same argument to every recipe built below.
     */
    static final ResourceLocation FORGE_PATTERN = ImmersiveJewelry.id("small_workpiece");

    @Override
    public Collection<SmithingRecipe> recipes(MaterialRegistry materials, RegistryAccess access) {
        List<SmithingRecipe> out = new ArrayList<>();
        JewelryDefinitions defs = JewelryDefinitions.server();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, existing stays null, the duplicate check below is skipped and
        // every form and family pair is emitted.
        RecipeManager existing = server == null ? null : server.m_129894_();
        for (MaterialFamily family : materials.families()) {
            if (SmithingIntegration.blacklisted(family.id().toString())) continue;
            MetalDefinition def = defs.metalDefinition(family.id());
            // Only the display data falls back to the family; the id is the family id in both
            // branches.
            MetalRef metal = def != null ? MetalRef.of(family.id(), def.name(), def.color())
                    : MetalRef.of(family.id(), family.displayName(), family.tint());
            for (FormDefinition form : defs.forms()) {
                Item blank = ForgeRegistries.ITEMS.getValue(form.blank());
                // Forms whose blank id is not registered are left out, since the registry gives
                // air or null for them.
                if (blank == null || blank == Items.f_41852_) continue;
                ItemStack result = new ItemStack(blank);
                // The 0.5 score is provisional: when the smithed item is a JewelryBlankItem,
                // SmithingIntegration.onSmithed rewrites it with the real smithing score.
                BlankData.of(metal, 0.5f).apply(result);
                // Example: form path "ring" with family "minecraft:gold" gives the path
                // "smithing/ring/minecraft/gold" in the mod's namespace.
                ResourceLocation id = ImmersiveJewelry.id("smithing/" + form.id().m_135815_()
                        + "/" + family.id().m_135827_() + "/" + family.id().m_135815_());
                if (existing != null && existing.m_44043_(id).isPresent()) continue;
                // The metal cost of each recipe is the form's metalUnits.
                out.add(new SmithingRecipe(id, family.id(), form.metalUnits(),
                        List.of(), result, FORGE_PATTERN, form.anvilPattern(), false, null));
            }
        }
        return out;
    }
}
