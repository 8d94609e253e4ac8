/*
 * Each tick call updates a sprint counter, tests the Condition with it, and when it passes applies
 * each configured grant, topping up effects without replacing one that has a higher amplifier.
 * Power at or above strong_power raises every amplifier by one, both when applying and in the
 * description.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Grants effects for as long as a simple condition holds. */
final class ConditionalEffect extends JewelryEffect {

    private static final int INTERVAL = 5;

    private static final class State {
        int sprintTicks;
    }

    private final Condition condition;
    private final List<Params.Grant> effects;
    private final float strongPower;

    private ConditionalEffect(Condition condition, List<Params.Grant> effects, float strongPower) {
        this.condition = condition;
        this.effects = effects;
        this.strongPower = strongPower;
    }

    static JewelryEffect parse(JsonObject o) {
        return new ConditionalEffect(
            Condition.parse(o, "condition"),
            Params.grants(o, "effects"),
            Json.num(o, "strong_power", 99.0F, 0.0F, 99.0F));
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.TICK); }
    @Override public int tickInterval() { return INTERVAL; }

    @Override
    public void tick(JewelryContext ctx) {
        ServerPlayer player = ctx.player();
        State s = ctx.state(State::new);
        // Updated before the test so the count runs even while the condition fails; it grows by
        // INTERVAL per call, so min_ticks 40 is met on the eighth call.
        s.sprintTicks = player.m_20142_() ? s.sprintTicks + INTERVAL : 0;
        if (!condition.test(player, s.sprintTicks)) return;

        // With strong_power 99, the bonus stays 0 unless power reaches 99.
        int bonus = ctx.power() >= strongPower ? 1 : 0;
        for (Params.Grant g : effects) {
            // f_19611_ always gets 260 ticks; other grants last at least 40.
            int duration = g.effect() == MobEffects.f_19611_ ? 260 : Math.max(40, g.duration());
            MobEffectInstance current = player.m_21124_(g.effect());
            int amplifier = g.amplifier() + bonus;
            // Reapplies only if nothing is active, or the active amplifier is not higher and
            // either fewer than duration - 20 ticks remain or the new amplifier is higher; at
            // duration 100 and equal amplifier, 85 left skips and 75 left refreshes.
            boolean good = current == null || (current.m_19564_() <= amplifier && (current.m_19557_() < duration - 20 || current.m_19564_() < amplifier));
            if (good) {
                player.m_7292_(new MobEffectInstance(g.effect(), duration, amplifier, true, false, true));
            }
        }
    }

    @Override
    public void describe(EffectDescription out) {
        int bonus = out.power() >= strongPower ? 1 : 0;
        MutableComponent list = Component.m_237119_();
        for (int i = 0; i < effects.size(); i++) {
            if (i > 0) list.m_130946_(", ");
            list.m_7220_(Params.effectName(effects.get(i).effect(), effects.get(i).amplifier() + bonus));
        }
        out.line(Params.key("conditional", "desc"), condition.describe(), list);
    }
}
