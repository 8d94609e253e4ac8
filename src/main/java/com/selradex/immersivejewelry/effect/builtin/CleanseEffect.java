/*
 * On each tick where the cleanse cooldown is ready, scans the wearer's active instances for the
 * harmful one with the largest m_19557_() that is not listed under ignore, passes its effect to
 * m_21195_, and starts the cooldown.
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

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;

/** Removes the longest-lasting harmful effect, then goes on cooldown. */
final class CleanseEffect extends JewelryEffect {

    private final int cooldown;
    /**
     * Compared by MobEffect with contains, so an ignored type is skipped at any amplifier.
     */
    private final List<MobEffect> ignored;

    private CleanseEffect(int cooldown, List<MobEffect> ignored) {
        this.cooldown = cooldown;
        this.ignored = ignored;
    }

    static JewelryEffect parse(JsonObject o) {
        return new CleanseEffect(
            Json.integer(o, "cooldown", 600, 20, 72_000),
            Params.effects(o, "ignore"));
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.TICK); }

    @Override
    public void tick(JewelryContext ctx) {
        if (!ctx.ready("cleanse")) return;
        ServerPlayer player = ctx.player();
        MobEffectInstance worst = null;
        for (MobEffectInstance e : player.m_21220_()) {
            if (e.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) continue;
            if (ignored.contains(e.m_19544_())) continue;
            // Strict > keeps the earlier instance on a tie, so two at 600 leave the first one
            // chosen.
            if (worst == null || e.m_19557_() > worst.m_19557_()) worst = e;
        }
        // The cooldown starts only after something is picked, so with nothing harmful the check
        // repeats on every tick until one appears.
        if (worst == null) return;
        player.m_21195_(worst.m_19544_());
        ctx.startCooldown("cleanse", cooldown);
        ctx.announce();
    }

    @Override
    public void describe(EffectDescription out) {
        // The cooldown goes through out.cooldown before conversion to seconds.
        out.line(Params.key("cleanse", "desc"), out.seconds(out.cooldown(cooldown)));
    }
}
