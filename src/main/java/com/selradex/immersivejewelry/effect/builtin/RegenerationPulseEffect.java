/*
 * Heals the wearer by heal × power at most once per cooldown-scaled period, and only after calm
 * units of game time with no incoming damage. The incoming-damage hook stamps lastHurt in a
 * per-context State. The tick hook reads that same State to decide whether a pulse may fire, and
 * stamps lastPulse when one does.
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

/**
 * Slow healing while the player has been out of a fight long enough to matter.
 * Calmness is judged from incoming damage only.
 */
final class RegenerationPulseEffect extends JewelryEffect
{
    private static final class State
    {
        /**
         * Starts far in the past, so a fresh state counts as calm at once; halving MIN_VALUE keeps
         * now - lastHurt from overflowing.
         */
        long lastHurt = Long.MIN_VALUE / 2;
        /**
         * Starts at 0, so the first pulse waits until gameTime reaches the cooldown-scaled period.
         */
        long lastPulse;
    }

    private final float heal;
    private final int period;
    private final int calm;

    private RegenerationPulseEffect(float heal, int period, int calm)
    {
        this.heal = heal;
        this.period = period;
        this.calm = calm;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new RegenerationPulseEffect(
                Json.num(o, "heal", 1f, 0.1f, 20f),
                Json.integer(o, "period", 80, 10, 2400),
                Json.integer(o, "out_of_combat", 100, 0, 2400));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.TICK, JewelryHook.INCOMING_DAMAGE);
    }

    @Override
    public int tickInterval()
    {
        // The tick check runs at this interval, so a pulse fires on the first check after both
        // waits have passed.
        return 10;
    }

    @Override
    public void onIncomingDamage(JewelryContext ctx, LivingHurtEvent event)
    {
        // Any incoming damage resets the calm timer, whatever its amount or source.
        ctx.state(State::new).lastHurt = ctx.gameTime();
    }

    @Override
    public void tick(JewelryContext ctx)
    {
        State s = ctx.state(State::new);
        ServerPlayer player = ctx.player();
        long now = ctx.gameTime();
        // No pulse fires while m_21223_ is at or above m_21233_, or while the m_36324_ data's
        // m_38702_ is 0 or below. Returning here leaves lastPulse unchanged.
        if (player.m_21223_() >= player.m_21233_() || player.m_36324_().m_38702_() <= 0) return;
        // Example with calm 100 and a scaled period of 80: after being hurt at 1000, no pulse
        // fires before 1100, and after that pulses come at least 80 apart.
        if (now - s.lastHurt < calm || now - s.lastPulse < ctx.cooldown(period)) return;
        s.lastPulse = now;
        // The heal scales with power; for example, heal 1 at power 1.5 passes 1.5 to m_5634_.
        player.m_5634_(heal * ctx.power());
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("regeneration_pulse", "desc"), out.hearts(heal * out.power()),
                out.seconds(out.cooldown(period)));
    }
}
