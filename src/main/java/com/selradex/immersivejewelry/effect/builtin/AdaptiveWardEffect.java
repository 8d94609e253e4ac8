package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Reduces damage from sources that have hurt the wearer recently. Only the last few sources
 * are remembered.
 */
final class AdaptiveWardEffect extends JewelryEffect {

	/** How many damage sources are remembered at once. */
	private static final int MEMORY = 3;

	private final float reduction;
	private final int duration;

	private AdaptiveWardEffect(float reduction, int duration) {
		this.reduction = reduction;
		this.duration = duration;
	}

	static JewelryEffect parse(JsonObject o) {
		return new AdaptiveWardEffect(Json.num(o, "reduction", 0.15f, 0.0f, 1.0f), Json.integer(o, "duration", 600, 20, 72_000));
	}

	/**
	 * Capped so damage is never cut by more than half: reduction 0.15 at power 2 gives 0.3, while
	 * at power 4 the 0.6 becomes 0.5.
	 */
	private float share(float power) {
		return Math.min(0.5f, reduction * power);
	}

	/**
	 * Mobs lesson by type, not by attacker instance: a zombie horde is one thing learned.
	 */
	static String lesson(DamageSource source) {
		return source.m_7639_() instanceof LivingEntity attacker
				? "entity:" + BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_())
				: "damage:" + source.m_19385_();
	}

	@Override
	public Set<JewelryHook> hooks() {
		return Set.of(JewelryHook.INCOMING_DAMAGE);
	}

	@Override
	public void onIncomingDamage(JewelryContext ctx, LivingHurtEvent event) {
		// Maps each lesson key to the game time it expires at, least recently hit first.
		Map<String, Long> lessons = ctx.state(LinkedHashMap::new);

		String key = lesson(event.getSource());
		long now = ctx.gameTime();

		Long until = lessons.remove(key); // LinkedHashMap: removing and reinserting makes it youngest
		// The first hit from a source is always taken in full; every hit, reduced or not, renews
		// the expiry.
		if (until != null && now < until)
			event.setAmount(event.getAmount() * (1.0f - share(ctx.power())));

		lessons.put(key, now + ctx.duration(duration));

		// Evicts the least recently hit sources until only MEMORY remain.
		while (lessons.size() > MEMORY)
			lessons.remove(lessons.keySet().iterator().next());
	}

	@Override
	public void describe(EffectDescription out) {
		out.line(Params.key("adaptive_ward", "desc"), out.percent(share(out.power())), out.seconds(out.duration(duration)));
	}
}
