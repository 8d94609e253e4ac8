package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.registry.ModTags;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Profile-driven bonuses: mining speed, jump height and quickdraw are applied
 * by adjusting the vanilla events they modify.
 */
@Mod.EventBusSubscriber(modid = "immersive_jewelry")
public final class ProfileEvents {
    private ProfileEvents() {
    }

    /** Server wearer profile, or the client mirror for the local player. */
    static float profile(Player player, String key) {
        if (player instanceof ServerPlayer sp) {
            return JewelryWearers.profile(sp, key);
        }
        // Other players on a client, and non-server players outside client levels, get 0.
        return player.m_9236_().f_46443_ && player.m_7578_() ? ClientProfile.get(key) : 0.0F;
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        float bonus = profile(player, "mining_speed");
        if (player.m_21205_().m_41735_(event.getState())) {
            bonus += profile(player, "mining_speed_correct_tool");
        }
        // Bonus is capped at 3, so at most 4× speed. A bonus of 0.5 gives 1.5×.
        float speed = event.getNewSpeed() * (1.0F + Math.min(bonus, 3.0F));

        // Capped at 1, so underwater mining adds at most 5×.
        float underwater = Math.min(1.0F, profile(player, "underwater_mining"));
        if (underwater > 0.0F && player.m_204029_(FluidTags.f_13131_) && !EnchantmentHelper.m_44934_(player)) {
            speed *= 1.0F + 4.0F * underwater;
        }
        // The event is written only when the speed changed.
        if (speed != event.getNewSpeed()) {
            event.setNewSpeed(speed);
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Capped at 0.3 per jump, and skipped while m_6144_() is true.
        float boost = Math.min(0.3F, profile(player, "jump_boost"));
        if (boost <= 0.0F || player.m_6144_()) {
            return;
        }
        // Added on top of the vanilla jump velocity.
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, motion.f_82480_ + boost, motion.f_82481_);
    }

    /** Shortens the use of quickdraw items by one tick every few ticks. */
    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player) || !event.getItem().m_204117_(ModTags.QUICKDRAW)) {
            return;
        }
        // Values of 0.02 or less are ignored, which keeps k at 50 or below.
        float quickdraw = Math.min(0.5F, profile(player, "quickdraw"));
        if (quickdraw <= 0.02F) {
            return;
        }
        // Example: quickdraw 0.25 gives k = 4, and the 0.5 cap gives k = 2.
        int k = Math.max(2, Math.round(1.0F / quickdraw));
        int used = event.getItem().m_41779_() - event.getDuration();
        // Ticks already cut are counted in used; take them back out to get the real ticks drawn.
        int drawn = used - used / (k + 1);
        // Subtract one remaining use tick every k-th tick, never taking the duration below 1.
        if (drawn > 0 && drawn % k == 0 && event.getDuration() > 1) {
            event.setDuration(event.getDuration() - 1);
        }
    }
}
