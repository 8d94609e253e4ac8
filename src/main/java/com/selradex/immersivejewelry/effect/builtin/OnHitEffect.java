/*
 * Applies a configured list of status effects to whatever the wearer damages, optionally throttled
 * by a cooldown. parse builds the grants and cooldown from JSON. The outgoing-damage hook checks
 * the attacker and the "hit" cooldown, then hands the grants to Params.grant. describe renders the
 * same grants through Params.grantList, so the description lists what is applied.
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

import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Grants status effects to the target when the wearer's outgoing damage lands.
 */
final class OnHitEffect extends JewelryEffect
{
    private final List<Params.Grant> grants;
    /**
     * Wait between triggers, 0 to 72000 with default 60, in whatever unit ctx.startCooldown takes;
     * 0 turns the cooldown off entirely.
     */
    private final int cooldown;

    private OnHitEffect(List<Params.Grant> grants, int cooldown)
    {
        this.grants = grants;
        this.cooldown = cooldown;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new OnHitEffect(Params.grants(o, "effects"),
                Json.integer(o, "cooldown", 60, 0, 72000));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.OUTGOING_DAMAGE);
    }

    @Override
    public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event)
    {
        // Hits count only when the source's m_7640_() is the wearer. The ready check is consulted
        // only when a cooldown exists, so cooldown 0 never blocks.
        if (event.getSource().m_7640_() != ctx.player() || (cooldown > 0 && !ctx.ready("hit"))) return;
        Params.grant(ctx, event.getEntity(), grants);
        // The cooldown starts after the grants are applied, so the hit that starts it still
        // grants.
        if (cooldown > 0) ctx.startCooldown("hit", cooldown);
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("on_hit", "desc"), Params.grantList(out, grants));
        if (cooldown > 0)
            out.line(Params.key("common", "cooldown"), out.seconds(out.cooldown(cooldown)));
    }
}
