/*
 * Builds immutable metal profiles in two ways. parse reads a JSON object, filling a default and
 * passing bounds for each stat. generic makes a neutral profile from a MetalRef, with the generic
 * flag set. affinity reads the affinity map and gives 1.0 for any missing category.
 */
package com.selradex.immersivejewelry.data.metal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * One metal's profile: its stats, per-category affinities, bonus expressions and the material it is repaired with.
 */
public record MetalDefinition(
        ResourceLocation id,
        Component name,
        int color,
        float potency,
        float integrity,
        float enchantability,
        float responsiveness,
        Map<EffectCategory, Float> affinities,
        List<ExpressionDefinition> bonus,
        @Nullable Ingredient repair,
        boolean piglinNeutral,
        boolean generic) {

    /**
     * Every result has generic false. Each stat goes through Json.num with a default of 1.0 and
     * its own bounds, so integrity and responsiveness have a nonzero lower bound (0.05 and 0.1)
     * while potency and enchantability start at 0.
     */
    public static MetalDefinition parse(ResourceLocation id, JsonObject o) {
        List<ExpressionDefinition> bonus = new ArrayList<>();
        if (o.has("bonus")) {
            for (JsonElement e : GsonHelper.m_13933_(o, "bonus")) {
                // Bonus entries are always parsed with DEFENSE as their category, whereas traits
                // pass their own.
                bonus.add(ExpressionDefinition.parse(GsonHelper.m_13918_(e, "bonus"), EffectCategory.DEFENSE));
            }
        }
        // The name key swaps slashes in the id's second part for dots, so parts "foo" and
        // "alloys/brass" give "metal.foo.alloys.brass". The copies make the record's map and list
        // immutable.
        return new MetalDefinition(id,
                Json.name(o, "name", "metal." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'), Json.titleCase(id)),
                Json.color(o, "color", 0xC8CCD0),
                Json.num(o, "potency", 1.0f, 0.0f, 5.0f),
                Json.num(o, "integrity", 1.0f, 0.05f, 5.0f),
                Json.num(o, "enchantability", 1.0f, 0.0f, 5.0f),
                Json.num(o, "responsiveness", 1.0f, 0.1f, 5.0f),
                Map.copyOf(Json.categories(o, "affinities")),
                List.copyOf(bonus),
                Json.ingredient(o, "repair"),
                Json.bool(o, "piglin_neutral", false),
                false);
    }

    /**
     * A metal that resolves but has no metal profile in this instance. It keeps the stored colour and name, and all
     * its stats are neutral.
     */
    public static MetalDefinition generic(MetalRef ref) {
        Component name = ref.storedName();
        if (name == null) {
            // Unlike parse, this key uses the "material." prefix and keeps slashes as written.
            name = Component.m_264568_("material." + ref.id().m_135827_() + "." + ref.id().m_135815_(),
                    Json.titleCase(ref.id()));
        }
        // A negative stored colour reads as none and takes the default here.
        return new MetalDefinition(ref.id(), name, ref.color() >= 0 ? ref.color() : 0xB8BCC0,
                1.0f, 1.0f, 1.0f, 1.0f, Map.of(), List.of(), null, false, true);
    }

    /** Amplification factor for an effect of the given category. Neutral when unspecified. */
    public float affinity(EffectCategory category) {
        // A category the map lacks yields 1.0, the neutral value.
        return affinities.getOrDefault(category, 1.0f);
    }

    @Nullable
    public Ingredient repair() {
        return repair;
    }
}
