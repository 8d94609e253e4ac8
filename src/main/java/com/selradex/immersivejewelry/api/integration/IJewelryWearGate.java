package com.selradex.immersivejewelry.api.integration;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Tells the mod whether a piece of jewelry may be worn.
 */
@FunctionalInterface
public interface IJewelryWearGate {

  /**
   * Returns true if the player may wear the stack.
   */
  boolean mayWear(Player player, ItemStack stack, JewelryData data);
}
