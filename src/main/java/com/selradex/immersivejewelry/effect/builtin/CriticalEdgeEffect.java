/*
 * Adds to the damage modifier of a CriticalHitEvent whenever that hit counts as critical, scaling
 * the bonus by ctx.power().
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/** Critical hits land harder. */
final class CriticalEdgeEffect extends JewelryEffect {

    private final float bonus;

    private CriticalEdgeEffect(float bonus) {
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o) {
        return new CriticalEdgeEffect(Json.num(o, "bonus", 0.25F, 0.0F, 5.0F));
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.CRITICAL_HIT); }

    @Override
    public void onCriticalHit(JewelryContext ctx, CriticalHitEvent event) {
        // A forced ALLOW counts even when vanilla would not crit, DEFAULT follows
        // isVanillaCritical(), and DENY never gets the bonus.
        boolean critical = event.getResult() == Event.Result.ALLOW
            || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        if (critical) {
            // Additive, not multiplied: a modifier of 1.5 with bonus 0.25 at power 2 becomes 2.0.
            event.setDamageModifier(event.getDamageModifier() + bonus * ctx.power());
        }
    }

    @Override
    public void describe(EffectDescription out) {
        // The percent shown is bonus times power, matching what onCriticalHit adds.
        out.line(Params.key("critical_edge", "desc"), out.percent(bonus * out.power()));
    }
}
