/*
 * Guards the wearer against a fixed list of mob effects: onEquip calls m_21195_ on the player for
 * each listed one, and the applicable handler sets DENY on any instance whose effect is in the
 * list.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;

import java.util.List;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

/** Makes the wearer immune to specific effects. */
final class EffectImmunityEffect extends JewelryEffect {

    private final List<MobEffect> effects;

    private EffectImmunityEffect(List<MobEffect> effects) {
        this.effects = effects;
    }

    static JewelryEffect parse(JsonObject o) {
        return new EffectImmunityEffect(Params.effects(o, "effects"));
    }

    @Override public Set<JewelryHook> hooks() { return Set.of(JewelryHook.EFFECT_APPLICABLE); }

    @Override
    public void onEquip(JewelryContext ctx) {
        for (MobEffect e : effects) ctx.player().m_21195_(e);
    }

    @Override
    public void onEffectApplicable(JewelryContext ctx, MobEffectEvent.Applicable event) {
        // Matching is by the instance's MobEffect alone, so every amplifier and duration of a
        // listed effect is refused.
        if (effects.contains(event.getEffectInstance().m_19544_())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @Override
    public void describe(EffectDescription out) {
        // Lists the same effects the two handlers act on.
        out.line(Params.key("effect_immunity", "desc"), Params.effectList(effects));
    }
}
