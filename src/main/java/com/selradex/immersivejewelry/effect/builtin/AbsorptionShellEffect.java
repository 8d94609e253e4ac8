/*
 * Keeps a shell of amount times power on the wearer through the m_7911_ setter, and rebuilds it
 * only after a quiet spell. The incoming-damage hook writes the game time into the per-context
 * State, and tick reads it back, so the two hooks share that one record. On unequip the value is
 * reset to zero only when it is no larger than this shell could have given.
 */
package com.selradex.immersivejewelry.effect.builtin;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.api.effect.EffectDescription;
import com.selradex.immersivejewelry.api.effect.JewelryContext;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.effect.JewelryHook;
import com.selradex.immersivejewelry.data.Json;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Absorption hearts that return after the wearer has not been hurt for a while.
 */
final class AbsorptionShellEffect extends JewelryEffect {

	private static final class State {
		/**
		 * Half of Long.MIN_VALUE keeps gameTime minus lastHurt from overflowing, so the first tick
		 * always sees the recharge as elapsed.
		 */
		long lastHurt = Long.MIN_VALUE / 2; // far past, so a fresh wearer recharges at once
	}

	private final float amount;

	private final int recharge;

	private AbsorptionShellEffect(float amount, int recharge) {
		this.amount = amount;
		this.recharge = recharge;
	}

	static JewelryEffect parse(JsonObject o) {
		return new AbsorptionShellEffect(Json.num(o, "amount", 4.0f, 0.5f, 40.0f), Json.integer(o, "recharge", 200, 20, 12_000));
	}

	@Override
	public Set<JewelryHook> hooks() {
		return Set.of(JewelryHook.TICK, JewelryHook.INCOMING_DAMAGE);
	}

	@Override
	public void onIncomingDamage(JewelryContext ctx, LivingHurtEvent event) {
		ctx.state(State::new).lastHurt = ctx.gameTime();
	}

	@Override
	public void tick(JewelryContext ctx) {
		State s = ctx.state(State::new);

		ServerPlayer player = ctx.player();
		float shell = amount * ctx.power();

		// If the cooldown comes back as 200 and the last hit was at tick 1000, every tick before
		// 1200 returns here.
		if (ctx.gameTime() - s.lastHurt < ctx.cooldown(recharge))
			return;

		if (player.m_6103_() >= shell)
			return;

		boolean empty = player.m_6103_() <= 0.0F;
		player.m_7911_(shell);

		if (empty)
			ctx.announce();
	}

	@Override
	public void onUnequip(JewelryContext ctx) {
		ServerPlayer player = ctx.player();

		// Only clear absorption that this shell could have provided.
		if (player.m_6103_() <= amount * ctx.power() + 0.01F)
			player.m_7911_(0.0F);
	}

	@Override
	public void describe(EffectDescription out) {
		out.line(Params.key("absorption_shell", "desc"), out.hearts(amount * out.power()), out.seconds(out.cooldown(recharge)));
	}
}
