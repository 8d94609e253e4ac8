/*
 * Declares the server-side settings as one Forge config spec, built once in a static initializer
 * into six sections (minigames, quality, effects, wear, display, progression) by pairing each push
 * on the builder with a pop. Each public field is a typed handle into that spec that other code
 * reads through the get and doubles helpers here. These helpers return the value stored in the
 * spec once it has loaded and the declared default until then, so the settings can be read at any
 * time without checking load state first.
 */
package com.selradex.immersivejewelry.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * World-level tuning and simulation rules.
 */
public final class ServerConfig {
    /**
     * Assigned last, from the builder, after every handle below has been defined; the get helpers
     * test it to decide between stored and default values.
     */
    public static final ForgeConfigSpec SPEC;

    // Minigames & assistance
    public static final ForgeConfigSpec.DoubleValue CUTTING_DIFFICULTY;
    public static final ForgeConfigSpec.DoubleValue SETTING_DIFFICULTY;
    public static final ForgeConfigSpec.BooleanValue ALLOW_ASSIST;
    public static final ForgeConfigSpec.DoubleValue MIN_ASSIST_DIFFICULTY;
    public static final ForgeConfigSpec.IntValue TIMING_TOLERANCE_MS;
    public static final ForgeConfigSpec.IntValue MAX_LATENCY_COMPENSATION_MS;
    public static final ForgeConfigSpec.DoubleValue MAX_STATION_DISTANCE;

    // Quality & failure
    public static final ForgeConfigSpec.BooleanValue CATASTROPHIC_GEM_FAILURE;
    public static final ForgeConfigSpec.DoubleValue GEM_FAILURE_SEVERITY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Double>> CUT_GRADE_THRESHOLDS;
    public static final ForgeConfigSpec.DoubleValue WEIGHT_SMITHING;
    public static final ForgeConfigSpec.DoubleValue WEIGHT_CUT;
    public static final ForgeConfigSpec.DoubleValue WEIGHT_SETTING;

    // Jewelry effects
    public static final ForgeConfigSpec.DoubleValue POWER_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue MAX_RING_SLOTS;
    public static final ForgeConfigSpec.IntValue MAX_AMULET_SLOTS;
    public static final ForgeConfigSpec.IntValue MAX_BRACELET_SLOTS;
    public static final ForgeConfigSpec.IntValue MAX_CIRCLET_SLOTS;

    // Wear
    public static final ForgeConfigSpec.BooleanValue ENABLE_WEAR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GEM_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SEVERE_HIT_FRACTION;
    public static final ForgeConfigSpec.DoubleValue WEAR_PER_SEVERE_HIT;
    public static final ForgeConfigSpec.DoubleValue REWORK_INTEGRITY_COST;
    public static final ForgeConfigSpec.DoubleValue REPAIR_AMOUNT;

    // Display & progression
    public static final ForgeConfigSpec.BooleanValue SHOW_NUMERIC_QUALITY;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_DESIGN_SKETCHES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VILLAGER_JEWELER;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_MAX_WORKMANSHIP;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GEM_LOOT;
    public static final ForgeConfigSpec.DoubleValue GEM_LOOT_CHANCE_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue CUTTING_EXPERIENCE;
    public static final ForgeConfigSpec.IntValue SETTING_EXPERIENCE;

