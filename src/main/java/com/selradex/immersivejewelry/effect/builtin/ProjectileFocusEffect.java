/*
 * Raises the value each fired arrow-type projectile reports through m_36789_ by a factor of 1 +
 * bonus × power, and writes it back with m_36781_. parse reads bonus from JSON, with default 0.15
 * and bounds 0 to 5, and describe shows the same bonus × power as a percentage.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Arrows fired while wearing the ring get a higher base damage.
 */
final class ProjectileFocusEffect extends JewelryEffect
{
    private final float bonus;

    private ProjectileFocusEffect(float bonus)
    {
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new ProjectileFocusEffect(Json.num(o, "bonus", 0.15f, 0f, 5f));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.PROJECTILE_FIRED);
    }

    @Override
    public void onProjectileFired(JewelryContext ctx, Projectile projectile)
    {
        // Projectiles that are not AbstractArrow are left untouched. For example, bonus 0.15 at
        // power 2 multiplies the value by 1.3.
        if (projectile instanceof AbstractArrow arrow)
            arrow.m_36781_(arrow.m_36789_() * (1f + bonus * ctx.power()));
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("projectile_focus", "desc"), out.percent(bonus * out.power()));
    }
}
