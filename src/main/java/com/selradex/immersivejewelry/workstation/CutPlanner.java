package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.cut.CutPattern;
import com.selradex.immersivejewelry.data.gem.Appraisal;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.work.WorkProfile;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.quality.CutGrade;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Cutting planning: appraisal of rough stones, size retention, difficulty, the lap session
 * parameters and the result of a finished or abandoned cutting session. All scaling comes from the
 * gem and cut definitions and the server config.
 */
public final class CutPlanner {

    /**
     * Rolls size, natural quality and inclusions from the gem's appraisal table into a fresh rough
     * stone.
     */
    public static GemData appraise(GemDefinition gem, RandomSource random) {
        Appraisal.Roll roll = gem.appraisal().roll(random);
        return GemData.rough(gem.id(), roll.size(), roll.natural(), roll.inclusions());
    }

    /**
     * The fraction of the stone's size kept by the cut. A first cut combines the gem's and the cut's
     * retention; a recut only loses the square root of the cut's retention.
     */
    public static float retention(GemDefinition gem, CutDefinition cut, boolean recut) {
        // A recut ignores the gem's retention and keeps the square root of the cut's retention.
        // With a cut retention of 0.64, a recut keeps 0.8. A first cut with a gem retention of 0.9
        // keeps 0.9 × 0.64 = 0.576.
        return recut ? (float) Math.sqrt(cut.sizeRetention()) : gem.sizeRetention() * cut.sizeRetention();
    }

    /**
     * The difficulty the interface displays: gem and cut difficulty combined multiplicatively, scaled
     * by the configured cutting difficulty and clamped to 0..1.
     */
    public static float displayDifficulty(GemDefinition gem, CutDefinition cut) {
        float configDifficulty = (float) ServerConfig.get(ServerConfig.CUTTING_DIFFICULTY);
        // Dividing by 1.6 means the combined product must reach 1.6 before the display shows full
        // difficulty. For example, 1.2 × 1.0 × 1.0 / 1.6 = 0.75.
        return Mth.m_14036_(gem.cuttingDifficulty() * cut.difficulty() * configDifficulty / 1.6f,
                0.0f, 1.0f);
    }

    /** Dome cuts use the dome interaction; every other pattern is faceted. */
    public static WorkProfile.Interaction interaction(CutDefinition cut) {
        return cut.pattern() == CutPattern.DOME
                ? WorkProfile.Interaction.DOME : WorkProfile.Interaction.FACET;
    }

    /**
     * Everything the lap session needs, resolved from the planned cut, the stone, the lap tier, the
     * preferences and the seed. Assist preferences only apply when the server allows assist.
     */
    public static FacetParams params(JewelryDefinitions defs, GemDefinition gem, GemData stone,
                                     CutDefinition cut, LapItem.Tier tier,
                                     WorkSessionManager.Preferences prefs, float assistDifficulty,
                                     long seed) {
        boolean assist = ServerConfig.get(ServerConfig.ALLOW_ASSIST);
        WorkProfile profile = defs.workProfile(cut.workProfile(), interaction(cut));
        // Without a matching work profile the session runs on the default tuning.
        FacetParams.Tuning tuning = profile == null ? FacetParams.Tuning.DEFAULT
                : new FacetParams.Tuning(profile.targetActiveSeconds(), profile.toleranceScale(),
                profile.forceMinimum(), profile.forceMaximum(), profile.sweepTolerance());
        FacetParams.Inputs in = new FacetParams.Inputs(
                cut.facets(), cut.pattern(),
                cut.difficulty(), gem.cuttingDifficulty(), gem.hardness(), gem.brittleness(),
                stone.inclusions(), stone.size(),
                tier.precision, tier.stability, tier.speed, tier.cooling,
                (float) ServerConfig.get(ServerConfig.CUTTING_DIFFICULTY) * assistDifficulty,
                assist && prefs.widerWindows(), assist && prefs.gentlerRate(), tuning);
        return FacetParams.create(in, seed);
    }

    /** A resolved cutting session: the resulting {@code GemData} (or null when shattered) and its quality. */
    public record Outcome(@Nullable GemData after, float quality, boolean shattered) {
        @Nullable
        public GemData after() {
            return after;
        }
    }

