/*
 * Scales experience orbs on pickup. onXpPickup raises the orb's f_20770_ by bonus times power, and
 * it keeps the fractional remainder in per-context State so that small bonuses still pay out
 * across several pickups. It can also call m_5634_ with an amount proportional to the orb value.
 * describe mirrors both parts.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraftforge.event.entity.player.PlayerXpEvent;

/** Adds bonus experience to picked-up orbs and optionally heals per point; fractions carry over. */
final class ExperienceBoostEffect extends JewelryEffect {
    /**
     * Fraction of a bonus point not yet paid out, carried from one pickup to the next and left
     * below 1 after each payout.
     */
    private static final class State { float carry; }

    private final float bonus;
    private final float healPerPoint;

    private ExperienceBoostEffect(float bonus, float healPerPoint) {
        this.bonus = bonus;
        this.healPerPoint = healPerPoint;
    }

    static JewelryEffect parse(JsonObject o) {
        return new ExperienceBoostEffect(
                Json.num(o, "bonus", 0.2f, 0.0f, 10.0f),
                Json.num(o, "heal_per_point", 0.0f, 0.0f, 5.0f));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.XP_PICKUP);
    }

    @Override
    public void onXpPickup(JewelryContext ctx, PlayerXpEvent.PickupXp event) {
        int value = event.getOrb().f_20770_;
        if (value <= 0) return;

        var s = ctx.state(State::new);
        if (bonus > 0) {
            // Example: value 3, bonus 0.2 and power 1 add 0.6, which gives no extra yet. The next
            // 3-point orb brings carry to 1.2, so extra is 1, that orb becomes 4, and 0.2 remains.
            s.carry += value * bonus * ctx.power();
            int extra = (int) s.carry;
            if (extra > 0) {
                s.carry -= extra;
                event.getOrb().f_20770_ = value + extra;
            }
        }
        if (healPerPoint > 0) {
            // Uses value as read before the orb was changed, so the heal ignores the bonus points.
            ctx.player().m_5634_(value * healPerPoint * ctx.power());
        }
    }

    @Override
    public void describe(EffectDescription out) {
        if (bonus > 0) out.line(Params.key("experience_boost", "desc"), out.percent(bonus * out.power()));
        if (healPerPoint > 0) {
            // The figure is multiplied by 10, so the line reflects ten points of experience rather
            // than one.
            out.line(Params.key("experience_boost", "heal"), out.hearts(healPerPoint * out.power() * 10));
        }
    }
}
