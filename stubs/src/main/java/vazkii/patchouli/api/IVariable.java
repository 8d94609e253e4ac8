// Stand-in for vazkii.patchouli.api.IVariable (Patchouli 1.20.1): plain working replacement over a JSON value.
package vazkii.patchouli.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public interface IVariable {
    JsonElement unwrap();

    static IVariable wrap(JsonElement elem) {
        return new JsonVariable(elem == null ? JsonNull.INSTANCE : elem);
    }

    static IVariable wrap(String s) {
        return wrap(s == null ? JsonNull.INSTANCE : new JsonPrimitive(s));
    }

    static IVariable wrap(Number n) {
        return wrap(n == null ? JsonNull.INSTANCE : new JsonPrimitive(n));
    }

    static IVariable wrap(Boolean b) {
        return wrap(b == null ? JsonNull.INSTANCE : new JsonPrimitive(b));
    }

    static IVariable empty() {
        return wrap(JsonNull.INSTANCE);
    }

    default boolean isEmpty() {
        return unwrap().isJsonNull();
    }

    default String asString() {
        return asString("");
    }

    /** The value as a string: primitives as their text, other JSON as JSON text, null as the default. */
    default String asString(String def) {
        JsonElement e = unwrap();
        if (e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    default Number asNumber() {
        return asNumber(0);
    }

    default Number asNumber(Number def) {
        JsonElement e = unwrap();
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) return p.getAsNumber();
            if (p.isString()) {
                try {
                    return Double.parseDouble(p.getAsString());
                } catch (NumberFormatException ignored) {
                    return def;
                }
            }
        }
        return def;
    }

    default boolean asBoolean() {
        return asBoolean(false);
    }

    default boolean asBoolean(boolean def) {
        JsonElement e = unwrap();
        if (!e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        return Boolean.parseBoolean(p.getAsString());
    }
}
