/*
 * Carries a station position and lease token to ClientPacketHandler.workLease. BenchTest treats a
 * non-zero WorkstationClient.token as a held lease.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: grants the work session at a station under a lease token; token 0 revokes it.
 */
public record WorkLeasePacket(BlockPos pos, int token) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(token);
    }

    public static WorkLeasePacket decode(FriendlyByteBuf buf) {
        // Position first, then token, the order encode writes them.
        return new WorkLeasePacket(buf.m_130135_(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs only on the client dist, so the client handler class is never loaded on a dedicated
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.workLease(this));
    }
}