    static {
        // One builder collects every section; each push opens a nested table named by its argument
        // and must be closed by the matching pop, or later keys would land inside the wrong
        // section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Hands-on work at the Lapidary Wheel and Jeweler's Bench: difficulty, assistance and input validation.",
                "There are no time limits: work keeps until it is finished.").push("minigames");
        // Accepted range is 0.25 to 4 with a neutral default of 1, so a value of 2 is a harder
        // setting and 0.5 an easier one.
        CUTTING_DIFFICULTY = b.comment("Gem cutting difficulty. Above 1 narrows the depth windows and the allowance for the stone's turn on its dop; below 1 relaxes them.")
                .defineInRange("gemCuttingDifficultyMultiplier", 1.0D, 0.25D, 4.0D);
        SETTING_DIFFICULTY = b.comment("Stone setting difficulty. Above 1 narrows the secure band of every prong and bezel.")
                .defineInRange("stoneSettingDifficultyMultiplier", 1.0D, 0.25D, 4.0D);
        // Stored as a plain on/off switch defaulting to on.
        ALLOW_ASSIST = b.comment("Honour the client accessibility options: wider work windows (larger targets) and a gentler work rate.")
                .define("allowAccessibilityAssist", true);
        // Range 0.25 to 1 with default 0.5; by the text below, 0.5 lets relief bring difficulty
        // down to half and 1 allows none.
        MIN_ASSIST_DIFFICULTY = b.comment("Floor on the difficulty relief other mods may grant a player at the wheel and bench",
                "(IJewelryAssistSource). 1 refuses all assistance; 0.5 allows the difficulty to be halved.")
                .defineInRange("minAssistDifficulty", 0.5D, 0.25D, 1.0D);
        // Value is in milliseconds, limited to 0 to 2000 with a default of 120.
        TIMING_TOLERANCE_MS = b.comment("Slack added to the backlog of work steps a player's input may catch up on after a network hitch.",
                "Input never runs faster than the clock (50 steps a second); older input is dropped, not fast-forwarded.")
                .defineInRange("timingToleranceMs", 120, 0, 2000);
        // Milliseconds, limited to 0 to 5000 with default 400; per its description, the 400 ms in
        // the text is the point past which this allowance extends a held tool.
        MAX_LATENCY_COMPENSATION_MS = b.comment("Upper bound of a player's latency allowance: extra input backlog, and extra time (past 400 ms)",
                "a tool may stay pressed without input before the server lifts it.")
                .defineInRange("maxLatencyCompensationMs", 400, 0, 5000);
        // Distance in blocks, limited to 2 to 32, default 6.
        MAX_STATION_DISTANCE = b.comment("Maximum distance in blocks between a player and the station they are working at.")
                .defineInRange("maxStationDistance", 6.0D, 2.0D, 32.0D);
        b.pop();

        // Each section from here on follows the same push, define, pop pattern as the minigames
        // section.
        b.comment("Quality and failure").push("quality");
        // Defaults to off, so stones are not shattered unless an operator turns it on.
        CATASTROPHIC_GEM_FAILURE = b.comment("A ruined cut with several chips can shatter the stone into gem dust. Off: the stone always survives.")
                .define("catastrophicGemFailure", false);
        // Range 0 to 3, default 1 for neutral scaling.
        GEM_FAILURE_SEVERITY = b.comment("Scales the size a stone loses to chips and overcut facets.")
                .defineInRange("gemFailureSeverity", 1.0D, 0.0D, 3.0D);
        // The five defaults rise from 0.2 to 0.92; the validator checks each element alone and
        // rejects any entry that is not a Double or lies outside 0 to 1. With the defaults, a
        // score of 0.65 is at least the third bound 0.6 and below the fourth 0.78, which the
        // description names Fine.
        CUT_GRADE_THRESHOLDS = b.comment("Lower bounds of Chipped, Acceptable, Fine, Excellent and Flawless cut quality (below the first is Ruined).")
                .defineList("cutGradeThresholds", List.of(0.2D, 0.4D, 0.6D, 0.78D, 0.92D), el -> el instanceof Double d && d >= 0.0D && d <= 1.0D);
        // This description covers all three weights defined next; their defaults 0.35, 0.35 and
        // 0.30 already sum to 1.0.
        WEIGHT_SMITHING = b.comment("Workmanship = smithing x weight + cut x weight + setting x weight (weights are normalised).")
                .defineInRange("workmanshipWeightSmithing", 0.35D, 0.0D, 1.0D);
        // Shares the 0 to 1 range of the smithing weight and has no description of its own.
        WEIGHT_CUT = b.defineInRange("workmanshipWeightCut", 0.35D, 0.0D, 1.0D);
        WEIGHT_SETTING = b.defineInRange("workmanshipWeightSetting", 0.30D, 0.0D, 1.0D);
        b.pop();

        b.comment("Jewelry effects").push("effects");
        POWER_MULTIPLIER = b.comment("Scales the strength of every jewelry effect.")
                .defineInRange("jewelryPowerMultiplier", 1.0D, 0.0D, 10.0D);
        MAX_RING_SLOTS = b.comment("How many worn rings are active at once (extra pieces are inert). Curios slot counts are datapack data.")
                .defineInRange("maxRingSlots", 2, 0, 16);
        // Amulet, bracelet and circlet limits have no description, each defaulting to 1 within 0
        // to 16, while rings default to 2.
        MAX_AMULET_SLOTS = b.defineInRange("maxAmuletSlots", 1, 0, 16);
        MAX_BRACELET_SLOTS = b.defineInRange("maxBraceletSlots", 1, 0, 16);
        MAX_CIRCLET_SLOTS = b.defineInRange("maxCircletSlots", 1, 0, 16);
        b.pop();

