package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The formula behind a piece's power.
 *
 * <h2>Shape</h2>
 * <ul>
 *   <li>Each stone contributes its own <em>potency</em>; the potency of every stone in the setting
 *       counts, averaged.</li>
 *   <li>Several stones amplify the mean,
 *       {@code combined = mean(potency) · (1 + 0.12 · (n − 1))}.</li>
 *   <li>Workmanship, the finish, the metal, integrity and the configured multiplier scale that pool,
 *       and a soft cap flattens it above {@code 1.0}.</li>
 *   <li>Integrity scales it from {@code 0.4} up; at zero integrity nothing remains.</li>
 * </ul>
 */
public final class JewelryResolver {
    private JewelryResolver() {
    }

    public static ResolvedJewelry resolve(final JewelryData data, final JewelryDefinitions defs) {
        final FormDefinition form = defs.form(data.form());
        // An unknown form gets a fallback built from its own id, so expressions can still be
        // looked up for that id.
        final FormDefinition resolvedForm = form != null ? form : FormDefinition.fallback(data.form(), data.form());

        final MetalDefinition metal = defs.metal(data.metal());

        final GemData gem = data.principal();
        final GemDefinition gemDef = gem == null ? null : defs.gemOrGeneric(gem.gem());
        final CutDefinition cutDef = gem == null ? null : defs.cut(gem.cut());
        final FinishDefinition finishDef = defs.finish(data.finish());

        final TraitDefinition trait = gemDef == null ? null : defs.traitFor(gemDef);

        final float basePower = basePower(data, defs, metal, finishDef);

        // A missing cut or finish counts as a neutral 1.0.
        final float stability = (cutDef != null ? cutDef.stability() : 1.0F)
                * (finishDef != null ? finishDef.stability() : 1.0F);

        final float responsiveness = metal.responsiveness();

        String inertReason = null;
        // Reasons are checked in order, so a broken piece reports "broken" even without a stone.
        // Expressions are still built for a broken piece when a trait exists.
        if (data.isBroken()) {
            inertReason = "broken";
        } else if (gem == null || gemDef == null) {
            inertReason = "no_stone";
        } else if (trait == null) {
            inertReason = "no_trait";
        }

        final List<ResolvedJewelry.Expression> expressions = new ArrayList<>();

        if (trait != null) {
            for (final ExpressionDefinition def : trait.forForm(resolvedForm.id())) {
                expressions.add(new ResolvedJewelry.Expression(def,
                        categoryPower(basePower, def, metal, finishDef),
                        false));
            }
        }

        // Metal bonuses do not depend on the stones, only on workmanship, integrity and config.
        for (final ExpressionDefinition def : metal.bonus()) {
            // For example, workmanship 0.6 and integrity 0.1 give (0.7 + 0.3) × 0.64 = 0.64, times
            // the config multiplier.
            final float bonusBase = (0.7F + 0.5F * data.workmanship())
                    * integrityFactor(data.integrity())
                    * configMultiplier();
            expressions.add(new ResolvedJewelry.Expression(def,
                    categoryPower(bonusBase, def, metal, finishDef),
                    true));
        }

        return new ResolvedJewelry(data, resolvedForm, metal, gemDef, cutDef, finishDef, trait,
                basePower, stability, responsiveness, List.copyOf(expressions), inertReason);
    }

    /**
     * Potency shared by all of a piece's effects, before per-effect affinity.
     *
     * @return {@code 0} for a piece without stones, otherwise the soft-capped combined potency.
     */
    public static float basePower(
            final JewelryData data,
            final JewelryDefinitions defs,
            final MetalDefinition metal,
            @Nullable final FinishDefinition finish
    ) {
        // No stones means zero before any multiplier, which also avoids dividing by zero in the
        // mean.
        if (data.gems().isEmpty()) {
            return 0.0F;
        }

        float sum = 0.0F;
        for (final GemData gem : data.gems()) {
            sum += stonePotency(gem, defs.gemOrGeneric(gem.gem()), defs.cut(gem.cut()));
        }
        final float mean = sum / data.gems().size();

        // Three stones give 1 + 0.12 × 2 = 1.24.
        final float amplification = 1.0F + 0.12F * (data.gems().size() - 1);

        // Workmanship scales from 0.7 at 0 to 1.2 at 1.
        final float potency = mean * amplification
                * (0.7F + 0.5F * data.workmanship())
                * (finish != null ? finish.gemPotency() : 1.0F)
                * metal.potency()
                * integrityFactor(data.integrity())
                * configMultiplier();

        // The soft cap applies only to the shared base. For example, 1.5 becomes 1.35.
        return softCap(potency);
    }

    /**
     * Potency of one stone. The cut multiplies the <em>stone's</em> quality, so perfect cutting of a
     * flawed stone can never reach a pristine one.
     */
    public static float stonePotency(final GemData gem, @Nullable final GemDefinition def, @Nullable final CutDefinition cut) {
        // Natural quality 1 with no inclusions gives 1.2. Full inclusions cut that by 35%, to
        // 0.78.
        final float clarity = (0.75F + 0.45F * gem.naturalQuality()) * (1.0F - 0.35F * gem.inclusions());
        // Bigger stones amplify, but size counts only up to 1.6.
        final float size = 0.7F + 0.3F * Math.min(gem.size(), 1.6F);
        // An uncut stone gets a flat 0.6 whatever its cut quality. A cut at modifier 1 ranges from
        // 0.6 to 1.1.
        float cutFactor = cut == null ? 0.6F : cut.qualityModifier() * (0.6F + 0.5F * gem.cutQuality());
        // A favored cut flatters the stone.
        if (def != null && cut != null && def.favors(cut.id())) {
            cutFactor *= 1.1F;
        }
        return clarity * size * gem.damage().potency() * cutFactor;
    }

    private static float categoryPower(
            final float base,
            final ExpressionDefinition def,
            final MetalDefinition metal,
            @Nullable final FinishDefinition finish
    ) {
        final float power = base
                * metal.affinity(def.category())
                * (finish != null ? finish.category(def.category()) : 1.0F);
        // Clamped to 0..4 after metal affinity and the finish's category factor.
        return Mth.m_14036_(power, 0.0F, 4.0F);
    }

    /**
     * Maps integrity to an effectiveness factor: zero at no integrity, otherwise starting at {@code 0.4}
     * and reaching full effect at {@code 0.25}.
     */
    public static float integrityFactor(final float integrity) {
        if (integrity <= 0.0F) {
            return 0.0F;
        }
        // Integrity 0.1 gives 0.64, and 0.25 or more gives 1.0.
        return Math.min(1.0F, 0.4F + integrity * 2.4F);
    }

    /** Soft cap above full strength: beyond {@code 1.0} only 70% of the excess is kept. */
    private static float softCap(final float power) {
        if (power <= 1.0F) {
            return power;
        }
        return 1.0F + (power - 1.0F) * 0.7F;
    }

    /** The server-configured power multiplier, read on each call. */
    private static float configMultiplier() {
        // Read on every call, so a config change applies the next time a piece is resolved.
        return (float) ServerConfig.get(ServerConfig.POWER_MULTIPLIER);
    }
}
