/*
 * Carries the player, through PlayerEvent, and the broken piece to Forge listeners; getPiece
 * returns exactly the stack given to the constructor.
 */
package com.selradex.immersivejewelry.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Fired when a worn piece of jewelry breaks from wear.
 */
public class JewelryBrokenEvent extends PlayerEvent {

  /**
   * A copy of the piece as it was when it broke.
   */
  private final ItemStack piece;

  public JewelryBrokenEvent(ServerPlayer player, ItemStack piece) {
    super(player);
    this.piece = piece;
  }

  public ItemStack getPiece() {
    return piece;
  }
}
