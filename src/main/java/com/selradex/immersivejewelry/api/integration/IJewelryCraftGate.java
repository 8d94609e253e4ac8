package com.selradex.immersivejewelry.api.integration;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Vetoes a craft.
 */
@FunctionalInterface
public interface IJewelryCraftGate {

  /**
   * @return a reason this craft may not proceed, or empty to allow it.
   */
  Optional<Component> deny(ServerPlayer player, JewelryDesignRecipe recipe, BlankData blank, List<GemData> stones);
}
