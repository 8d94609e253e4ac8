package com.selradex.immersivejewelry.api.effect;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everything an effect needs to evaluate itself: who wears it, in which form/slot, the effective
 * power, the cooldown helpers, and a state store for effects that need to remember something
 * between hook calls.
 */
public interface JewelryContext {
  ServerPlayer player();

  JewelryData data();

  ResourceLocation form();

  String slot();

  /** Effective power of the piece. */
  float power();

  /** Stability multiplier; durations should multiply by it. */
  float stability();

  /** Responsiveness multiplier; cooldowns should divide by it. */
  float responsiveness();

  /** Server game time. */
  long gameTime();

  /** State kept for this effect, created with {@code defaults} when absent. */
  <T> T state(Supplier<T> defaults);

  /** {@code baseTicks} with stability applied, for convenience. */
  default int duration(int baseTicks) {
    // This uses the same formula as EffectDescription.duration, so tooltips show the ticks the
    // effect uses; keep the two in step.
    return Math.max(1, Math.round(baseTicks * stability()));
  }

  /** {@code baseTicks} with responsiveness applied, for convenience. */
  default int cooldown(int baseTicks) {
    // This matches EffectDescription.cooldown: responsiveness is floored at 0.1 and the result at
    // 1 tick. Base 100 at responsiveness 0.05 gives 1000.
    return Math.max(1, Math.round(baseTicks / Math.max(0.1F, responsiveness())));
  }

  /** True when no cooldown started under {@code key} is still running. */
  boolean ready(String key);

  /** Start a cooldown of {@code cooldownTicks} under {@code key}. */
  void startCooldown(String key, int cooldownTicks);

  /** Announce activation to the client. */
  void announce();
}
