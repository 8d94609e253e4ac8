package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.work.WorkProfile;
import com.selradex.immersivejewelry.item.PliersItem;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.workstation.sim.SettingParams;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;

import java.util.List;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Planning helpers for the bench: resolving definitions into starting conditions for each process,
 * choosing repair materials, and computing experience. No state lives here.
 */
public final class BenchPlanner {

    /** Base duration of a surface pass in seconds; a profile's target seconds are scaled against it. */
    public static final float SURFACE_SECONDS = 7f;

    private BenchPlanner() {}

    /**
     * Returns null both when no id is given and when the id names a recipe that is not a
     * JewelryDesignRecipe.
     */
    public static @Nullable JewelryDesignRecipe design(Level level, @Nullable ResourceLocation recipeId) {
        if (recipeId == null) return null;
        return level.m_7465_().m_44043_(recipeId).filter(r -> r instanceof JewelryDesignRecipe)
                .map(r -> (JewelryDesignRecipe) r).orElse(null);
    }

    /**
     * Anything that is not a PliersItem, including an empty stack, works at precision 1.
     */
    public static float pliersPrecision(ItemStack pliers) {
        return pliers.m_41720_() instanceof PliersItem item ? item.precision() : 1f;
    }

    /** The setting style of the design, falling back to prongs when there is no design. */
    public static SettingStyle style(@Nullable JewelryDesignRecipe design) {
        return design != null ? design.style() : SettingStyle.PRONG;
    }

    /** Points per stone from the design, 4 when there is no design. */
    public static int points(@Nullable JewelryDesignRecipe design) {
        return design != null ? design.pointsPerStone() : 4;
    }

    /** Parameters for one session, from the design recipe, profile, materials and preferences. */
    public static SettingParams settingParams(JewelryDefinitions defs, @Nullable JewelryDesignRecipe design,
            int sockets, List<GemData> stones, float precision, WorkSessionManager.Preferences prefs, float assistDifficulty) {
        // Stone size is averaged over the stones, but brittleness takes the maximum, so the most
        // brittle stone governs the whole session.
        float size = 0f, brittle = 0f;
        for (GemData gem : stones) {
            size += gem.size();
            brittle = Math.max(brittle, defs.gemOrGeneric(gem.gem()).brittleness());
        }
        // With no stones the size falls back to 1 rather than dividing by zero.
        size = stones.isEmpty() ? 1f : size / stones.size();
        boolean assist = ServerConfig.get(ServerConfig.ALLOW_ASSIST);
        SettingStyle style = style(design);
        WorkProfile profile = defs.workProfile(design != null ? design.workProfile() : null,
                style == SettingStyle.BEZEL ? WorkProfile.Interaction.BEZEL : WorkProfile.Interaction.PRONG);
        // Without a work profile the default tuning applies.
        SettingParams.Tuning tuning = profile == null ? SettingParams.Tuning.DEFAULT
                : new SettingParams.Tuning(profile.toleranceScale(), profile.targetActiveSeconds());
        return SettingParams.create(new SettingParams.Inputs(
                style,
                sockets,
                points(design),
                design != null ? design.tightness() : 1.0f,
                style == SettingStyle.BEZEL ? 1.0f : precision,
                size,
                brittle,
                (float) ServerConfig.get(ServerConfig.SETTING_DIFFICULTY) * assistDifficulty,
                assist && prefs.widerWindows(),
                assist && prefs.gentlerRate(),
                tuning));
    }

    /**
     * Parameters for one surface pass. The profile's target seconds scale a
     * {@value SURFACE_SECONDS}-second pass.
     */
    public static SurfaceParams surfaceParams(JewelryDefinitions defs, SurfaceParams.Mode mode,
            @Nullable FinishDefinition finish, long seed, float repair, WorkSessionManager.Preferences prefs) {
        WorkProfile.Interaction interaction = switch (mode) {
            case POLISH -> WorkProfile.Interaction.POLISH;
            case BURNISH -> WorkProfile.Interaction.BURNISH;
            case PATINA -> WorkProfile.Interaction.PATINA;
            case REPAIR -> WorkProfile.Interaction.REPAIR;
        };
        WorkProfile profile = defs.workProfile(finish != null ? finish.workProfile() : null, interaction);
        // The rate is the profile's target seconds over the 7-second base: 14 s gives 2.0, 3.5 s
        // gives 0.5. A missing profile or a non-positive target keeps 1.
        float rate = profile != null && profile.targetActiveSeconds() > 0
                ? profile.targetActiveSeconds() / SURFACE_SECONDS : 1f;
        boolean assist = ServerConfig.get(ServerConfig.ALLOW_ASSIST);
        return SurfaceParams.create(mode, seed, repair, rate, assist && prefs.gentlerRate());
    }

