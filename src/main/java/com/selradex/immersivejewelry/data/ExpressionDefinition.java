package com.selradex.immersivejewelry.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.ImmersiveJewelryAPI;
import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.effect.EffectUnavailableException;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryEffectType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * An effect expression parsed from JSON.
 *
 * <p>The common keys are {@code type} (the effect type, namespaced), optional
 * {@code name} and {@code category}, and optional {@code fallback} (another
 * expression used when this one's type is unavailable); the remaining keys are
 * read by the effect type.
 *
 * @param type     the effect type
 * @param category the category this expression is worn in
 * @param name     the flavour name shown on the piece's tooltip, if it has one
 * @param effect   the parsed effect
 */
public record ExpressionDefinition(
        ResourceLocation type,
        EffectCategory category,
        @Nullable Component name,
        JewelryEffect effect) {

    /**
     * Parses an expression, following {@code fallback} when the primary type is
     * unavailable.
     */
    public static ExpressionDefinition parse(JsonObject json, EffectCategory defaultCategory) {
        // Only EffectUnavailableException leads to the fallback. An unknown type or a bad category
        // throws JsonParseException, which always propagates.
        try {
            return parseOnly(json, defaultCategory);
        } catch (EffectUnavailableException unavailable) {
            if (!json.has("fallback")) {
                throw unavailable;
            }
            // Fallbacks can chain, and each level gets the same default category. When a level has
            // no fallback, that level's own exception is rethrown.
            return parse(GsonHelper.m_13930_(json, "fallback"), defaultCategory);
        }
    }

    private static ExpressionDefinition parseOnly(JsonObject json, EffectCategory defaultCategory) {
        ResourceLocation type = Json.id(json, "type");
        JewelryEffectType effectType = ImmersiveJewelryAPI.effectType(type);
        if (effectType == null) {
            throw new JsonParseException("Unknown jewelry effect type " + type);
        }

        EffectCategory category = defaultCategory;
        if (json.has("category")) {
            category = EffectCategory.byId(GsonHelper.m_13906_(json, "category"));
            if (category == null) {
                throw new JsonParseException("Unknown effect category " + json.get("category"));
            }
        }

        // Null when the key is absent, which is why the accessor is marked @Nullable.
        Component name = json.has("name")
                ? Json.name(json, "name", GsonHelper.m_13851_(json, "name", ""), "")
                : null;

        // The effect type reads the whole object, including the common keys.
        JewelryEffect effect = effectType.parse(json);
        return new ExpressionDefinition(type, category, name, effect);
    }

    @Override
    @Nullable
    public Component name() {
        return name;
    }
}
