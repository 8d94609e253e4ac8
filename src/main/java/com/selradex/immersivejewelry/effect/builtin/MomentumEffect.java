/*
 * Counts consecutive hits on one target in per-context State, counting only outgoing hits whose
 * source is the player. Each such hit extends the stack count if it lands on the same target
 * within window ticks of the previous hit, and otherwise restarts the count at 1. Damage gains
 * damagePerStack for each stack beyond the first. The hit that reaches maxStacks adds
 * payoffDamage, may set the target alight, announces and resets the count to 0. describe shows
 * both parts scaled by power.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Hits on the same target in quick succession build stacks; reaching the maximum triggers a payoff. */
final class MomentumEffect extends JewelryEffect {
    /**
     * target starts null, so the first hit always takes the restart branch.
     */
    private static final class State {
        UUID target;
        int stacks;
        long lastHit;
    }

    private final int maxStacks;
    private final int window;
    private final float damagePerStack;
    private final float payoffDamage;
    private final int igniteSeconds;

    private MomentumEffect(int maxStacks, int window, float damagePerStack, float payoffDamage,
                           int igniteSeconds) {
        this.maxStacks = maxStacks;
        this.window = window;
        this.damagePerStack = damagePerStack;
        this.payoffDamage = payoffDamage;
        this.igniteSeconds = igniteSeconds;
    }

    static JewelryEffect parse(JsonObject o) {
        return new MomentumEffect(
                Json.integer(o, "max_stacks", 3, 2, 10),
                Json.integer(o, "window", 60, 5, 400),
                Json.num(o, "damage_per_stack", 0.5f, 0, 20),
                Json.num(o, "payoff_damage", 2.0f, 0, 40),
                Json.integer(o, "ignite_seconds", 3, 0, 30));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.OUTGOING_DAMAGE);
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event) {
        if (event.getSource().m_7640_() != ctx.player()) return;
        LivingEntity target = event.getEntity();
        var s = ctx.state(State::new);
        long now = ctx.gameTime();

        // Example: with window 60, hits at ticks 100 and 150 on one target give 2 stacks, and a
        // third hit at 220 is 70 ticks later, so the count restarts at 1.
        if (target.m_20148_().equals(s.target) && now - s.lastHit <= window) {
            s.stacks++;
        } else {
            s.stacks = 1;
        }
        // Updated on every hit, so switching targets moves the chain to the new target.
        s.target = target.m_20148_();
        s.lastHit = now;

        float power = ctx.power();
        // With defaults at power 1, stack 1 adds 0 and stack 2 adds 0.5. Stack 3 adds 1.0 plus the
        // 2.0 payoff, for 3.0 in total.
        float bonus = damagePerStack * (s.stacks - 1) * power;
        if (s.stacks >= maxStacks) {
            bonus += payoffDamage * power;
            if (igniteSeconds > 0) {
                // The ignite value scales with stability rather than power and is at least 1; 3 at
                // stability 0.2 rounds to 1.
                target.m_20254_(Math.max(1, Math.round(igniteSeconds * ctx.stability())));
            }
            // Reset to 0, so after a payoff the next hit starts the count over at 1, whether it
            // comes inside the window or not.
            s.stacks = 0;
            ctx.announce();
        }
        // Added rather than multiplied, so the bonus is flat no matter how large the base hit is.
        if (bonus > 0) event.setAmount(event.getAmount() + bonus);
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("momentum", "desc"), out.number(maxStacks),
                out.hearts(damagePerStack * out.power()));
        if (igniteSeconds > 0) {
            out.line(Params.key("momentum", "payoff_fire"), out.hearts(payoffDamage * out.power()),
                    out.seconds(out.duration(igniteSeconds * 20)));
        } else {
            out.line(Params.key("momentum", "payoff"), out.hearts(payoffDamage * out.power()));
        }
    }
}
