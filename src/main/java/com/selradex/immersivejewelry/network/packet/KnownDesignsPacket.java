/*
 * Sends the client the ids of the designs a player has learned, together with a flag, and passes
 * the decoded record to the client-side handler. Both sides bound the list at MAX entries:
 * encoding truncates a longer list, and decoding rejects any larger count.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record KnownDesignsPacket(List<ResourceLocation> learned,
                                 boolean requireSketches) {
    public static final int MAX = 512;

    public void encode(FriendlyByteBuf buf) {
        // The count is clamped to MAX, and the loop below stops at the same bound, so the count
        // always matches the entries written. For example, 600 learned ids send only the first
        // 512.
        buf.m_130130_(Math.min(MAX, learned.size()));
        for (int i = 0; i < learned.size() && i < MAX; i++) {
            buf.m_130085_(learned.get(i));
        }
        buf.writeBoolean(requireSketches);
    }

    public static KnownDesignsPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // A negative or oversized count from the wire throws before the list is allocated, so a
        // bad count cannot reserve a huge array.
        if (count < 0 || count > MAX) {
            throw new IllegalArgumentException("Too many designs: " + count);
        }
        List<ResourceLocation> learned = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            learned.add(buf.m_130281_());
        }
        return new KnownDesignsPacket(learned, buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps the client-only handler class from loading on a dedicated
        // server, where this call does nothing.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.knownDesigns(this));
    }
}
