/*
 * Sends a chat component and a failure flag to the client, which hands the record to
 * ClientPacketHandler.stationNotice.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a station's message to its user, marked when it reports a failure.
 */
public record StationNoticePacket(Component message, boolean failure) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130083_(message);
        buf.writeBoolean(failure);
    }

    public static StationNoticePacket decode(FriendlyByteBuf buf) {
        // Component first, then the flag, matching encode; the two methods must stay in step.
        return new StationNoticePacket(buf.m_130238_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Only the client dist runs the handler body, so its client class is never loaded on a
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.stationNotice(this));
    }
}
