/*
 * Builds an immutable metal finish record from a JSON object. An optional cost block is read
 * first, then each multiplier is read with a default of 1 and its own bounds. Category multipliers
 * are copied into an unmodifiable map, which category() looks up with 1 as the neutral value, so
 * data only lists the categories a finish changes.
 */
package com.selradex.immersivejewelry.data.finish;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.data.Json;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * A metal finish. Per-category multipliers let a finish favour some effects over others.
 */
public record FinishDefinition(ResourceLocation id,
                               float gemPotency, float integrity, float enchantability, float stability,
                               Map<EffectCategory, Float> categories,
                               String visualProfile,
                               int highlightColor, int recessColor, float highlightMix, float shade,
                               @Nullable Ingredient cost, int costCount,
                               int sortOrder, Component name, Component description,
                               @Nullable ResourceLocation workProfile)
{
    public static FinishDefinition parse(ResourceLocation id, JsonObject o)
    {
        // Without a cost key, cost stays null and costCount stays 0, so callers must check cost
        // for null before using it.
        Ingredient cost = null;
        int costCount = 0;
        if (o.has("cost"))
        {
            var c = GsonHelper.m_13930_(o, "cost");
            cost = Ingredient.m_288218_(c.get("ingredient"), false);
            // The count defaults to 1 and is bounded 1 to 64, so a present cost never pairs with a
            // zero count.
            costCount = com.selradex.immersivejewelry.data.Json.integer(c, "count", 1, 1, 64);
        }
        String key = id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        // Potency and enchantability may drop to 0, while integrity and stability keep floors of
        // 0.05 and 0.1. Absent highlight or recess colours become opaque white 0xFFFFFFFF without
        // going through Json.color.
        return new FinishDefinition(id,
            Json.num(o, "gem_potency_multiplier", 1f, 0f, 5f),
            Json.num(o, "integrity_multiplier", 1f, 0.05f, 5f),
            Json.num(o, "enchantability_multiplier", 1f, 0f, 5f),
            Json.num(o, "stability_multiplier", 1f, 0.1f, 5f),
            Map.copyOf(Json.categories(o, "category_multipliers")),
            Json.string(o, "visual_profile", "polished"),
            o.has("highlight_color") ? Json.color(o, "highlight_color", 0xFFFFFFFF) : 0xFFFFFFFF,
            o.has("recess_color") ? Json.color(o, "recess_color", 0xFFFFFFFF) : 0xFFFFFFFF,
            Json.num(o, "highlight_mix", 0.5f, 0f, 1f),
            Json.num(o, "shade", 0.4f, 0f, 1f),
            cost, costCount,
            Json.integer(o, "sort_order", 100, -1000, 1000),
            Json.name(o, "name", "finish." + key, Json.titleCase(id)),
            Json.name(o, "description", "finish." + key + ".description", ""),
            Json.optionalId(o, "work_profile"));
    }

    public float category(EffectCategory category)
    {
        // A finish with {X: 1.5} returns 1.5 for X and 1.0 for every other category.
        return categories.getOrDefault(category, 1f);
    }

    @Nullable public Ingredient cost() { return cost; }
    @Nullable public ResourceLocation workProfile() { return workProfile; }
}
