/*
 * Cancels selected game events for the wearer. onGameEvent cancels a VanillaGameEvent when its
 * event is in the fixed MUFFLED set. When sneakingOnly is set, it cancels only while m_6144_()
 * returns true. describe picks one of two lines using the same flag.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.VanillaGameEvent;

/** Cancels a fixed set of vanilla game events, optionally only while sneaking. */
final class MuffleVibrationsEffect extends JewelryEffect {
    /**
     * Events outside this set pass through untouched, and Set.of throws on duplicate entries when
     * the class loads, so every entry must be distinct.
     */
    private static final Set<GameEvent> MUFFLED = Set.of(
            GameEvent.f_157785_, GameEvent.f_157770_, GameEvent.f_157786_, GameEvent.f_157784_,
            GameEvent.f_157815_, GameEvent.f_223705_);

    /**
     * Read from "sneaking_only", which defaults to false, so without it the matching events are
     * cancelled regardless of sneaking.
     */
    private final boolean sneakingOnly;

    private MuffleVibrationsEffect(boolean sneakingOnly) {
        this.sneakingOnly = sneakingOnly;
    }

    static JewelryEffect parse(JsonObject o) {
        return new MuffleVibrationsEffect(Json.bool(o, "sneaking_only", false));
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of(JewelryHook.GAME_EVENT);
    }

    @Override
    public void onGameEvent(JewelryContext ctx, VanillaGameEvent event) {
        // With sneakingOnly false, the second condition is true without calling m_6144_().
        if (MUFFLED.contains(event.getVanillaEvent())
                && (!sneakingOnly || ctx.player().m_6144_())) {
            event.setCanceled(true);
        }
    }

    @Override
    public void describe(EffectDescription out) {
        out.line(Params.key("muffle_vibrations", sneakingOnly ? "sneaking" : "desc"));
    }
}
