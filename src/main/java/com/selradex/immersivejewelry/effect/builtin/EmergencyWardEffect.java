/*
 * Reacts to damage the wearer takes. parse reads clamped JSON settings into final fields, and
 * hooks subscribes only to DAMAGE_TAKEN. onDamageTaken tests the value left after the hit against
 * the threshold, then applies the grants, absorption and extinguishing, plays a sound and
 * announces. The "ward" key is shared by the ready check and startCooldown, so the ward cannot
 * fire again until that cooldown ends. describe builds tooltip lines from the same fields and the
 * same power scaling.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.registry.ModSounds;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

/** Fires when a non-lethal hit leaves the wearer at or below a health threshold. */
final class EmergencyWardEffect extends JewelryEffect {
    /**
     * Fraction of m_21233_() at or below which the ward fires; parse clamps it to 0.05..0.95 and
     * defaults to 0.35.
     */
    private final float threshold;
    private final List<Params.Grant> grants;
    private final float absorption;
    private final boolean extinguish;
    private final int cooldown;

    private EmergencyWardEffect(float threshold, List<Params.Grant> grants, float absorption,
                                boolean extinguish, int cooldown) {
        this.threshold = threshold;
        this.grants = grants;
        this.absorption = absorption;
        this.extinguish = extinguish;
        this.cooldown = cooldown;
    }

    /**
     * Each Json call takes key, default, min and max; for example, cooldown defaults to 2400 and
     * is clamped to 20..72000.
     */
    static JewelryEffect parse(JsonObject o) {
        return new EmergencyWardEffect(
                Json.num(o, "health_threshold", 0.35f, 0.05f, 0.95f),
                Params.grants(o, "effects"),
                Json.num(o, "absorption", 0, 0, 40),
                Json.bool(o, "extinguish", false),
                Json.integer(o, "cooldown", 2400, 20, 72000));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.DAMAGE_TAKEN);
    }

    @Override
    public void onDamageTaken(JewelryContext ctx, LivingDamageEvent event) {
        ServerPlayer player = ctx.player();
        // after is m_21223_() minus the incoming amount, and zero or less counts as lethal and is
        // skipped. Example: with 20 max and threshold 0.35 the limit is 7, so 12 minus 6 leaves 6
        // and fires, while 12 minus 4 leaves 8 and does not.
        float after = player.m_21223_() - event.getAmount();
        if (after <= 0 || after > player.m_21233_() * threshold) return;
        // The value test runs first, so hits that do not qualify never consult the cooldown.
        if (!ctx.ready("ward")) return;

        Params.grant(ctx, player, grants);
        if (absorption > 0) {
            // Math.max keeps an existing larger m_6103_() value instead of lowering it, and the
            // configured absorption is scaled by ctx.power().
            player.m_7911_(Math.max(player.m_6103_(), absorption * ctx.power()));
        }
        if (extinguish) player.m_20095_();
        // Arms the same "ward" key that ctx.ready checks, which blocks re-triggering for cooldown
        // ticks.
        ctx.startCooldown("ward", cooldown);
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.EFFECT_WARD.get(),
                SoundSource.PLAYERS, 0.8f, 1.0f);
        ctx.announce();
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("emergency_ward", "desc"), out.percent(threshold),
                Params.grantList(out, grants));
        if (absorption > 0) {
            out.line(Params.key("emergency_ward", "absorption"), out.hearts(absorption * out.power()));
        }
        out.line(Params.key("common", "cooldown"), out.seconds(out.cooldown(cooldown)));
    }
}
