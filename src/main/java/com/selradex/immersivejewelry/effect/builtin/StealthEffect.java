/*
 * Lowers the wearer's visibility to any looking Mob by multiplying it by 1 - share, where share is
 * reduction × power capped at CAP. describe reports the same capped share, so the description
 * matches the applied reduction.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;

/** Mobs are less likely to notice the wearer at all. */
final class StealthEffect extends JewelryEffect
{
    /** Upper bound on the visibility reduction. */
    private static final float CAP = 0.65f;

    private final float reduction;

    private StealthEffect(float reduction)
    {
        this.reduction = reduction;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new StealthEffect(Json.num(o, "reduction", 0.25f, 0f, 1f));
    }

    private float share(float power)
    {
        // For example, reduction 0.25 gives 0.5 at power 2, while power 4 would give 1.0 but is
        // capped to 0.65, leaving 0.35 of normal visibility.
        return Math.min(CAP, reduction * power);
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.VISIBILITY);
    }

    @Override
    public void onVisibility(JewelryContext ctx, LivingEvent.LivingVisibilityEvent event)
    {
        // Any looking entity that is not a Mob is left alone, including a null one, since
        // instanceof is false for null.
        if (event.getLookingEntity() instanceof Mob)
            event.modifyVisibility(1f - share(ctx.power()));
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("stealth", "desc"), out.percent(share(out.power())));
    }
}
