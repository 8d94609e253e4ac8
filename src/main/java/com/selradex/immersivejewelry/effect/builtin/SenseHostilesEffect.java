/*
 * When a mob that implements Enemy fires the targeted hook, plays a sound to the wearer and
 * applies f_19619_ to the mob for a time scaled by power and stability. A per-context map from
 * each mob's m_20148_ UUID to the game time its cooldown ends stops that mob from triggering again
 * too soon, while other mobs trigger independently. describe computes the same duration as the
 * hook.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Briefly lights up hostiles that notice the wearer, with a sound cue for the wearer.
 */
final class SenseHostilesEffect extends JewelryEffect
{
    private final int glow;
    /**
     * Per-mob wait between cues, 20 to 12000 with default 300.
     */
    private final int cooldown;

    private SenseHostilesEffect(int glow, int cooldown)
    {
        this.glow = glow;
        this.cooldown = cooldown;
    }

    static JewelryEffect parse(JsonObject o)
    {
        return new SenseHostilesEffect(
                Json.integer(o, "glow", 80, 0, 1200),
                Json.integer(o, "cooldown", 300, 20, 12000));
    }

    @Override
    public Set<JewelryHook> hooks()
    {
        return Set.of(JewelryHook.TARGETED);
    }

    @Override
    public void onTargeted(JewelryContext ctx, LivingChangeTargetEvent event)
    {
        LivingEntity mob = event.getEntity();
        // Mobs that are not Enemy are ignored and never enter the cooldown map.
        if (!(mob instanceof Enemy)) return;

        // This map is the effect's state object for this context and starts empty on first use.
        Map<UUID, Long> seen = ctx.state(HashMap::new);
        long now = ctx.gameTime();
        Long until = seen.get(mob.m_20148_());
        // While this mob is still cooling down, it gets no sound, no effect and no new entry.
        if (until != null && now < until) return;

        // Prune expired per-entity cooldowns so the map doesn't grow without bound.
        if (seen.size() > 32) seen.values().removeIf(t -> t < now);
        // The cooldown is recorded before the cue, so this mob's next targeting within the window
        // is blocked.
        seen.put(mob.m_20148_(), now + cooldown);

        ctx.player().m_6330_(ModSounds.EFFECT_SENSE.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
        // Power counts at most 2. For example, glow 80, power 3 and stability 0.5 give round(80 ×
        // 2 × 0.5) = 80.
        int ticks = Math.round(glow * Math.min(2f, ctx.power()) * ctx.stability());
        // A zero result, from glow 0 or stability 0, still plays the sound and starts the cooldown
        // but applies no effect.
        if (ticks > 0) mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false));
    }

    @Override
    public void describe(EffectDescription out)
    {
        out.line(Params.key("sense_hostiles", "desc"),
                out.seconds(Math.round(glow * Math.min(2f, out.power()) * out.stability())));
    }
}
