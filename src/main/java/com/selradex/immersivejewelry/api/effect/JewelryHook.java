/*
 * Names the runtime events an effect may declare through hooks(), each matching a JewelryEffect
 * handler method that the effect overrides.
 */
package com.selradex.immersivejewelry.api.effect;

/** Which runtime events an effect consumes. */
public enum JewelryHook {
  TICK,
  MELEE_ATTACK,
  OUTGOING_DAMAGE,
  INCOMING_DAMAGE,
  DAMAGE_TAKEN,
  KILL,
  CRITICAL_HIT,
  BREAK_SPEED,
  BLOCK_BREAK,
  XP_PICKUP,
  EXPERIENCE_DROP,
  LOOTING,
  BONEMEAL,
  USE_ITEM_TICK,
  VISIBILITY,
  EFFECT_APPLICABLE,
  FALL,
  TARGETED,
  GAME_EVENT,
  PROJECTILE_FIRED,
  JUMP
}
