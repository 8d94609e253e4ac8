/*
 * Declares the non-client settings: where jewelry blanks come from with or without Immersive
 * Smithing, which slot system holds worn jewelry, automatic gem detection from forge:gems tags,
 * Jewelcraft Reforged conversion and debug logging. A static initializer builds them into one
 * ForgeConfigSpec in the sections immersiveSmithing, equipment, gems, migration and debug. The
 * accessors return each value's default while SPEC is not loaded, and list() hands out list
 * settings as List<String>.
 */
package com.selradex.immersivejewelry.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** Common configuration. */
public final class CommonConfig {
    /**
     * Until this spec is loaded, the accessors below return the declared defaults.
     */
    public static final ForgeConfigSpec SPEC;

    // ---- Immersive Smithing ----
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMITHING_INTEGRATION;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_SMITHING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FALLBACK_BLANK_RECIPES;
    /**
     * Range 0..1, default 0.45: the metalwork quality given to a blank made at a crafting table
     * instead of smithed.
     */
    public static final ForgeConfigSpec.DoubleValue FALLBACK_SMITHING_QUALITY;
    /** Metal families (for example forge:lead) that never become jewelry blanks. */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SMITHING_METAL_BLACKLIST;

    // ---- Where jewelry is worn ----
    public enum EquipmentSystem { AUTO, CURIOS, BUILTIN }

    /**
     * Read through equipmentSystem(), which returns AUTO while the spec is not loaded.
     */
    public static final ForgeConfigSpec.EnumValue<EquipmentSystem> EQUIPMENT_SYSTEM;

    // ---- Gems ----
    public static final ForgeConfigSpec.BooleanValue AUTO_DETECT_GEM_TAGS;
    /**
     * The entries are the <name> part of forge:gems/<name>, not full tag ids; the defaults exclude
     * six names.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AUTO_GEM_EXCLUSIONS;

    // ---- Jewelcraft Reforged migration ----
    public static final ForgeConfigSpec.BooleanValue ENABLE_LEGACY_CONVERSION;

    // ---- Debugging ----
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        // As in the client config, each comment() attaches to the next define, and push/pop decide
        // the section each key lands in.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Immersive Smithing. With it installed, jewelry blanks are forged at the Smith's Forge and shaped on the Smith's Anvil,",
                "and metal quality carries into the finished jewelry.").push("immersiveSmithing");
        ENABLE_SMITHING_INTEGRATION = b.comment("Forge jewelry blanks with Immersive Smithing when it is installed.")
                .define("enableImmersiveSmithingIntegration", true);
        REQUIRE_SMITHING = b.comment("Never offer crafting-table recipes for blanks, even without Immersive Smithing (for packs that require it).")
                .define("requireImmersiveSmithing", false);
        ENABLE_FALLBACK_BLANK_RECIPES = b.comment("Without the integration, blanks can be crafted from nuggets and ingots at a crafting table.")
                .define("enableFallbackBlankRecipes", true);
        FALLBACK_SMITHING_QUALITY = b.comment("Metalwork quality of a crafted (not smithed) blank, 0..1.")
                .defineInRange("fallbackSmithingQuality", 0.45, 0.0, 1.0);
        // An empty list is allowed, and the validator accepts only String elements.
        SMITHING_METAL_BLACKLIST = b.comment("Immersive Smithing material families (for example \"forge:lead\") that never become jewelry blanks.")
                .defineListAllowEmpty("metalBlacklist", List.of("forge:lead", "forge:uranium"), o -> o instanceof String);
        b.pop();

        b.comment("Where jewelry is worn").push("equipment");
        EQUIPMENT_SYSTEM = b.comment("AUTO: Curios slots when Curios is installed, otherwise the built-in jewelry slots.",
                        "CURIOS: only Curios (jewelry cannot be worn without it). BUILTIN: always the built-in slots.")
                .defineEnum("equipmentSystem", EquipmentSystem.AUTO);
        b.pop();

        b.comment("Gemstones").push("gems");
        AUTO_DETECT_GEM_TAGS = b.comment("Every forge:gems/<name> tag without a gem definition becomes a generic, cuttable gem.")
                .define("autoDetectGemTags", true);
        AUTO_GEM_EXCLUSIONS = b.comment("forge:gems/<name> names that are never treated as gemstones.")
                .defineListAllowEmpty("autoDetectExclusions", List.of("prismarine", "coal", "charcoal", "redstone", "glowstone", "experience"),
                        o -> o instanceof String);
        b.pop();

        b.comment("Jewelcraft Reforged worlds").push("migration");
        ENABLE_LEGACY_CONVERSION = b.comment("Convert Jewelcraft Reforged jewelry into Immersive Jewelry pieces when it is loaded.")
                .define("enableLegacyConversion", true);
        b.pop();

        // This push has no comment(), so the debug section has no header text in the file.
        b.push("debug");
        DEBUG_LOGGING = b.comment("Log definition loading, integration activation, conversions and data repairs in detail.")
                .define("debugLogging", false);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Guarded read: before SPEC is loaded it returns the value's default.
     */
    public static boolean get(ForgeConfigSpec.BooleanValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * The same guarded read for doubles such as fallbackSmithingQuality.
     */
    public static double get(ForgeConfigSpec.DoubleValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static EquipmentSystem equipmentSystem() {
        // Uses the same guard as get, written out for the one enum setting because this class has
        // no generic enum overload.
        return SPEC.isLoaded() ? EQUIPMENT_SYSTEM.get() : EQUIPMENT_SYSTEM.getDefault();
    }

    @SuppressWarnings("unchecked")
    public static List<String> list(ForgeConfigSpec.ConfigValue<List<? extends String>> value) {
        // The unchecked cast only narrows the wildcard type for callers. The validator admits only
        // String elements, and the defaults are all strings, so elements read as String.
        return (List<String>) (SPEC.isLoaded() ? value.get() : value.getDefault());
    }

    /**
     * The private constructor keeps this holder of static settings from being instantiated
     * elsewhere.
     */
    private CommonConfig() {}
}
