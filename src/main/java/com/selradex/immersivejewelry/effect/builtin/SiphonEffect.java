/*
 * Heals the wearer by a share of each hit they deal, scaled by power and capped at maxHeal, with
 * an optional cooldown under the "siphon" key. parse reads the three numbers from JSON, and
 * describe reports the scaled share and the cap.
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

/** Heals the wearer for a share of damage dealt, capped per hit and throttled by cooldown. */
final class SiphonEffect extends JewelryEffect
{
    private final float share;
    private final float maxHeal;
    private final int cooldown;

    private SiphonEffect(float share, float maxHeal, int cooldown)
    {
        this.share = share;
        this.maxHeal = maxHeal;
        this.cooldown = cooldown;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new SiphonEffect(
                Json.num(o, "share", 0.08f, 0f, 1f),
                Json.num(o, "max_heal", 3f, 0f, 40f),
                Json.integer(o, "cooldown", 10, 0, 1200));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.OUTGOING_DAMAGE);
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event)
    {
        // Only hits whose source's m_7640_() is the wearer count, and only while the "siphon"
        // cooldown is ready.
        if (event.getSource().m_7640_() != ctx.player() || !ctx.ready("siphon")) return;
        // For example, 10 damage with share 0.08 at power 1.5 gives 1.2, which is under the
        // default cap of 3.
        float heal = Math.min(maxHeal, event.getAmount() * share * ctx.power());
        // A zero share, a zero cap or a non-positive amount returns before healing, so no cooldown
        // is started.
        if (heal <= 0f) return;
        ctx.player().m_5634_(heal);
        // With cooldown 0 nothing is started, so every qualifying hit can heal.
        if (cooldown > 0) ctx.startCooldown("siphon", cooldown);
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("siphon", "desc"), out.percent(share * out.power()), out.hearts(maxHeal));
    }
}
