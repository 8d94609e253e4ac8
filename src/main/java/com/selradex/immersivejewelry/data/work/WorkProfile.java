/*
 * Validates one bench-interaction profile from JSON and fails fast with an
 * IllegalArgumentException naming the field at fault. parse first rejects unknown top-level keys,
 * then requires schema_version to equal SCHEMA and interaction to name a known Interaction, then
 * reads bounded floats with defaults. The force window and sweep tolerance may be written only for
 * interactions whose grinds() is true; for the rest they keep fixed defaults. defaultId maps each
 * interaction to its default profile id.
 */
package com.selradex.immersivejewelry.data.work;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Reviewable timing and tolerance for one jeweller's-bench interaction.
 */
public record WorkProfile(ResourceLocation id, Interaction interaction,
                          float targetActiveSeconds, float toleranceScale,
                          float forceMinimum, float forceMaximum,
                          float sweepTolerance) {

    public static final int SCHEMA = 1;
    /**
     * parse also lets through keys starting with "$", even though they are not listed here.
     */
    private static final Set<String> FIELDS = Set.of("schema_version", "interaction",
            "target_active_seconds", "tolerance_scale", "force_window", "sweep_tolerance");

    /** Interactions a profile can configure. */
    public enum Interaction {
        /**
         * Each id is the lowercase constant name, such as "prong" for PRONG.
         */
        FACET, DOME, PRONG, BEZEL, POLISH, BURNISH, PATINA, REPAIR;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Nullable
        public static Interaction byId(String id) {
            for (Interaction value : values()) {
                // Matching is exact, so "Facet" returns null.
                if (value.id().equals(id)) return value;
            }
            return null;
        }

        /** The force-window and sweep-tolerance fields belong exclusively to these. */
        public boolean grinds() {
            return this == FACET || this == DOME;
        }
    }

    /** Id of the default profile for an interaction. */
    public static ResourceLocation defaultId(Interaction interaction) {
        // For example, BURNISH gives immersive_jewelry:defaults/burnish.
        return new ResourceLocation("immersive_jewelry", "defaults/" + interaction.id());
    }

    public static WorkProfile parse(ResourceLocation id, JsonObject object) {
        // Runs before any value is read, so a misspelled key fails even when every other field is
        // valid.
        for (String key : object.keySet()) {
            if (!FIELDS.contains(key) && !key.startsWith("$")) {
                throw new IllegalArgumentException("unknown field \"" + key + "\"");
            }
        }

        int schema = integer(object, "schema_version");
        if (schema != SCHEMA) {
            throw new IllegalArgumentException("field \"schema_version\": unsupported version " + schema);
        }
        // Any primitive passes this check. A number or boolean is read as text and then fails
        // below as an unknown interaction.
        if (!object.has("interaction") || !object.get("interaction").isJsonPrimitive()) {
            throw new IllegalArgumentException("field \"interaction\": required string");
        }
        Interaction interaction = Interaction.byId(object.get("interaction").getAsString());
        if (interaction == null) {
            throw new IllegalArgumentException("field \"interaction\": unknown interaction \"" + object.get("interaction").getAsString() + "\"");
        }

        // If the field is left out, the active time is 0, a value a written field cannot take
        // since its range starts at 1.
        float duration = optional(object, "target_active_seconds", 0f, 1f, 600f);
        float scale = optional(object, "tolerance_scale", 1f, 0.25f, 4f);
        // These window and sweep defaults apply to every non-grinding interaction, and to grinding
        // ones that omit the fields.
        float minimum = 0.28f;
        float maximum = 0.72f;
        float sweep = 1.6f;

        if (object.has("force_window")) {
            if (!interaction.grinds()) {
                throw new IllegalArgumentException("field \"force_window\": only for facet and dome profiles");
            }
            if (!object.get("force_window").isJsonObject()) {
                throw new IllegalArgumentException("field \"force_window\": expected an object");
            }
            JsonObject window = object.getAsJsonObject("force_window");
            for (String key : window.keySet()) {
                if (!key.equals("minimum") && !key.equals("maximum")) {
                    throw new IllegalArgumentException("field \"force_window." + key + "\": unknown");
                }
            }
            // Once the window object is present, both bounds are required. For example, 0.4 and
            // 0.45 are each in range but fail the gap check below, while 0.28 and 0.72 pass.
            minimum = required(window, "minimum", "force_window.minimum", 0.05f, 0.9f);
            maximum = required(window, "maximum", "force_window.maximum", 0.1f, 0.95f);
            if (maximum - minimum < 0.1f) {
                throw new IllegalArgumentException("field \"force_window\": maximum must exceed minimum by at least 0.1");
            }
        }
        if (object.has("sweep_tolerance")) {
            if (!interaction.grinds()) {
                throw new IllegalArgumentException("field \"sweep_tolerance\": only for facet and dome profiles");
            }
            // The fallback passed here is never used, as the key was just checked to exist.
            sweep = optional(object, "sweep_tolerance", 1.6f, 0.2f, 8f);
        }
        return new WorkProfile(id, interaction, duration, scale, minimum, maximum, sweep);
    }

    private static int integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("field \"" + key + "\": required number");
        }
        return element.getAsInt();
    }

    private static float optional(JsonObject object, String key, float fallback,
                                  float minimum, float maximum) {
        if (!object.has(key)) return fallback;
        return required(object, key, key, minimum, maximum);
    }

    /**
     * The field argument is the name used in messages, so minimum inside force_window is reported
     * as force_window.minimum.
     */
    private static float required(JsonObject object, String key, String field,
                                  float minimum, float maximum) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("field \"" + field + "\": required number");
        }
        // Infinite or NaN values are rejected. The range is checked on the float, the type the
        // bounds are written in, so a value written as a bound (0.05, 0.95) is accepted.
        double value = element.getAsDouble();
        if (!Double.isFinite(value) || (float) value < minimum || (float) value > maximum) {
            throw new IllegalArgumentException("field \"" + field + "\": " + value + " is outside "
                    + minimum + ".." + maximum);
        }
        return (float) value;
    }
}
