/*
 * Carries a position, an effect type, a colour and a strength from server to client, where
 * ClientPacketHandler.stationEffect receives the whole record.
 */
package com.selradex.immersivejewelry.network.packet;

import com.selradex.immersivejewelry.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a particle effect of one of the StationEffects types at a station.
 */
public record StationEffectPacket(double x, double y, double z, int type, int color, float strength) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130130_(type);
        buf.writeInt(color);
        buf.writeFloat(strength);
    }

    public static StationEffectPacket decode(FriendlyByteBuf buf) {
        // Reads in exactly the order encode writes: three doubles, then type, colour and strength.
        // Changing one side alone would shift every later field.
        return new StationEffectPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(), buf.readInt(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on the client dist, keeping ClientPacketHandler off a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.stationEffect(this));
    }
}
