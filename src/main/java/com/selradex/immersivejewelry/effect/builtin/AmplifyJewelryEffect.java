package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

/**
 * Passive: strengthens the wearer's *other* jewelry. Each amplifier is capped here; the combined
 * boost is capped when the worn pieces are resolved.
 */
final class AmplifyJewelryEffect extends JewelryEffect {

	private final float bonus;

	private AmplifyJewelryEffect(float bonus) {
		this.bonus = bonus;
	}

	static JewelryEffect parse(JsonObject o) {
		return new AmplifyJewelryEffect(Json.num(o, "bonus", 0.1f, 0.0f, 1.0f));
	}

	@Override
	public Set<JewelryHook> hooks() {
		// No hooks: the value is read only when the worn pieces are resolved.
		return Set.of();
	}

	@Override
	public float amplifyOthers(float power) {
		// Example: bonus 0.1 at power 3 gives 0.3; WearerState caps the sum from all other pieces
		// at 1.0.
		return Math.min(0.5f, bonus * power);
	}

	@Override
	public void describe(EffectDescription out) {
		out.line(Params.key("amplify_jewelry", "desc"), out.percent(amplifyOthers(out.power())));
	}
}
