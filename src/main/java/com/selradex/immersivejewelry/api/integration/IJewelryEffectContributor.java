package com.selradex.immersivejewelry.api.integration;

import com.selradex.immersivejewelry.api.effect.EffectCategory;
import com.selradex.immersivejewelry.api.effect.JewelryEffect;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Adds effects to a piece of jewelry from outside.
 *
 * <p>The contributor returns resolved {@link JewelryEffect} instances rather
 * than registry ids.</p>
 */
@FunctionalInterface
public interface IJewelryEffectContributor {

  /**
   * Called with the stack and its data. Each returned entry carries an effect instance that is
   * already resolved.
   */
  List<ContributedEffect> effects(ItemStack stack, JewelryData data);

  /**
   * One contributed effect: its id, its category, the resolved effect and its power.
   */
  record ContributedEffect(ResourceLocation id, EffectCategory category, JewelryEffect effect, float power) {}
}
