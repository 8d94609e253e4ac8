/*
 * Turns a trait JSON object into an immutable record whose expression lists are chosen by circuit
 * form. The category is resolved first because every expression, per form or default, is parsed
 * with it. forForm then returns the form's own list or the default one.
 */
package com.selradex.immersivejewelry.data.trait;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * A trait's identity and the expressions it grants a circuit, keyed by the form the circuit takes. A form absent
 * from {@code expressions} falls back to {@code fallback}.
 */
public record TraitDefinition(
        ResourceLocation id,
        Component name,
        Component theme,
        int color,
        EffectCategory category,
        Map<ResourceLocation, List<ExpressionDefinition>> expressions,
        List<ExpressionDefinition> fallback) {

    public static TraitDefinition parse(ResourceLocation id, JsonObject o) {
        String key = id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        // An absent category reads as "utility". Any id that EffectCategory.byId does not know
        // fails the whole parse.
        EffectCategory category = EffectCategory.byId(Json.string(o, "category", "utility"));
        if (category == null) {
            throw new JsonParseException("Unknown category " + o.get("category"));
        }

        Map<ResourceLocation, List<ExpressionDefinition>> expressions = new HashMap<>();
        if (o.has("expressions")) {
            // Each key of the expressions object is read as a form id, and each value as one
            // expression or an array of them.
            for (Map.Entry<String, JsonElement> e : GsonHelper.m_13930_(o, "expressions").entrySet()) {
                expressions.put(Json.parseId(e.getKey(), "expressions"), list(e.getValue(), category));
            }
        }
        // Without a default list, forms not named under expressions get an empty list.
        List<ExpressionDefinition> fallback = o.has("default") ? list(o.get("default"), category) : List.of();

        return new TraitDefinition(id,
                Json.name(o, "name", "trait." + key, Json.titleCase(id)),
                Json.name(o, "theme", "trait." + key + ".theme", ""),
                Json.color(o, "color", 0xFFFFFF),
                category,
                Map.copyOf(expressions),
                fallback);
    }

    /** The expressions this trait grants when realised as the given form, or the default list. */
    public List<ExpressionDefinition> forForm(ResourceLocation form) {
        // Only a missing key falls back: a form written with an empty array gets that empty list,
        // not the default.
        return expressions.getOrDefault(form, fallback);
    }

    /** Accepts either a single expression object or an array of them. */
    private static List<ExpressionDefinition> list(JsonElement element, EffectCategory category) {
        List<ExpressionDefinition> out = new ArrayList<>();
        // Anything that is not an array is parsed as a single expression object. The result is an
        // immutable copy.
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                out.add(ExpressionDefinition.parse(GsonHelper.m_13918_(e, "expression"), category));
            }
        } else {
            out.add(ExpressionDefinition.parse(GsonHelper.m_13918_(element, "expression"), category));
        }
        return List.copyOf(out);
    }
}
