package com.selradex.immersivejewelry.api.effect;

import net.minecraft.network.chat.Component;

/**
 * Write-side of {@link JewelryEffect#describe}: the tooltip lines plus the numbers and formatting
 * helpers used to build them.
 */
public interface EffectDescription {
  /** Effective power of the piece. */
  float power();

  /** Stability multiplier (duration scaling). */
  float stability();

  /** Responsiveness multiplier (cooldown scaling). */
  float responsiveness();

  /** Add a translated lang line with arguments. */
  void line(String langKey, Object... args);

  /** Add pre-built text. */
  void line(Component text);

  /** Format a multiplier as a percentage, without adding a line. */
  Component percent(float multiplier);

  /** Format a tick count as seconds. */
  Component seconds(float baseTicks);

  /** Format a raw number. */
  Component number(float value);

  /** Format a health value as hearts. */
  Component hearts(float healthPoints);

  /** Duration (ticks) with the stability bonus applied. */
  default int duration(int baseTicks) {
    // The result is rounded and at least 1 tick. Base 100 at stability 1.25 gives 125, and base 0
    // still gives 1.
    return Math.max(1, Math.round(baseTicks * stability()));
  }

  /** Cooldown (ticks) with the responsiveness bonus applied. */
  default int cooldown(int baseTicks) {
    // Responsiveness below 0.1 is treated as 0.1, so zero or a negative can't divide by zero or
    // flip the sign. Base 100 at 2.0 gives 50, and at 0 gives 1000.
    return Math.max(1, Math.round(baseTicks / Math.max(0.1F, responsiveness())));
  }
}
