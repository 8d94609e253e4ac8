package com.selradex.immersivejewelry.recipe;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeSerializers;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * A piece of jewelry craftable at the bench.
 *
 * @param form           form id of the produced item
 * @param stones         number of socketed stones
 * @param style          setting style
 * @param pointsPerStone grip points around each stone (defaults depend on {@code style})
 * @param tightness      setting tightness multiplier
 * @param protection     how much the setting shields the stone
 * @param allowedCuts    accepted cut ids; empty means any cut
 * @param allowedGems    accepted gem ids; empty means any gem
 * @param allowedFinishes accepted finish ids; empty means any finish
 * @param sketch         whether the design must be learned before it can be crafted
 * @param sortOrder      display order (lower first)
 * @param name           display name
 * @param workProfile    work-profile override, or {@code null}
 */
public record JewelryDesignRecipe(
        ResourceLocation id,
        ResourceLocation form,
        int stones,
        SettingStyle style,
        int pointsPerStone,
        float tightness,
        float protection,
        List<ResourceLocation> allowedCuts,
        List<ResourceLocation> allowedGems,
        List<ResourceLocation> allowedFinishes,
        boolean sketch,
        int sortOrder,
        Component name,
        @Nullable ResourceLocation workProfile
) implements Recipe<Container> {

    /** Whether a stone with the given cut is acceptable for this design. */
    public boolean allowsCut(@Nullable ResourceLocation cut) {
        // A null cut is rejected even when allowedCuts is empty, which otherwise allows any cut.
        if (cut == null) {
            return false;
        }
        return allowedCuts.isEmpty() || allowedCuts.contains(cut);
    }

    public boolean allowsGem(ResourceLocation gem) {
        return allowedGems.isEmpty() || allowedGems.contains(gem);
    }

    public boolean allowsFinish(ResourceLocation finish) {
        return allowedFinishes.isEmpty() || allowedFinishes.contains(finish);
    }

    /** Whether a stone is cut and its cut and gem are allowed by this design. */
    public boolean accepts(GemData stone) {
        // The stone must be cut before the cut and gem whitelists are consulted.
        return stone.isCut() && allowsCut(stone.cut()) && allowsGem(stone.gem());
    }

    /** A stack of the form's blank item, or an empty stack if the form or item is unknown. */
    public ItemStack blankItem(JewelryDefinitions defs) {
        FormDefinition f = defs.form(form);
        if (f == null) {
            // An unknown form gives an empty stack rather than null; callers should check isEmpty.
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(f.blank());
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    // ---- vanilla Recipe boilerplate ----
    // A design never matches a container directly.

    @Override
    public boolean m_5818_(Container container, Level level) {
        // Always false, so container-based recipe lookup never selects a design.
        return false;
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // A copy is returned so the caller can change it without affecting later calls.
        return m_8043_(access).m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        // Looks up an item by the form id itself, not the form's blank item. If no item has that
        // id (the registry gives air for it), a ring is returned.
        Item item = ForgeRegistries.ITEMS.getValue(form);
        return item == null || item == Items.f_41852_ ? new ItemStack(ModItems.RING.get())
                : new ItemStack(item);
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // No ingredients are listed; a fresh empty list is returned on each call.
        return NonNullList.m_122779_();
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    @Override
    public ItemStack m_8042_() {
        return new ItemStack(ModItems.JEWELERS_BENCH.get());
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.JEWELRY_DESIGN.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipeTypes.JEWELRY_DESIGN.get();
    }

    /** Total grip points the design calls for (stones × points per stone). */
    public int totalPoints() {
        // Three stones at 4 points give 12. JSON bounds cap this at 8 × 12 = 96, but
        // network-decoded values are not re-bounded.
        return stones * pointsPerStone;
    }

    @Override
    @Nullable
    public ResourceLocation workProfile() {
        return workProfile;
    }
}
