package com.selradex.immersivejewelry.api.integration;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Lets jewelry held by another mod take part in the effect scan.
 */
@FunctionalInterface
public interface IJewelryEquipmentProvider {

  /**
   * Offers up whatever this source is holding, as slot name and stack.
   */
  void collect(Player player, BiConsumer<String, ItemStack> sink);
}
