/*
 * Counts the wearer's m_20142_() time on a tick hook, arms a charge once that count is long
 * enough, and spends the charge on the next hit the wearer deals. Both handlers reach State
 * through ctx.state(State::new); the damage handler checks chargedUntil, then clears it and
 * sprinted so one charge pays out once.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Sprinting long enough charges the next hit, for bonus damage and knockback. */
final class ChargeStrikeEffect extends JewelryEffect {

    private static final int INTERVAL = 2;

    private static final class State {
        int sprinted;
        /**
         * -1 marks no charge: any non-negative game time is greater, so the hit check returns
         * early.
         */
        long chargedUntil = -1L;
    }

    private final int sprintTicks;
    private final int window;
    private final float damage;
    private final float knockback;

    private ChargeStrikeEffect(int sprintTicks, int window, float damage, float knockback) {
        this.sprintTicks = sprintTicks;
        this.window = window;
        this.damage = damage;
        this.knockback = knockback;
    }

    static JewelryEffect parse(JsonObject o) {
        return new ChargeStrikeEffect(
            Json.integer(o, "sprint_ticks", 30, 2, 400),
            Json.integer(o, "window", 40, 2, 400),
            Json.num(o, "damage", 2.0F, 0.0F, 40.0F),
            Json.num(o, "knockback", 0.6F, 0.0F, 3.0F));
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.TICK, JewelryHook.OUTGOING_DAMAGE); }
    @Override public int tickInterval() { return INTERVAL; }

    @Override
    public void tick(JewelryContext ctx) {
        State s = ctx.state(State::new);
        if (ctx.player().m_20142_()) {
            // Adds INTERVAL, the same value tickInterval() reports, so the count is in game ticks;
            // with sprint_ticks 30 it reaches 30 on the fifteenth call in a row.
            s.sprinted += INTERVAL;
            if (s.sprinted >= sprintTicks) {
                // Refreshed on every call past the threshold while m_20142_() still holds; once it
                // stops, the else branch zeroes sprinted but leaves chargedUntil, so the charge
                // lasts until that time.
                s.chargedUntil = ctx.gameTime() + ctx.duration(window);
            }
        } else {
            s.sprinted = 0;
        }
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event) {
        ServerPlayer player = ctx.player();
        State s = ctx.state(State::new);
        if (!(event.getSource().m_7640_() == player)) return;
        if (ctx.gameTime() > s.chargedUntil) return;

        s.chargedUntil = -1L;
        s.sprinted = 0;
        // Flat bonus scaled by power: damage 2.0 at power 1.5 turns a 5 hit into 8.
        event.setAmount(event.getAmount() + damage * ctx.power());
        if (knockback > 0.0F) {
            double dx = player.m_20185_() - event.getEntity().m_20185_();
            double dz = player.m_20189_() - event.getEntity().m_20189_();
            // Power is capped at 1.5 for knockback only, so 0.6 at power 2 gives 0.9.
            event.getEntity().m_147240_(knockback * Math.min(1.5F, ctx.power()), dx, dz);
        }
        ctx.announce();
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("charge_strike", "desc"),
            out.seconds(sprintTicks), out.hearts(damage * out.power()));
    }
}
