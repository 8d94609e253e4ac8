/*
 * Adds food and saturation to the wearer's FoodData when m_38721_ is true and the configured
 * Condition passes, at most once per period, with the period shortened by power. The time it last
 * fired lives in a per-context State. describe reuses periodFor, so the interval it shows is the
 * one tick uses.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.world.food.FoodData;

/** Periodically restores food while the wearer is hungry and the condition holds. */
final class RestoreFoodEffect extends JewelryEffect
{
    private static final class State
    {
        /**
         * Starts at 0, so the first restore waits until gameTime reaches the scaled period.
         */
        long last;
    }

    private final Condition condition;
    private final int period;
    private final int food;
    private final float saturation;

    private RestoreFoodEffect(Condition condition, int period, int food, float saturation)
    {
        this.condition = condition;
        this.period = period;
        this.food = food;
        this.saturation = saturation;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new RestoreFoodEffect(
                Condition.parse(o, "condition"),
                Json.integer(o, "period", 300, 20, 72000),
                Json.integer(o, "food", 1, 0, 20),
                Json.num(o, "saturation", 0.2f, 0f, 5f));
    }

    private int periodFor(float power)
    {
        // Higher power shortens the period. Power is floored at 0.25, so the period can at most
        // quadruple, and the result never drops below 20. For example, period 300 gives 150 at
        // power 2 and 1200 at power 0.1.
        return Math.max(20, Math.round(period / Math.max(0.25f, power)));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.TICK);
    }

    @Override
    public void tick(JewelryContext ctx)
    {
        FoodData data = ctx.player().m_36324_();
        State s = ctx.state(State::new);
        long now = ctx.gameTime();
        // The m_38721_ flag and the elapsed-time test come before condition.test, so the condition
        // is evaluated only when a restore could actually happen.
        if (data.m_38721_() && now - s.last >= periodFor(ctx.power()) && condition.test(ctx.player(), 0))
        {
            s.last = now;
            // Power changes only the timing, never the amounts: the configured food and saturation
            // are passed unchanged.
            data.m_38707_(food, saturation);
        }
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("restore_food", "desc"), condition.describe(),
                out.number(food / 2f), out.seconds(periodFor(out.power())));
    }
}
