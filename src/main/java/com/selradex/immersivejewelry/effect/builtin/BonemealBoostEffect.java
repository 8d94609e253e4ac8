/*
 * On each bone meal use in a server level, runs extra times power further growth steps at the same
 * position, turning the fractional part into a random chance of one more step. The loop stops as
 * soon as the block there is no longer a BonemealableBlock passing m_7370_. A sparkle is spawned
 * only if at least one step actually grew.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;
import com.selradex.immersivejewelry.util.StationEffects;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.BonemealEvent;

/**
 * Extra growth steps whenever the wearer uses bone meal. The fractional part of the boost is
 * applied as a chance of one more step.
 */
final class BonemealBoostEffect extends JewelryEffect {

	private final float extra;

	private BonemealBoostEffect(float extra) {
		this.extra = extra;
	}

	static JewelryEffect parse(JsonObject o) {
		return new BonemealBoostEffect(Json.num(o, "extra", 1.0f, 0.0f, 8.0f));
	}

	@Override
	public Set<JewelryHook> hooks() {
		return Set.of(JewelryHook.BONEMEAL);
	}

	@Override
	public void onBonemeal(JewelryContext ctx, BonemealEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level))
			return;

		float amount = extra * ctx.power();
		int times = (int) amount;

		// With extra 1.0 and power 1.5, amount is 1.5, so times starts at 1 and becomes 2 when the
		// random float is below 0.5.
		if (level.f_46441_.m_188501_() < amount - times)
			times++;

		BlockPos pos = event.getPos();
		boolean grew = false;

		for (int i = 0; i < times; i++) {
			// The state is re-read on each step, since an earlier step may have changed the block.
			BlockState state = level.m_8055_(pos);

			if (!(state.m_60734_() instanceof BonemealableBlock block) || !block.m_7370_(level, pos, state, false))
				break;

			if (block.m_214167_(level, level.f_46441_, pos, state)) {
				block.m_214148_(level, level.f_46441_, pos, state);
				grew = true;
			}
		}

		if (grew)
			StationEffects.sparkleAt(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 0x5CD67A, 6);
	}

	@Override
	public void describe(EffectDescription out) {
		out.line(Params.key("bonemeal_boost", "desc"), out.number(extra * out.power()));
	}
}
