/*
 * Tracks one marked entity per context in State. When the player hits a target that is not
 * currently marked, the handler records that target's m_20148_ id with an expiry tick and applies
 * a MobEffectInstance. Later outgoing damage to that same target before expiry is multiplied.
 * Because State holds a single id, marking a new target drops the old mark.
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

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** A hit marks the target with glowing; further damage to it is increased while the mark lasts. */
final class MarkTargetEffect extends JewelryEffect {
    /**
     * marked is null until the first mark, and equals(null) is false, so nothing is boosted before
     * then.
     */
    private static final class State {
        UUID marked;
        long until;
    }

    private final int duration;
    private final float bonus;

    private MarkTargetEffect(int duration, float bonus) {
        this.duration = duration;
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o) {
        return new MarkTargetEffect(Json.integer(o, "duration", 100, 10, 1200),
                Json.num(o, "bonus", 0.15f, 0.0f, 5.0f));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.OUTGOING_DAMAGE);
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        var s = ctx.state(State::new);
        long now = ctx.gameTime();

        // This branch does not check the source, and a boosted hit neither refreshes the mark nor
        // extends until.
        if (target.m_20148_().equals(s.marked) && now < s.until) {
            event.setAmount(event.getAmount() * (1.0f + bonus * ctx.power()));
        } else if (event.getSource().m_7640_() == ctx.player()) {
            int ticks = ctx.duration(duration);
            s.marked = target.m_20148_();
            s.until = now + ticks;
            // Amplifier 0, with the ambient and visible flags both false, matching the ticks
            // stored in until.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false));
        }
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("mark_target", "desc"), out.seconds(out.duration(duration)),
                out.percent(bonus * out.power()));
    }
}
