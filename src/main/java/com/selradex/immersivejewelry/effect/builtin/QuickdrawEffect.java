/*
 * Feeds a single "quickdraw" value into the wearer's profile instead of reacting to events, which
 * is why hooks returns an empty set. Both contributeProfile and describe go through amount, so the
 * described value and the contributed value share the same cap.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Contributes a capped draw-speed bonus to the wearer's profile.
 */
final class QuickdrawEffect extends JewelryEffect
{
    private final float bonus;

    private QuickdrawEffect(float bonus)
    {
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new QuickdrawEffect(Json.num(o, "bonus", 0.2f, 0f, 1f));
    }

    private float amount(float power)
    {
        // The result never exceeds 0.5, whatever the config says: bonus 0.2 at power 2 gives 0.4,
        // but bonus 1.0 at power 1 still gives 0.5.
        return Math.min(0.5f, bonus * power);
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of();
    }

    @Override
    public void contributeProfile(float power, float stability, BiConsumer<String, Float> out)
    {
        out.accept("quickdraw", amount(power));
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("quickdraw", "desc"), out.percent(amount(out.power())));
    }
}
