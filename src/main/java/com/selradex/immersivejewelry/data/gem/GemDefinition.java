/*
 * Builds immutable gemstone records from JSON, reading a nested cutting object and handing the
 * appraisal block to Appraisal.parse and the rarity string to GemRarity.byId. generic() builds a
 * fallback for ids without data, with no ingredient and auto set to true. supports and favors
 * answer cut queries against the two id lists. lighten derives the sparkle colour from the body
 * colour when none is given.
 */
package com.selradex.immersivejewelry.data.gem;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.data.Json;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * A gemstone: identity, material profile, source ingredient (possibly absent), and the defaults
 * for trait, cutting, appraisal and rarity.
 */
public record GemDefinition(ResourceLocation id,
                            @Nullable Ingredient ingredient,
                            float hardness, float brittleness,
                            ResourceLocation trait,
                            int color, int sparkleColor,
                            float cuttingDifficulty, float sizeRetention,
                            List<ResourceLocation> supportedCuts,
                            List<ResourceLocation> favoredCuts,
                            boolean opaque,
                            Appraisal appraisal,
                            GemRarity rarity,
                            Component name,
                            boolean auto /* synthesized fallback, not a parsed definition */)
{
    /** The trait used when a gem declares no default trait. */
    public static final ResourceLocation GENERIC_TRAIT = ImmersiveJewelry.id("resonance");

    public static GemDefinition parse(ResourceLocation id, JsonObject o)
    {
        // Read before the constructor call because the sparkle colour default is derived from it.
        int color = Json.color(o, "base_color", 0xB0B8C0);
        // An empty object stands in for a missing cutting block, so difficulty and size retention
        // fall back to 0.7 and 0.9 without null checks.
        JsonObject cutting = o.has("cutting") ? GsonHelper.m_13930_(o, "cutting") : new JsonObject();
        // A missing default_trait gives GENERIC_TRAIT and a missing rarity gives COMMON. The auto
        // flag may also be set from data and defaults to false.
        return new GemDefinition(id,
            Json.ingredient(o, "ingredient"),
            Json.num(o, "hardness", 7f, 1f, 10f),
            Json.num(o, "brittleness", 0.4f, 0f, 1f),
            o.has("default_trait") ? Json.id(o, "default_trait") : GENERIC_TRAIT,
            color,
            Json.color(o, "sparkle_color", lighten(color)),
            Json.num(cutting, "difficulty", 0.7f, 0.05f, 3f),
            Json.num(cutting, "size_retention", 0.9f, 0.1f, 1f),
            List.copyOf(Json.ids(o, "supported_cuts")),
            List.copyOf(Json.ids(o, "favored_cuts")),
            Json.bool(o, "opaque", false),
            Appraisal.parse(o),
            GemRarity.byId(Json.string(o, "rarity", "common")),
            Json.name(o, "name", "gem." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'),
                Json.titleCase(id)),
            Json.bool(o, "auto", false));
    }

    /**
     * A generic fallback definition for a gem without its own definition. It has no ingredient.
     */
    public static GemDefinition generic(ResourceLocation id)
    {
        // Unlike parse, the fallback is UNCOMMON. Its body colour 0xB8C4CC lightens to 0xFFFFFF,
        // because every channel passes 255 after adding 90.
        return new GemDefinition(id, null,
            6.5f, 0.4f, GENERIC_TRAIT, 0xB8C4CC, lighten(0xB8C4CC),
            0.7f, 0.9f, List.of(), List.of(), false, Appraisal.DEFAULT, GemRarity.UNCOMMON,
            Component.m_264568_("gem." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'),
                Json.titleCase(id)),
            true);
    }

    /**
     * An empty supported list allows every cut, whereas an empty favored list favors none.
     */
    public boolean supports(ResourceLocation cut) { return supportedCuts.isEmpty() || supportedCuts.contains(cut); }
    public boolean favors(ResourceLocation cut) { return favoredCuts.contains(cut); }

    /** True when the gem has a non-empty ingredient. */
    public boolean hasSources() { return ingredient != null && !ingredient.m_43947_(); }

    /** Sparkle reads as a brighter cousin of the body colour. */
    private static int lighten(int rgb)
    {
        // Each channel gains 90 and is capped at 255. Bits above 24 are dropped, so any alpha is
        // lost: 0x4080C0 becomes 0x9ADAFF.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 90);
        int g = Math.min(255, ((rgb >> 8) & 0xFF) + 90);
        int b = Math.min(255, (rgb & 0xFF) + 90);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Null for generic() fallbacks; hasSources checks for this before testing for emptiness.
     */
    @Nullable public Ingredient ingredient() { return ingredient; }
}
