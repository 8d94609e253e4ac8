/*
 * Turns a mode and a bonus into a single profile value. parse rejects any mode other than
 * correct_tool, any or underwater. contributeProfile maps the mode to a profile key and reports
 * amount(power), and describe uses the mode itself as the description key. No event hooks are
 * registered, so the effect works only through the profile.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;
import java.util.function.BiConsumer;

final class MiningFocusEffect extends JewelryEffect {
    private final String mode;
    private final float bonus;

    private MiningFocusEffect(String mode, float bonus) {
        this.mode = mode;
        this.bonus = bonus;
    }

    static JewelryEffect parse(JsonObject o) {
        String mode = Json.string(o, "mode", "correct_tool");
        // Validating here means the switch's default branch only ever receives correct_tool.
        if (!mode.equals("correct_tool") && !mode.equals("any") && !mode.equals("underwater")) {
            throw new JsonParseException("Unknown mining mode " + mode);
        }
        return new MiningFocusEffect(mode, Json.num(o, "bonus", 0.15f, 0.0f, 5.0f));
    }

    private float amount(float power) {
        // Only underwater is capped at 1.0; bonus 0.6 at power 2 gives 1.0 underwater but 1.2 in
        // the other modes.
        return mode.equals("underwater") ? Math.min(1.0f, bonus * power) : bonus * power;
    }

    @Override
    public Set<JewelryHook> hooks() {
        return Set.of();
    }

    @Override
    public void contributeProfile(float power, float stability, BiConsumer<String, Float> out) {
        String key = switch (mode) {
            case "any" -> "mining_speed";
            case "underwater" -> "underwater_mining";
            default -> "mining_speed_correct_tool";
        };
        out.accept(key, amount(power));
    }

    @Override
    public void describe(EffectDescription out) {
        // Because mode is the key suffix, each accepted mode needs its own description key.
        out.line(Params.key("mining_focus", mode), out.percent(amount(out.power())));
    }
}