    /**
     * Applies a finished facet session onto the stone. Size loss and the quality cap penalty from
     * chips scale with the configured failure severity; a very poor result with several chips
     * shatters the stone when catastrophic failure is enabled.
     */
    public static Outcome outcome(GemDefinition gem, CutDefinition cut, GemData stone, boolean recut,
                                  FacetSim sim) {
        float severity = (float) ServerConfig.get(ServerConfig.GEM_FAILURE_SEVERITY);
        // The stone's existing quality cap applies first, so the shatter and fracture checks both
        // see the capped quality.
        float quality = Math.min(sim.quality(), stone.qualityCap());
        float ruined = CutGrade.thresholds()[0];
        // Shattering needs all three conditions: the config switch on, quality under half the
        // lowest grade threshold, and at least 3 chips. The outcome then carries no stone.
        if (ServerConfig.get(ServerConfig.CATASTROPHIC_GEM_FAILURE) && quality < ruined * 0.5f && sim.chips() >= 3) {
            return new Outcome(null, quality, true);
        }
        // Chip size loss is capped at 60%. A sizeLoss of 0.5 at severity 1.5 gives 0.75, which is
        // cut to 0.6.
        float loss = Math.min(0.6f, sim.sizeLoss() * severity);
        float size = stone.size() * retention(gem, cut, recut) * (1.0f - loss);
        // Each chip lowers the cap by 0.03 × severity, never below 0.5. For example, 4 chips at
        // severity 1 take a 0.95 cap to 0.83.
        float cap = Math.max(0.5f, stone.qualityCap() - 0.03f * sim.chips() * severity);
        // Below the lowest grade the stone is fractured and its quality cap is lowered.
        GemDamage damage = quality < ruined ? GemDamage.FRACTURED : GemDamage.NONE;
        // A fractured stone's cap is additionally limited to 0.85.
        cap = damage == GemDamage.FRACTURED ? Math.min(cap, 0.85f) : cap;
        return new Outcome(stone.withCut(cut.id(), quality, size, damage, cap), quality, false);
    }

    /**
     * Penalty for abandoning a cutting session: the share of the planned size loss already ground
     * away is lost, chips lower the quality cap, and two or more chips worsen the damage.
     */
    public static GemData afterAbandonedWork(GemDefinition gem, CutDefinition cut, GemData stone, boolean recut, FacetSim sim) {
        float severity = (float) ServerConfig.get(ServerConfig.GEM_FAILURE_SEVERITY);
        // Only the share of the planned loss already worked is taken. With 0.6 retention at 50%
        // progress, the stone keeps 1 − 0.4 × 0.5 = 0.8 before chip loss.
        float planned = 1.0f - retention(gem, cut, recut);
        float done = sim.overallProgress();
        float loss = Math.min(0.6f, sim.sizeLoss() * severity);
        float size = stone.size() * (1.0f - planned * done) * (1.0f - loss);
        float cap = Math.max(0.5f, stone.qualityCap() - 0.03f * sim.chips() * severity);
        // Two or more chips worsen the existing damage by one step. The cut stays as it was, with
        // its quality pulled down to the new cap.
        GemDamage damage = sim.chips() >= 2 ? stone.damage().worse() : stone.damage();
        return new GemData(stone.gem(), size, stone.originalSize(), stone.naturalQuality(), stone.inclusions(),
                stone.cut(), Math.min(stone.cutQuality(), cap), damage, cap);
    }

    /** Experience for cutting: config-scaled, zero disables, quality and difficulty raise it, at least 1. */
    public static int experience(float quality, GemDefinition gem, CutDefinition cut) {
        int base = ServerConfig.get(ServerConfig.CUTTING_EXPERIENCE);
        if (base <= 0) return 0;
        // With a base of 10, quality 0.6 and a difficulty product of 1, this gives 10 × 1.0 × 1.0
        // = 10. Any enabled base yields at least 1.
        return Math.max(1, Math.round(base * (0.4f + quality)
                * (0.7f + 0.3f * gem.cuttingDifficulty() * cut.difficulty())));
    }

    private CutPlanner() {}
}
