/*
 * Carries one discrete station command from client to server. It includes the station position,
 * lease token, sequence number, work id and an NBT argument tag. Fields are read back in exactly
 * the order they are written. On the server thread the whole decoded record is passed to
 * WorkInputService.command.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.WorkInputService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: a discrete station command. */
public record WorkCommandPacket(BlockPos pos, int token, int seq, long workId,
                                WorkCommand command, CompoundTag args) {
    public static final int MAX_ARGS_BYTES = 1024;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(token);
        buf.m_130130_(seq);
        buf.writeLong(workId);
        buf.m_130068_(command);
        buf.m_130079_(args);
    }

    public static WorkCommandPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int token = buf.readInt();
        int seq = buf.m_130242_();
        long workId = buf.readLong();
        WorkCommand command = buf.m_130066_(WorkCommand.class);
        // The tag is read against a 4096 budget from NbtAccounter, so an oversized tag fails
        // during decoding. A null tag on the wire becomes an empty CompoundTag, so a decoded
        // packet never carries null args.
        CompoundTag args = buf.m_130081_(new NbtAccounter(4096L));
        return new WorkCommandPacket(pos, token, seq, workId,
                command, args == null ? new CompoundTag() : args);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The command runs on the server thread. A null sender means no player, and then nothing
        // is done.
        context.enqueueWork(() -> {
            if (player != null) WorkInputService.command(player, this);
        });
        context.setPacketHandled(true);
    }
}
