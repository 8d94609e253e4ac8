package com.selradex.immersivejewelry.api.effect;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Base class for every jewelry effect. Subclasses override only the hooks they list in
 * {@link #hooks()}; all hooks default to doing nothing.
 */
public abstract class JewelryEffect {
  /** Events this effect consumes. */
  public abstract Set<JewelryHook> hooks();

  /** Ticks between {@link #tick} calls. */
  public int tickInterval() {
    // The default is 20 ticks between calls; a smaller override runs tick more often.
    return 20;
  }

  /** Writes this effect's tooltip lines. */
  public abstract void describe(EffectDescription desc);

  /**
   * JewelryHook has no equip or unequip constant, so these two are never listed in hooks().
   */
  public void onEquip(JewelryContext ctx) {}

  public void onUnequip(JewelryContext ctx) {}

  public void tick(JewelryContext ctx) {}

  /**
   * Each hook from here on has one matching JewelryHook constant; overriding one goes together
   * with listing that constant in hooks().
   */
  public void onMeleeAttack(JewelryContext ctx, AttackEntityEvent event) {}

  /**
   * Outgoing and incoming damage share LivingHurtEvent, so the method, not the event type, tells
   * which side the wearer is on.
   */
  public void onOutgoingDamage(JewelryContext ctx, LivingHurtEvent event) {}

  public void onIncomingDamage(JewelryContext ctx, LivingHurtEvent event) {}

  /**
   * This takes LivingDamageEvent, which differs from the LivingHurtEvent used by the two hooks
   * above.
   */
  public void onDamageTaken(JewelryContext ctx, LivingDamageEvent event) {}

  public void onKill(JewelryContext ctx, LivingDeathEvent event) {}

  public void onCriticalHit(JewelryContext ctx, CriticalHitEvent event) {}

  public void onBreakSpeed(JewelryContext ctx, PlayerEvent.BreakSpeed event) {}

  public void onBlockBreak(JewelryContext ctx, BlockEvent.BreakEvent event) {}

  public void onXpPickup(JewelryContext ctx, PlayerXpEvent.PickupXp event) {}

  public void onExperienceDrop(JewelryContext ctx, LivingExperienceDropEvent event) {}

  public void onLooting(JewelryContext ctx, LootingLevelEvent event) {}

  public void onBonemeal(JewelryContext ctx, BonemealEvent event) {}

  /** Fires each tick while the wearer uses an item. */
  public void onUseItemTick(JewelryContext ctx, LivingEntityUseItemEvent.Tick event) {}

  /** Visibility check for the wearer. */
  public void onVisibility(JewelryContext ctx, LivingEvent.LivingVisibilityEvent event) {}

  /** Potion-applicability check for the wearer. */
  public void onEffectApplicable(JewelryContext ctx, MobEffectEvent.Applicable event) {}

  public void onFall(JewelryContext ctx, LivingFallEvent event) {}

  public void onTargeted(JewelryContext ctx, LivingChangeTargetEvent event) {}

  public void onGameEvent(JewelryContext ctx, VanillaGameEvent event) {}

  /**
   * This receives the projectile itself, not an event, so there is nothing to cancel.
   */
  public void onProjectileFired(JewelryContext ctx, Projectile projectile) {}

  public void onJump(JewelryContext ctx, LivingEvent.LivingJumpEvent event) {}

  /** Pushes this effect's profile values (see {@link JewelryProfile}) into {@code out}. */
  public void contributeProfile(float power, float stability, BiConsumer<String, Float> out) {}

  /** Bonus power this effect grants to other effects worn by the same player. */
  public float amplifyOthers(float ownPower) {
    // With zero by default, an effect adds nothing to others unless it overrides this.
    return 0F;
  }
}
