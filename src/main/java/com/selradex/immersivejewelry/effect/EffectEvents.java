/*
 * Routes Forge events for server players into jewelry effect callbacks. Lifecycle handlers create,
 * rebuild or drop the per-player state in JewelryWearers, and every other handler passes the event
 * to JewelryWearers.dispatch under one JewelryHook, which does nothing for a player without a
 * state. A state is created when a player logs in, changes dimension or respawns, each of which
 * marks it dirty for a rebuild on the next tick. Most handlers first narrow the entity to a
 * ServerPlayer, so client-side copies of these events dispatch nothing.
 */
package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.api.effect.JewelryHook;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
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
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event subscriptions that translate world events into effect dispatches
 * through {@link JewelryWearers#dispatch}.
 */
@Mod.EventBusSubscriber(modid = "immersive_jewelry")
public final class EffectEvents {
    /**
     * Holds only static subscribers, so it is never instantiated.
     */
    private EffectEvents() {
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire twice per tick and on both sides; the END phase and the ServerPlayer
        // test make the state tick once per server tick for each server player.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer sp) {
            JewelryWearers.tick(sp);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // markDirty also creates the player's state, which dispatch needs before any hook can run.
        JewelryWearers.markDirty(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Removes the state, so later dispatches for this UUID do nothing until a new state is
            // made.
            JewelryWearers.onLogout(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // onClone drops the old state, clears it without the flag logout passes, then makes a
            // fresh dirty state that is rebuilt on the next tick.
            JewelryWearers.onClone(sp);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension makes the state rebuild on the next tick.
        JewelryWearers.markDirty(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears every stored state, looking each player up on the server and passing whether they
        // were found.
        JewelryWearers.onServerStopping(event.getServer());
    }

    // ------------------------------------------------------------------
    // Combat
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            JewelryWearers.dispatch(sp, JewelryHook.MELEE_ATTACK, a -> a.effect.onMeleeAttack(a, event));
        }
    }

    /**
     * LOW priority runs this after normal-priority handlers, so effects see the damage amount as
     * they left it.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Incoming effects run first, so the attacker's outgoing effects below see any amount
            // the victim's pieces already changed.
            JewelryWearers.dispatch(player, JewelryHook.INCOMING_DAMAGE, a -> a.effect.onIncomingDamage(a, event));
        }
        // The same event can dispatch twice, once to the hurt player and once to the player the
        // damage source names as attacker.
        Entity attacker = event.getSource().m_7639_();
        // Self-inflicted damage is excluded so a player's outgoing effects never fire on their own
        // hits.
        if (attacker instanceof ServerPlayer ap && attacker != event.getEntity()) {
            JewelryWearers.dispatch(ap, JewelryHook.OUTGOING_DAMAGE, a -> a.effect.onOutgoingDamage(a, event));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingDamageEvent event) {
        // Non-player victims and hits of zero or less are ignored, so no effect or wear comes from
        // a blocked hit.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }
        JewelryWearers.dispatch(player, JewelryHook.DAMAGE_TAKEN, a -> a.effect.onDamageTaken(a, event));
        // Reads the amount again after the DAMAGE_TAKEN effects, so wear is based on the amount as
        // those effects left it.
        JewelryWear.onDamage(player, event.getAmount());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Kill hooks fire for the player named by the damage source, but not when that player
        // killed themselves.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer && killer != event.getEntity()) {
            JewelryWearers.dispatch(killer, JewelryHook.KILL, a -> a.effect.onKill(a, event));
        }
    }

    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.CRITICAL_HIT, a -> a.effect.onCriticalHit(a, event));
        }
    }

    @SubscribeEvent
    public static void onLooting(LootingLevelEvent event) {
        // The damage source can be null here, so it is checked before the attacker is taken from
        // it.
        if (event.getDamageSource() != null
                && event.getDamageSource().m_7639_() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.LOOTING, a -> a.effect.onLooting(a, event));
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // The attacking player may be absent; the type test then fails and nothing is dispatched.
        if (event.getAttackingPlayer() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.EXPERIENCE_DROP, a -> a.effect.onExperienceDrop(a, event));
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Only fires when a mob turns toward a server player as its new target.
        if (event.getNewTarget() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.TARGETED, a -> a.effect.onTargeted(a, event));
        }
    }

    @SubscribeEvent
    public static void onProjectile(EntityJoinLevelEvent event) {
        // Entities loaded from disk, levels with the f_46443_ flag set, and non-projectiles are
        // skipped, so only newly added projectiles count as fired.
        if (event.loadedFromDisk() || event.getLevel().f_46443_ || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        // The projectile's owner, from m_19749_(), decides whose pieces react.
        if (projectile.m_19749_() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.PROJECTILE_FIRED, a -> a.effect.onProjectileFired(a, projectile));
        }
    }

    // ------------------------------------------------------------------
    // World interaction
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.BLOCK_BREAK, a -> a.effect.onBlockBreak(a, event));
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Mining speed effects only run for the server player; the client's own break speed is
            // not changed here.
            JewelryWearers.dispatch(player, JewelryHook.BREAK_SPEED, a -> a.effect.onBreakSpeed(a, event));
        }
    }

    @SubscribeEvent
    public static void onXpPickup(PlayerXpEvent.PickupXp event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.XP_PICKUP, a -> a.effect.onXpPickup(a, event));
        }
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.BONEMEAL, a -> a.effect.onBonemeal(a, event));
        }
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Effects may change how visible the player is to other entities.
            JewelryWearers.dispatch(player, JewelryHook.VISIBILITY, a -> a.effect.onVisibility(a, event));
        }
    }

    // ------------------------------------------------------------------
    // Player state
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Effects get to decide on a mob effect before it is applied to the player.
            JewelryWearers.dispatch(player, JewelryHook.EFFECT_APPLICABLE, a -> a.effect.onEffectApplicable(a, event));
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.FALL, a -> a.effect.onFall(a, event));
        }
    }

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        if (event.getCause() instanceof ServerPlayer player) {
            // The cause can be any entity or none, and only a server player dispatches.
            JewelryWearers.dispatch(player, JewelryHook.GAME_EVENT, a -> a.effect.onGameEvent(a, event));
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            JewelryWearers.dispatch(player, JewelryHook.JUMP, a -> a.effect.onJump(a, event));
        }
    }

    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs each tick while the player keeps using an item.
            JewelryWearers.dispatch(player, JewelryHook.USE_ITEM_TICK, a -> a.effect.onUseItemTick(a, event));
        }
    }
}
