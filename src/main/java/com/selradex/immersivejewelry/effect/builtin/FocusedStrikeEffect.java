/*
 * Links two hooks through per-context State. onMeleeAttack records the game tick when
 * m_36403_(0.5f) meets minCharge. onOutgoingDamage multiplies damage only when the source's
 * m_7640_() is the player and the recorded tick equals the current one. The attack hook must
 * therefore run before the damage hook in the same tick, and clearing the mark after use limits
 * one swing to one boosted hit.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A sufficiently charged swing deals bonus damage on the hit it lands in the same tick. */
final class FocusedStrikeEffect extends JewelryEffect {
    /**
     * -1 marks that no charged swing is pending.
     */
    private static final class State { long chargedTick = -1; }

    private final float bonus;
    private final float minCharge;

    private FocusedStrikeEffect(float bonus, float minCharge) {
        this.bonus = bonus;
        this.minCharge = minCharge;
    }

    static JewelryEffect parse(JsonObject o) {
        return new FocusedStrikeEffect(
                Json.num(o, "bonus", 0.12f, 0.0f, 5.0f),
                Json.num(o, "min_charge", 0.95f, 0.1f, 1.0f));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.MELEE_ATTACK, JewelryHook.OUTGOING_DAMAGE);
    }

    @Override
    public void onMeleeAttack(JewelryContext ctx, AttackEntityEvent event) {
        var s = ctx.state(State::new);
        float charge = ctx.player().m_36403_(0.5f);
        // A weak swing overwrites any pending mark with -1, so only the latest swing counts.
        s.chargedTick = charge >= minCharge ? ctx.gameTime() : -1;
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event) {
        var s = ctx.state(State::new);
        if (event.getSource().m_7640_() == ctx.player() && s.chargedTick == ctx.gameTime()) {
            // Example: bonus 0.12 at power 1.5 multiplies by 1.18, turning 10 damage into 11.8.
            event.setAmount(event.getAmount() * (1.0f + bonus * ctx.power()));
            // Cleared so that further damage events in the same tick are not boosted again.
            s.chargedTick = -1;
        }
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("focused_strike", "desc"), out.percent(bonus * out.power()));
    }
}
