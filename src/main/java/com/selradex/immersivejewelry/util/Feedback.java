package com.selradex.immersivejewelry.util;

import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.StationNoticePacket;
import com.selradex.immersivejewelry.registry.ModSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Player-facing messages backed by {@code message.immersive_jewelry.*} lang keys,
 * plus the registered {@code action_fail} sound for refusals.
 */
public final class Feedback {

    /** Routine progress message, without sound. */
    public static void info(Player player, String key, Object... args) {
        send(player, message(key, args), false);
    }

    /** Something was refused or blocked: message + refusal tone. */
    public static void fail(Player player, String key, Object... args) {
        send(player, message(key, args), true);
        // Both fail overloads play the same tone at volume 0.5 and pitch 1.0; keep them in step.
        player.m_6330_(ModSounds.ACTION_FAIL.get(), SoundSource.BLOCKS, 0.5f, 1.0f);
    }

    /** {@link #fail(Player, String, Object...)} for a pre-built component. */
    public static void fail(Player player, Component message) {
        send(player, message, true);
        player.m_6330_(ModSounds.ACTION_FAIL.get(), SoundSource.BLOCKS, 0.5f, 1.0f);
    }

    public static Component message(String key, Object... args) {
        // Callers pass only the key suffix. For example, "no_gem" resolves to
        // message.immersive_jewelry.no_gem.
        return Component.m_237110_("message.immersive_jewelry." + key, args);
    }

    /** Connected real server players get a station notice packet; everyone
     *  else (fake players, unconnected players) gets the action-bar message. */
    private static void send(Player player, Component message, boolean failure) {
        // FakePlayer is excluded explicitly because it is also a ServerPlayer. The f_8906_ null
        // check keeps packets away from players that cannot receive them.
        if (player instanceof ServerPlayer sp && !(sp instanceof FakePlayer)
                && sp.f_8906_ != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new StationNoticePacket(message, failure));
        } else {
            player.m_5661_(message, true);
        }
    }

    private Feedback() {
    }
}
