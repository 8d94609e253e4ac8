package com.selradex.immersivejewelry.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Fired after a piece of jewelry has been reworked.
 */
public class JewelryReworkedEvent extends PlayerEvent {

  /**
   * Which kind of rework produced the piece.
   */
  public enum Action {
    STONES_REMOVED,
    REPAIRED,
    REFINISHED,
    RETIGHTENED
  }

  private final Action action;
  /**
   * Exposed through getPiece.
   */
  private final ItemStack result;

  public JewelryReworkedEvent(ServerPlayer player, Action action, ItemStack result) {
    super(player);
    this.action = action;
    this.result = result;
  }

  public Action getAction() {
    return action;
  }

  /** The piece of jewelry as it now stands. */
  public ItemStack getPiece() {
    return result;
  }
}
