/*
 * Sends a map of named float values to the client, where ClientProfile.set stores it. Keys are
 * limited to 64 characters on both ends. The map is read back into a fresh HashMap, so the
 * sender's key order is not kept.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.effect.ClientProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SyncProfilePacket(Map<String, Float> values) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_236831_(values, (b, k) -> b.m_130072_(k, 64), (b, v) -> b.writeFloat(v));
    }

    public static SyncProfilePacket decode(FriendlyByteBuf buf) {
        Map<String, Float> map = buf.m_236841_(HashMap::new, b -> b.m_130136_(64), FriendlyByteBuf::readFloat);
        return new SyncProfilePacket(map);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // This runs on the client game thread because the channel registers the message with a
        // main-thread consumer. The decoded map is passed straight to ClientProfile.
        ClientProfile.set(values);
    }
}
