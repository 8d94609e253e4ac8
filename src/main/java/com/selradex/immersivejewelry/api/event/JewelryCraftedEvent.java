/*
 * Carries one jewelry craft to event handlers: the crafting player, the resulting stack, its
 * JewelryData and the bench position. Each value is set once in the constructor and can only be
 * read through getters, so handlers can inspect the craft but not change it.
 */
package com.selradex.immersivejewelry.api.event;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Fired when a piece of jewelry is crafted at a bench.
 */
public class JewelryCraftedEvent extends PlayerEvent {

  private final ItemStack item;
  private final JewelryData data;
  private final BlockPos bench;

  public JewelryCraftedEvent(ServerPlayer player, ItemStack item, JewelryData data, BlockPos bench) {
    super(player);
    this.item = item;
    this.data = data;
    this.bench = bench;
  }

  public ItemStack getItem() {
    return item;
  }

  public JewelryData getData() {
    return data;
  }

  public BlockPos getBench() {
    return bench;
  }
}
