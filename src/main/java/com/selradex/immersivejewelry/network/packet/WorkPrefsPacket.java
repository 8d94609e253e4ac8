/*
 * Two preference booleans go from client to server. There handle stores them for the sending
 * player in WorkSessionManager, on the main server thread.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the player's work session preferences from the client config.
 */
public record WorkPrefsPacket(boolean largerTargets, boolean slowerMinigames) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(largerTargets);
        buf.writeBoolean(slowerMinigames);
    }

    public static WorkPrefsPacket decode(FriendlyByteBuf buf) {
        // largerTargets is read first, matching the order encode writes.
        return new WorkPrefsPacket(buf.readBoolean(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // A null sender leaves no player to attach the preferences to, so nothing is stored.
            if (player != null) {
                WorkSessionManager.setPreferences(player,
                        new WorkSessionManager.Preferences(largerTargets, slowerMinigames));
            }
        });
        // Marked handled at once; the preferences only take effect after the queued work runs.
        context.setPacketHandled(true);
    }
}
