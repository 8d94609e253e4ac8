/*
 * Sends workstation visual effects from the server to clients near a point. Each send builds one
 * StationEffectPacket carrying the coordinates, an int effect code from the constants below, a
 * colour and a strength, and targets every player within 32 blocks in that level's dimension.
 */
package com.selradex.immersivejewelry.util;

import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side sender of workstation effects to nearby clients via
 * {@link StationEffectPacket}.
 */
public final class StationEffects {

    public static final int GRIND = 0;
    public static final int CHIP = 1;
    public static final int FACET = 2;
    public static final int SPARKLE = 3;
    public static final int POLISH = 4;
    public static final int PRONG = 5;
    public static final int FINISHED = 6;

    /**
     * Aims at the top centre of the block. For example, block (10, 64, -3) becomes the point
     * (10.5, 65.0, -2.5).
     */
    public static void send(ServerLevel level, BlockPos pos, int type, int color, float strength) {
        send(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, type, color, strength);
    }

    public static void send(ServerLevel level, double x, double y, double z, int type,
                            int color, float strength) {
        ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        x, y, z, 32.0, level.m_46472_())),
                new StationEffectPacket(x, y, z, type, color, strength));
    }

    /**
     * The sparkle count travels in the packet's float strength field, so the receiving side must
     * read strength as a count for SPARKLE.
     */
    public static void sparkleAt(ServerLevel level, double x, double y, double z, int color, int count) {
        send(level, x, y, z, SPARKLE, color, count);
    }

    private StationEffects() {
    }
}
