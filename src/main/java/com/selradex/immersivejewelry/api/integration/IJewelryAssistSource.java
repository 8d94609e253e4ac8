package com.selradex.immersivejewelry.api.integration;

import net.minecraft.server.level.ServerPlayer;

/**
 * Scales the difficulty of a jewelry minigame for a player.
 */
@FunctionalInterface
public interface IJewelryAssistSource {

  /**
   * Returns the difficulty multiplier for this player in the given minigame.
   */
  double difficultyMultiplier(ServerPlayer player, Kind kind);

  /** Which of the two minigames is being attempted. */
  enum Kind {
    CUTTING,
    SETTING
  }
}
