/*
 * One class serves two configurations. onHurt builds a variant that fires when damage taken
 * reaches min_damage, while onKill builds one that fires on every kill with no threshold. Both
 * paths end in trigger, which applies the grants to the wearer through Params.grant and, when a
 * cooldown is set, starts the "trigger" cooldown and calls ctx.announce. hooks returns only the
 * hook that matches the variant, so each instance subscribes to a single event.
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

import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Grants status effects to the wearer when they take enough damage (on_hurt) or make a
 * kill (on_kill).
 */
final class TriggeredSelfEffect extends JewelryEffect
{
    private final boolean onKill;
    private final List<Params.Grant> grants;
    /**
     * Used only by the hurt variant, with default 4 and bounds 0 to 1000; the kill variant stores
     * 0.
     */
    private final float minDamage;
    private final int cooldown;

    private TriggeredSelfEffect(boolean onKill, List<Params.Grant> grants, float minDamage, int cooldown)
    {
        this.onKill = onKill;
        this.grants = grants;
        this.minDamage = minDamage;
        this.cooldown = cooldown;
    }

    static JewelryEffect onHurt(JsonObject o)
    {
        // Defaults differ: on_hurt has a default cooldown of 900, while on_kill defaults to 0, so
        // kills grant every time unless a cooldown is configured.
        return new TriggeredSelfEffect(false, Params.grants(o, "effects"),
                Json.num(o, "min_damage", 4f, 0f, 1000f),
                Json.integer(o, "cooldown", 900, 0, 72000));
    }

    static JewelryEffect onKill(JsonObject o)
    {
        return new TriggeredSelfEffect(true, Params.grants(o, "effects"), 0f,
                Json.integer(o, "cooldown", 0, 0, 72000));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(onKill ? JewelryHook.KILL : JewelryHook.DAMAGE_TAKEN);
    }

    @Override
    public void onDamageTaken(JewelryContext ctx, LivingDamageEvent event)
    {
        // The comparison is inclusive, so with min_damage 4 a hit of exactly 4 triggers.
        if (event.getAmount() >= minDamage) trigger(ctx);
    }

    @Override
    public void onKill(JewelryContext ctx, LivingDeathEvent event)
    {
        trigger(ctx);
    }

    private void trigger(JewelryContext ctx)
    {
        // With cooldown 0 the ready check is skipped and no cooldown is started, so every
        // qualifying event grants.
        if (cooldown > 0 && !ctx.ready("trigger")) return;
        Params.grant(ctx, ctx.player(), grants);
        if (cooldown > 0)
        {
            ctx.startCooldown("trigger", cooldown);
            // announce runs only when a cooldown is configured, so a cooldown-free effect fires
            // without it.
            ctx.announce();
        }
    }

    @Override
    public void describe(EffectDescription out)
    {
        // The hurt line also shows min_damage in hearts, and the cooldown line is added only when
        // a cooldown is set.
        if (onKill)
            out.line(Params.key("on_kill", "desc"), Params.grantList(out, grants));
        else
            out.line(Params.key("on_hurt", "desc"), out.hearts(minDamage), Params.grantList(out, grants));
        if (cooldown > 0)
            out.line(Params.key("common", "cooldown"), out.seconds(out.cooldown(cooldown)));
    }
}
