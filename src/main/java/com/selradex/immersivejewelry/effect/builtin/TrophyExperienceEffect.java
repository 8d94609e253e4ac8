/*
 * Scales the experience each kill drops by 1 + bonus × power, turning the fractional part into a
 * chance of one extra point. That keeps the average drop equal to the scaled value. The roll comes
 * from the wearer's m_217043_ source.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;

/** Raises the experience dropped by the wearer's kills. */
final class TrophyExperienceEffect extends JewelryEffect
{
    private final float bonus;

    private TrophyExperienceEffect(float bonus)
    {
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new TrophyExperienceEffect(Json.num(o, "bonus", 0.3f, 0f, 10f));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.EXPERIENCE_DROP);
    }

    @Override
    public void onExperienceDrop(JewelryContext ctx, LivingExperienceDropEvent event)
    {
        int xp = event.getDroppedExperience();
        // Zero or negative drops are left as they are, and no roll is made.
        if (xp <= 0) return;
        // For example, 7 XP with bonus 0.3 at power 1 gives 9.1, so the drop becomes 10 when the
        // m_188501_ roll is below 0.1 and 9 otherwise.
        float scaled = xp * (1f + bonus * ctx.power());
        int whole = (int) scaled;
        // Keep fractional XP honest instead of truncating it away
        if (ctx.player().m_217043_().m_188501_() < scaled - whole) whole++;
        event.setDroppedExperience(whole);
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("trophy_experience", "desc"), out.percent(bonus * out.power()));
    }
}
