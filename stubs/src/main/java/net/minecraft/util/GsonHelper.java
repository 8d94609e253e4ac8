// Stand-in for net.minecraft.util.GsonHelper (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class GsonHelper {
    private GsonHelper() {}

    /** isNumberValue(element) */
    public static boolean m_13872_(JsonElement e) { return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber(); }

    /** getType: a short description of an element for error messages. */
    public static String m_13883_(@Nullable JsonElement e) {
        String s = String.valueOf(e);
        // Keeps the first 3 and last 4 characters, while the game's abbreviateMiddle to 10 keeps
        // the first 4 and last 3; both give 10 characters.
        if (s.length() > 10) s = s.substring(0, 3) + "..." + s.substring(s.length() - 4);
        if (e == null) return "null (missing)";
        if (e.isJsonNull()) return "null (json)";
        if (e.isJsonArray()) return "an array (" + s + ")";
        if (e.isJsonObject()) return "an object (" + s + ")";
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) return "a number (" + s + ")";
            if (p.isBoolean()) return "a boolean (" + s + ")";
        }
        return s;
    }

    private static JsonSyntaxException expected(String name, String type, JsonElement e) {
        return new JsonSyntaxException("Expected " + name + " to be a " + type + ", was " + m_13883_(e));
    }
    private static JsonSyntaxException missing(String key, String type) {
        return new JsonSyntaxException("Missing " + key + ", expected to find a " + type);
    }

    // ---- strings ----
    /** convertToString */
    public static String m_13805_(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsString();
        throw expected(name, "string", e);
    }
    /** getAsString(object, key) */
    public static String m_13906_(JsonObject o, String key) {
        if (o.has(key)) return m_13805_(o.get(key), key);
        throw missing(key, "string");
    }
    /** getAsString(object, key, default) */
    @Nullable public static String m_13851_(JsonObject o, String key, @Nullable String def) { return o.has(key) ? m_13805_(o.get(key), key) : def; }

    // ---- booleans ----
    /** convertToBoolean */
    public static boolean m_13877_(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsBoolean();
        throw expected(name, "Boolean", e);
    }
    /** getAsBoolean(object, key) */
    public static boolean m_13912_(JsonObject o, String key) {
        if (o.has(key)) return m_13877_(o.get(key), key);
        throw missing(key, "Boolean");
    }

    // ---- numbers ----
    /** convertToFloat */
    public static float m_13888_(JsonElement e, String name) {
        if (m_13872_(e)) return e.getAsFloat();
        throw expected(name, "Float", e);
    }
    /** getAsFloat(object, key) */
    public static float m_13915_(JsonObject o, String key) {
        if (o.has(key)) return m_13888_(o.get(key), key);
        throw missing(key, "Float");
    }
    /** convertToDouble */
    public static double m_144769_(JsonElement e, String name) {
        if (m_13872_(e)) return e.getAsDouble();
        throw expected(name, "Double", e);
    }
    /** getAsDouble(object, key) */
    public static double m_144784_(JsonObject o, String key) {
        if (o.has(key)) return m_144769_(o.get(key), key);
        throw missing(key, "Double");
    }
    /** convertToInt */
    public static int m_13897_(JsonElement e, String name) {
        if (m_13872_(e)) return e.getAsInt();
        throw expected(name, "Int", e);
    }
    /** getAsInt(object, key) */
    public static int m_13927_(JsonObject o, String key) {
        if (o.has(key)) return m_13897_(o.get(key), key);
        throw missing(key, "Int");
    }

    // ---- objects and arrays ----
    /** convertToJsonObject */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw expected(name, "JsonObject", e);
    }
    /** getAsJsonObject(object, key) */
    public static JsonObject m_13930_(JsonObject o, String key) {
        if (o.has(key)) return m_13918_(o.get(key), key);
        throw missing(key, "JsonObject");
    }
    /** getAsJsonObject(object, key, default) */
    @Nullable public static JsonObject m_13841_(JsonObject o, String key, @Nullable JsonObject def) { return o.has(key) ? m_13918_(o.get(key), key) : def; }
    /** convertToJsonArray */
    public static JsonArray m_13924_(JsonElement e, String name) {
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw expected(name, "JsonArray", e);
    }
    /** getAsJsonArray(object, key) */
    public static JsonArray m_13933_(JsonObject o, String key) {
        if (o.has(key)) return m_13924_(o.get(key), key);
        throw missing(key, "JsonArray");
    }
    /** getAsJsonArray(object, key, default) */
    @Nullable public static JsonArray m_13832_(JsonObject o, String key, @Nullable JsonArray def) { return o.has(key) ? m_13924_(o.get(key), key) : def; }

    // ---- parsing ----
    /** fromJson(gson, reader, class): strict, an empty document fails. */
    @Nullable public static <T> T m_13776_(Gson gson, Reader reader, Class<T> type) { return m_13781_(gson, reader, type, false); }
    /** fromJson(gson, reader, class, lenient) */
    @Nullable public static <T> T m_13781_(Gson gson, Reader reader, Class<T> type, boolean lenient) {
        try {
            JsonReader r = new JsonReader(reader);
            r.setLenient(lenient);
            return gson.getAdapter(type).read(r);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }
    /** fromJson(gson, string, class) */
    @Nullable public static <T> T m_13785_(Gson gson, String s, Class<T> type) { return m_13776_(gson, new StringReader(s), type); }
}