        b.comment("Wear. Jewelry has Integrity instead of durability; routine combat never wears it.").push("wear");
        // Both wear switches default to on.
        ENABLE_WEAR = b.comment("Severe hits wear the Integrity of worn jewelry.").define("enableJewelryWear", true);
        ENABLE_GEM_DAMAGE = b.comment("Severe hits on a very worn piece can scratch or chip its stones.").define("enableGemDamage", true);
        // Fraction of maximum health, 0.05 to 1, default 0.35; for a wearer with 20 maximum health
        // a hit must deal at least 7 to count by this rule.
        SEVERE_HIT_FRACTION = b.comment("A hit is severe when it deals at least this share of the wearer's maximum health.")
                .defineInRange("severeHitFraction", 0.35D, 0.05D, 1.0D);
        // Integrity is expressed on a 0 to 1 scale here, so the default 0.02 is a small step per
        // hit.
        WEAR_PER_SEVERE_HIT = b.comment("Integrity lost by each worn piece per severe hit (before metal and finish).")
                .defineInRange("wearPerSevereHit", 0.02D, 0.0D, 1.0D);
        // Default 0.08 on the same 0 to 1 Integrity scale.
        REWORK_INTEGRITY_COST = b.comment("Integrity a frame loses every time its stones are removed.")
                .defineInRange("reworkIntegrityCost", 0.08D, 0.0D, 1.0D);
        // Minimum 0.01, so a repair always restores something; default 0.30.
        REPAIR_AMOUNT = b.comment("Integrity restored by one frame repair at the Jeweler's Bench.")
                .defineInRange("repairAmount", 0.30D, 0.01D, 1.0D);
        b.pop();

        // Only section without a header comment; it holds a single switch.
        b.push("display");
        SHOW_NUMERIC_QUALITY = b.comment("Allow the exact percentages in advanced (Shift) tooltips.").define("showNumericQuality", true);
        b.pop();

        b.comment("Villages, loot and progression").push("progression");
        REQUIRE_DESIGN_SKETCHES = b.comment("Advanced designs must be learned from a Design Sketch. Off: every design is known.")
                .define("requireDesignSketches", true);
        // Both switches default to on.
        ENABLE_VILLAGER_JEWELER = b.comment("Jewelers offer trades. Existing offers are not changed.").define("enableVillagerJeweler", true);
        // Capped on the same 0 to 1 scale as the workmanship thresholds; the default 0.78 equals
        // the default Excellent bound in cutGradeThresholds.
        VILLAGER_MAX_WORKMANSHIP = b.comment("Upper bound of the workmanship of jewelry a villager sells, so player masterwork stays unmatched.")
                .defineInRange("villagerMaxWorkmanship", 0.78D, 0.0D, 1.0D);
        ENABLE_GEM_LOOT = b.comment("Rough gems and Design Sketches appear in treasure chests.").define("enableGemLoot", true);
        // No description is attached; range 0 to 10 with neutral default 1.
        GEM_LOOT_CHANCE_MULTIPLIER = b.defineInRange("gemLootChanceMultiplier", 1.0D, 0.0D, 10.0D);
        // Whole experience points in 0 to 100, default 3; setting below defaults to 5.
        CUTTING_EXPERIENCE = b.comment("Experience for a cut gem at Fine quality (more for better cuts, 0 = none).").defineInRange("cuttingExperience", 3, 0, 100);
        SETTING_EXPERIENCE = b.comment("Experience for a finished piece at Fine workmanship (more for better work, 0 = none).").defineInRange("settingExperience", 5, 0, 100);
        b.pop();

        // Building the spec ends the builder's use; the handles above become readable once Forge
        // loads the spec.
        SPEC = b.build();
    }

    /**
     * Returns the declared default while the spec is not loaded instead of reading the handle, so
     * callers may read settings before the config file is applied; the int and double overloads
     * below follow the same rule.
     */
    public static boolean get(ForgeConfigSpec.BooleanValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static int get(ForgeConfigSpec.IntValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    public static double get(ForgeConfigSpec.DoubleValue value) {
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * Same loaded-or-default choice for list settings; the cast only changes the static element
     * type from a wildcard to Double.
     */
    @SuppressWarnings("unchecked")
    public static List<Double> doubles(ForgeConfigSpec.ConfigValue<List<? extends Double>> value) {
        return SPEC.isLoaded() ? (List<Double>) value.get() : (List<Double>) value.getDefault();
    }

    private ServerConfig() {}
}