    /**
     * Rebuilds the setting state from the piece's defects: a crooked stone sits lower in its seat, a loose
     * stone leaves prongs under-closed, a bent prong is over-closed. {@code removing} puts every prong at
     * nominal closure.
     */
    public static void restore(SettingSim sim, JewelryData piece, long seed, boolean removing) {
        SettingParams params = sim.params();
        // The same seed and defects always rebuild the same layout. The draws happen in a fixed
        // order, so moving or adding an rng call changes every restored piece.
        Random rng = new Random(seed ^ 0x2545F4914F6CDD1DL);
        float tol = params.tolerance();
        float[] targets = new float[params.sockets() * params.points()];
        float[] seats = new float[params.sockets()];
        boolean loose = piece.defects().contains(SettingDefect.LOOSE);
        boolean bent = piece.defects().contains(SettingDefect.BENT_PRONG);
        boolean crooked = piece.defects().contains(SettingDefect.CROOKED);
        // Only one prong is bent, and it is chosen across all sockets. Each socket picks its own
        // guaranteed loose prong below.
        int bentAt = bent ? rng.nextInt(targets.length) : -1;
        for (int s = 0; s < params.sockets(); s++) {
            // A crooked piece seats every stone at 0.5 instead of 0.92.
            seats[s] = crooked ? 0.5f : 0.92f;
            int looseAt = loose ? rng.nextInt(params.points()) : -1;
            for (int p = 0; p < params.points(); p++) {
                int i = s * params.points() + p;
                // The jitter is drawn for every prong before the branches, so the sequence stays
                // aligned. With tol 0.1 the nominal closure falls within 0.97 to 1.03.
                float target = 1.0f + (rng.nextFloat() - 0.5f) * 0.6f * tol;
                if (removing) {
                    target = 1.0f;
                } else if (p == looseAt || (loose && rng.nextFloat() < 0.25f)) {
                    target = 1.0f - 2.2f * tol; // under-closed: the stone is loose here
                } else if (i == bentAt) {
                    // With tol 0.1 this gives 1.2.
                    target = 1.0f + 2.0f * tol; // over-closed: off the window on the sharp side
                }
                targets[i] = target;
            }
        }
        sim.restore(targets, seats);
    }

    /** Material to pay for repair: the metal's declared repair ingredient, else any nugget, else any ingot. */
    public static @Nullable Ingredient repairIngredient(JewelryDefinitions defs, MetalRef metal) {
        Ingredient declared = defs.metal(metal).repair();
        if (!Inventories.isEmpty(declared)) return declared;
        // Only the path of the metal id is used: a metal whose id path is "silver" looks up
        // forge:nuggets/silver, then forge:ingots/silver.
        Ingredient nuggets = Ingredient.m_204132_(ItemTags.create(
                new ResourceLocation("forge", "nuggets/" + metal.id().m_135815_())));
        if (!Inventories.isEmpty(nuggets)) return nuggets;
        Ingredient ingots = Ingredient.m_204132_(ItemTags.create(
                new ResourceLocation("forge", "ingots/" + metal.id().m_135815_())));
        // Null means the metal cannot be repaired with anything known.
        return Inventories.isEmpty(ingots) ? null : ingots;
    }

    /** Each rework lowers the maximum restorable integrity, down to half. */
    public static float repairCap(int reworkCount) {
        // Examples: 0 reworks gives 1.0, 5 gives 0.7, 8 gives 0.52, and from 9 on the cap stays at
        // 0.5.
        return Math.max(0.5f, 1.0f - 0.06f * reworkCount);
    }

    /** Setting experience: base (config) scaled by workmanship and stone count. Zero when the config turns it off. */
    public static int experience(float workmanship, int sockets) {
        int base = ServerConfig.get(ServerConfig.SETTING_EXPERIENCE);
        if (base <= 0) return 0;
        // Example: base 10, workmanship 0.6, 3 sockets gives 10 × 1.0 × 1.5 = 15. A single socket
        // leaves the stone factor at 1.0. Once enabled, the result is never below 1.
        return Math.max(1, Math.round(base * (0.4f + workmanship) * (1.0f + 0.25f * (sockets - 1))));
    }

    /**
     * The blank left after removing the stones: integrity is reduced by how carefully they were taken out,
     * and a scratched piece costs more.
     */
    public static BlankData frameAfterRemoval(JewelryData worn, float removeCondition, boolean scratched) {
        // A removal condition of 1 leaves half the configured cost. A condition of 0 on a
        // scratched piece costs 2.25 times the configured cost.
        float cost = (float) ServerConfig.get(ServerConfig.REWORK_INTEGRITY_COST)
                * (1.5f - removeCondition) * (scratched ? 1.5f : 1.0f);
        // The floor at zero keeps a condition above 1.5 from adding integrity back.
        return worn.toBlank(Math.max(0, cost));
    }
}
