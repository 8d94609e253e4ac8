/*
 * Builds an immutable gem cut record from a JSON object and its resource id. Each number is read
 * through Json helpers that take a default and lower and upper bounds. Translation keys for the
 * name, adjective and description are derived from the id, and the visual profile string is mapped
 * to a model index only when asked.
 */
package com.selradex.immersivejewelry.data.cut;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.data.Json;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record CutDefinition(ResourceLocation id, float difficulty, int facets, CutPattern pattern,
                            float qualityModifier, float sizeRetention, float stability, String visualProfile,
                            int sortOrder, Component name, Component adjective, Component description,
                            @Nullable ResourceLocation workProfile)
{
    public static CutDefinition parse(ResourceLocation id, JsonObject o)
    {
        // Joins the namespace and path with a dot and turns slashes in the path into dots, so
        // mymod:fancy/oval gives mymod.fancy.oval and the name key gem_cut.mymod.fancy.oval.
        String key = id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        // Facets fall back to min_facets when facets is absent, and then to 6, each bounded 2 to
        // 16, so {"min_facets": 10} alone yields 10.
        return new CutDefinition(id,
            Json.num(o, "difficulty", 0.8f, 0.05f, 3f),
            Json.integer(o, "facets", o.has("min_facets") ? Json.integer(o, "min_facets", 6, 2, 16) : 6, 2, 16),
            CutPattern.byId(Json.string(o, "pattern", "radial")),
            Json.num(o, "quality_modifier", 1f, 0.1f, 3f),
            Json.num(o, "size_retention", 0.75f, 0.1f, 1f),
            Json.num(o, "stability", 1f, 0.1f, 3f),
            Json.string(o, "visual_profile", "round"),
            Json.integer(o, "sort_order", 100, -1000, 1000),
            Json.name(o, "name", "gem_cut." + key, Json.titleCase(id)),
            Json.name(o, "adjective", "gem_cut." + key + ".adjective", Json.titleCase(id)),
            Json.name(o, "description", "gem_cut." + key + ".description", ""),
            Json.optionalId(o, "work_profile"));
    }

    /** Model index for the visual profile. */
    public int modelIndex() { return modelIndex(visualProfile); }

    public static int modelIndex(String profile)
    {
        return switch (profile)
        {
            case "brilliant" -> 2;
            case "emerald", "step" -> 3;
            case "cabochon", "dome" -> 4;
            // Any profile not matched above, round included, maps to 1.
            default -> 1; // round
        };
    }

    @Nullable public ResourceLocation workProfile() { return workProfile; }
}
