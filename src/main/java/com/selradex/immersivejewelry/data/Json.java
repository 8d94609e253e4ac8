/*
 * Reads typed values out of definition JSON objects. An optional key that is absent returns the
 * given default, and a present value that is malformed or out of range throws JsonParseException.
 * That exception is a RuntimeException, so JewelryDefinitions.parse catches it, reports the
 * definition as invalid and skips it. Ids without a namespace land in the immersive_jewelry
 * namespace.
 */
package com.selradex.immersivejewelry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.effect.EffectCategory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/** Small validation helpers shared by the definition parsers. */
public final class Json {

    /**
     * An absent key returns def unchecked. A present value must be finite and within min..max
     * inclusive, so with min 0 and max 1 a value of 1.5 throws, as does NaN.
     */
    public static float num(JsonObject o, String key, float def, float min, float max) {
        if (!o.has(key)) {
            return def;
        }
        float v = GsonHelper.m_13915_(o, key);
        if (!Float.isFinite(v) || v < min || v > max) {
            throw new JsonParseException("'" + key + "' must be between " + min + " and " + max + ", was " + v);
        }
        return v;
    }

    public static int integer(JsonObject o, String key, int def, int min, int max) {
        if (!o.has(key)) {
            return def;
        }
        int v = GsonHelper.m_13927_(o, key);
        if (v < min || v > max) {
            throw new JsonParseException("'" + key + "' must be between " + min + " and " + max + ", was " + v);
        }
        return v;
    }

    public static boolean bool(JsonObject o, String key, boolean def) {
        return o.has(key) ? GsonHelper.m_13912_(o, key) : def;
    }

    public static String string(JsonObject o, String key, String def) {
        return o.has(key) ? GsonHelper.m_13906_(o, key) : def;
    }

    /** A colour: {@code "#ff9334"}, {@code "ff9334"}, or the packed int itself. */
    public static int color(JsonObject o, String key, int def) {
        if (!o.has(key)) {
            return def;
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            // Masking keeps the low 24 bits, so 0x12FF9334 becomes 0xFF9334 and -1 becomes
            // 0xFFFFFF.
            return e.getAsInt() & 0xFFFFFF;
        }
        // Anything other than a number must be a string, else GsonHelper throws.
        String s = GsonHelper.m_13805_(e, key).trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            // 'ff9334' parses to 16749364. Eight hex digits above 7fffffff, such as 'ffffffff',
            // overflow int and are reported as not a colour.
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (NumberFormatException ex) {
            throw new JsonParseException("'" + key + "' is not a colour: " + s);
        }
    }

    /**
     * The key is required; an absent or non-string value throws.
     */
    public static ResourceLocation id(JsonObject o, String key) {
        return parseId(GsonHelper.m_13906_(o, key), key);
    }

    /** An id, or {@code null} when the key is absent. */
    @Nullable
    public static ResourceLocation optionalId(JsonObject o, String key) {
        return o.has(key) ? id(o, key) : null;
    }

    public static ResourceLocation parseId(String s, String key) {
        // 'ruby' becomes immersive_jewelry:ruby, while 'minecraft:diamond' keeps its namespace.
        // Text the parser rejects gives null and is reported below.
        ResourceLocation id = ResourceLocation.m_135820_(s.contains(":") ? s : "immersive_jewelry:" + s);
        if (id == null) {
            throw new JsonParseException("'" + key + "' is not a valid id: " + s);
        }
        return id;
    }

    /** A field that is a list of ids, or absent for none. */
    public static List<ResourceLocation> ids(JsonObject o, String key) {
        List<ResourceLocation> out = new ArrayList<>();
        if (!o.has(key)) {
            return out;
        }
        // The field must be an array and every element a string; one bad element fails the whole
        // list.
        JsonArray array = GsonHelper.m_13933_(o, key);
        for (JsonElement e : array) {
            out.add(parseId(GsonHelper.m_13805_(e, key), key));
        }
        return out;
    }

    /** A display name: a translation key string, or a component object, falling back to {@code key}. */
    public static Component name(JsonObject o, String field, String key, String fallback) {
        // With no field, key is the translation key and fallback the text shown when it has no
        // translation; a plain string is used as the key instead.
        if (!o.has(field)) {
            return Component.m_264568_(key, fallback);
        }
        JsonElement e = o.get(field);
        if (e.isJsonPrimitive()) {
            return Component.m_264568_(e.getAsString(), fallback);
        }
        Component c = Component.Serializer.m_130691_(e);
        // An object is read as a full text component, and a null result falls back to key.
        return c != null ? c : Component.m_264568_(key, fallback);
    }

    @Nullable
    public static Ingredient ingredient(JsonObject o, String key) {
        if (!o.has(key)) {
            return null;
        }
        return Ingredient.m_288218_(o.get(key), false);
    }

    public static Map<EffectCategory, Float> categories(JsonObject o, String key) {
        Map<EffectCategory, Float> out = new EnumMap<>(EffectCategory.class);
        if (!o.has(key)) {
            return out;
        }
        JsonObject obj = GsonHelper.m_13930_(o, key);
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            EffectCategory c = EffectCategory.byId(e.getKey());
            if (c == null) {
                // An unknown category name fails the whole definition rather than being ignored.
                throw new JsonParseException("Unknown effect category '" + e.getKey() + "' in '" + key + "'");
            }
            float v = GsonHelper.m_13888_(e.getValue(), e.getKey());
            // Out-of-range weights are clamped, not rejected: 12.5 becomes 10 and -1 becomes 0.
            out.put(c, Mth.m_14036_(v, 0.0f, 10.0f));
        }
        return out;
    }

    /** {@code immersive_jewelry:ruby} → {@code "Ruby"}: the last path segment, title-cased. */
    public static String titleCase(ResourceLocation id) {
        String path = id.m_135815_();
        // Only the last path segment is used, so 'gems/blue_star' gives 'Blue Star'.
        int slash = path.lastIndexOf('/');
        if (slash >= 0) {
            path = path.substring(slash + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("_")) {
            // Empty pieces from doubled or edge underscores are skipped, so no extra spaces
            // appear.
            if (part.isEmpty()) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            // Only the first letter of each piece is raised, and the rest keeps its case.
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    private Json() {}
}
