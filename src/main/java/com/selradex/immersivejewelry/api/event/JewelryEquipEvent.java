/*
 * Reports jewelry entering or leaving a player's slot. The abstract base holds the shared stack,
 * its JewelryData and the slot name, all fixed at construction, and the two subclasses Equipped
 * and Unequipped add nothing beyond their type.
 */
package com.selradex.immersivejewelry.api.event;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Fired when a piece of jewelry enters or leaves one of the player's slots.
 *
 * <p>The event is informational: it cannot be cancelled.</p>
 */
public abstract class JewelryEquipEvent extends PlayerEvent {

  private final ItemStack item;
  private final JewelryData data;
  /**
   * The slot is a plain string, and no set of valid names is checked here.
   */
  private final String slot;

  protected JewelryEquipEvent(Player player, ItemStack item, JewelryData data, String slot) {
    super(player);
    this.item = item;
    this.data = data;
    this.slot = slot;
  }

  public ItemStack getItem() {
    return item;
  }

  public JewelryData getData() {
    return data;
  }

  public String getSlot() {
    return slot;
  }

  /**
   * Handlers tell the two directions apart by which subclass they receive.
   */
  public static class Equipped extends JewelryEquipEvent {
    public Equipped(Player player, ItemStack item, JewelryData data, String slot) {
      super(player, item, data, slot);
    }
  }

  public static class Unequipped extends JewelryEquipEvent {
    public Unequipped(Player player, ItemStack item, JewelryData data, String slot) {
      super(player, item, data, slot);
    }
  }
}
