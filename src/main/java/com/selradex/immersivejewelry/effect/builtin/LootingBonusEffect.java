/*
 * Adds looting levels based on power. levels maps power to 0, 1 or 2 using two thresholds, and
 * onLooting adds that result to the event's level. describe shows the count, or a weak line when
 * the count is 0.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraftforge.event.entity.living.LootingLevelEvent;

final class LootingBonusEffect extends JewelryEffect {
    private final float first;
    private final float second;

    private LootingBonusEffect(float first, float second) {
        this.first = first;
        this.second = second;
    }

    static JewelryEffect parse(JsonObject o) {
        // second is parsed with first as its lower bound, so it can never sit below first and the
        // thresholds stay ordered.
        float first = Json.num(o, "first_level_power", 0.55f, 0.0f, 10.0f);
        return new LootingBonusEffect(first,
                Json.num(o, "second_level_power", 1.35f, first, 10.0f));
    }

    private int levels(float power) {
        // With the defaults, power 0.5 gives 0 levels, 1.0 gives 1, and 1.35 or more gives 2.
        return power >= second ? 2 : (power >= first ? 1 : 0);
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.LOOTING);
    }

    @Override
    public void onLooting(JewelryContext ctx, LootingLevelEvent event) {
        // Adds to the level already on the event instead of replacing it.
        event.setLootingLevel(event.getLootingLevel() + levels(ctx.power()));
    }

    @Override
    public void describe(EffectDescription out) {
        int levels = levels(out.power());
        if (levels > 0) {
            out.line(Params.key("looting_bonus", "desc"), out.number(levels));
        } else {
            out.line(Params.key("looting_bonus", "weak"));
        }
    }
}
