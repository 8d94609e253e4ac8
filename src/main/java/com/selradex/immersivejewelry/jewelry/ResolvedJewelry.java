/*
 * Holds the outcome of resolving one piece: its source data, looked-up definitions, three
 * piece-wide factors, the active expressions with their final powers, and an optional inert
 * reason. JewelryTooltips.effects reads it; a non-null inert prints only that reason, and
 * otherwise each expression is described with its own power plus stability and responsiveness.
 */
package com.selradex.immersivejewelry.jewelry;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.data.ExpressionDefinition;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.data.trait.TraitDefinition;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The fully resolved effect profile of a piece, as computed by {@link JewelryResolver}.
 */
public record ResolvedJewelry(JewelryData data,
                              FormDefinition form, MetalDefinition metal, @Nullable GemDefinition gem,
                              @Nullable CutDefinition cut, @Nullable FinishDefinition finish,
                              @Nullable TraitDefinition trait,
                              float basePower, float stability, float responsiveness,
                              List<Expression> expressions, @Nullable String inert) {

    /** An expression active on this piece, at a specific final power. */
    public record Expression(ExpressionDefinition definition, float power, boolean fromMetal) {}

    /** Whether this piece behaves as real jewelry at all. */
    public boolean isActive() {
        // False when an inert reason is set or no expression is active; these are the same two
        // cases in which effects writes no expression lines.
        return inert == null && !expressions.isEmpty();
    }

    @Nullable
    public GemDefinition gem() {
        return gem;
    }

    @Nullable
    public CutDefinition cut() {
        return cut;
    }

    @Nullable
    public FinishDefinition finish() {
        return finish;
    }

    @Nullable
    public TraitDefinition trait() {
        return trait;
    }

    @Nullable
    public String inert() {
        // effects appends this string to "inert." to form the translation key of the reason line.
        return inert;
    }
}
