/*
 * Cuts fall damage and can add a jump profile value. onFall multiplies the event's damage
 * multiplier by one minus share. contributeProfile reports a jump_boost entry capped at 0.3. The
 * FALL hook is registered only when reduction is positive, so a jump-only config never reaches
 * onFall.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraftforge.event.entity.living.LivingFallEvent;

final class FallCushionEffect extends JewelryEffect {
    private final float reduction;
    private final float jump;

    private FallCushionEffect(float reduction, float jump) {
        this.reduction = reduction;
        this.jump = jump;
    }

    static JewelryEffect parse(JsonObject o) {
        return new FallCushionEffect(
                Json.num(o, "reduction", 0.3f, 0.0f, 1.0f),
                Json.num(o, "jump_boost", 0, 0, 0.3f));
    }

    /**
     * The 0.8 cap always keeps at least 20% of fall damage. Example: reduction 0.5 at power 2
     * gives 1.0, which is cut to 0.8, so the multiplier drops to 0.2 of its old value.
     */
    private float share(float power) {
        return Math.min(0.8f, reduction * power);
    }

    @Override
    public Set<JewelryHook> hooks() {
        return reduction > 0 ? Set.of(JewelryHook.FALL) : Set.of();
    }

    @Override
    public void onFall(JewelryContext ctx, LivingFallEvent event) {
        // Multiplying keeps whatever multiplier is already on the event instead of overwriting it.
        event.setDamageMultiplier(event.getDamageMultiplier() * (1.0f - share(ctx.power())));
    }

    @Override
    public void contributeProfile(float power, float stability, BiConsumer<String, Float> out) {
        // stability is not used here, and jump is capped again after scaling because power can
        // push it past the parse limit of 0.3.
        if (jump > 0) out.accept("jump_boost", Math.min(0.3f, jump * power));
    }

    @Override
    public void describe(EffectDescription out) {
        if (reduction > 0) {
            out.line(Params.key("fall_cushion", "desc"), out.percent(share(out.power())));
        }
        // The jump line carries no number, so the tooltip does not show the power-scaled amount.
        if (jump > 0) out.line(Params.key("fall_cushion", "jump"));
    }
}
