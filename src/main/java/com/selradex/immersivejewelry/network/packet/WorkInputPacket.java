/*
 * Streams a batch of live input samples from client to server for a station work session. The
 * batch is tagged with position, lease token, work id, a sequence number and a first step index.
 * At most MAX_SAMPLES samples travel in one packet: encode drops the rest and decode rejects a
 * larger count. On the server thread the record is passed to WorkInputService.input.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.workstation.WorkInputService;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: a streamed batch of live input samples (capped per packet). */
public record WorkInputPacket(BlockPos pos, int token, long workId, int seq,
                              int firstStep, List<WorkSample> samples) {
    public static final int MAX_SAMPLES = 10;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(token);
        buf.writeLong(workId);
        buf.m_130130_(seq);
        buf.m_130130_(firstStep);
        // The count goes out as a single byte. Clamping it to MAX_SAMPLES keeps it far inside that
        // range, and the loop writes exactly n samples. For example, 14 samples in the list send
        // only the first 10.
        int n = Math.min(MAX_SAMPLES, samples.size());
        buf.writeByte(n);
        for (int i = 0; i < n; i++) samples.get(i).write(buf);
    }

    public static WorkInputPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int token = buf.readInt();
        long workId = buf.readLong();
        int seq = buf.m_130242_();
        int firstStep = buf.m_130242_();
        // The count is read unsigned, so it is 0 to 255. Anything above 10 throws before the list
        // is built.
        int n = buf.readUnsignedByte();
        if (n > MAX_SAMPLES) {
            throw new IllegalArgumentException("Too many samples: " + n);
        }
        List<WorkSample> samples = new ArrayList<>(n);
        // Each WorkSample.read must consume exactly what WorkSample.write produced, or every later
        // sample and the end of the packet are read out of place.
        for (int i = 0; i < n; i++) samples.add(WorkSample.read(buf));
        return new WorkInputPacket(pos, token, workId, seq, firstStep, samples);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // Runs on the server thread. A null sender means no player, and the samples are
            // ignored.
            if (player != null) WorkInputService.input(player, this);
        });
        context.setPacketHandled(true);
    }
}
