/*
 * Lets a client tell the server it is finished with the work station at a position. The handler
 * captures the sender on the network thread and then, on the server thread, calls close. close
 * releases the player's lease only when the token sent matches the token of the lease
 * WorkSessionManager holds for that player and position.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record WorkClosePacket(BlockPos pos, int token) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(token);
    }

    public static WorkClosePacket decode(FriendlyByteBuf buf) {
        return new WorkClosePacket(buf.m_130135_(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is read before the work is queued. It is null for a packet that did not come
        // from a player, and in that case the queued task does nothing.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player != null) close(player, this.pos, this.token);
        });
        // Marking the packet handled right away tells Forge it was consumed, even though the
        // queued work runs later.
        context.setPacketHandled(true);
    }

    /**
     * The explicit close. Releases the player's lease at {@code pos} when the
     * token matches that lease.
     */
    public static void close(ServerPlayer player, BlockPos pos, int token) {
        WorkSessionManager.Lease lease = WorkSessionManager.leaseFor(player, pos);
        // A stale token, or no lease at this position, leaves the current lease untouched. For
        // example, a lease holding token 7 ignores a close that carries 6.
        if (lease != null && lease.token == token) {
            WorkSessionManager.release(player.m_20148_(), player.f_8924_, null);
        }
    }
}
