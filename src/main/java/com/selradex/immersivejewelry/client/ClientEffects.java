/*
 * Turns a station effect packet into particles on the client, choosing a pattern from the packet's
 * type code and its position, color and strength. Nothing spawns without a client level or when
 * the configured particle density is zero or below. Otherwise every known type spawns at least one
 * particle, and unknown type codes spawn nothing. Dust drifts with a random velocity, while
 * sparkles all get the same small upward drift and differ only in color and scale.
 */
package com.selradex.immersivejewelry.client;

import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.network.packet.StationEffectPacket;
import com.selradex.immersivejewelry.particle.GemParticleOptions;
import com.selradex.immersivejewelry.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * Translates {@link StationEffectPacket}s into particles near each station, scaled by
 * {@link ClientConfig#PARTICLE_DENSITY} (zero disables them).
 */
public final class ClientEffects {

    public static void spawn(StationEffectPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        // The density multiplies every particle count through count, so 0.5 halves the counts and
        // 2.0 doubles them before rounding.
        float density = (float) ClientConfig.get(ClientConfig.PARTICLE_DENSITY);
        if (density <= 0.0f) {
            return;
        }
        RandomSource random = level.f_46441_;
        int color = packet.color();
        switch (packet.type()) {
            case 0 -> {
                // Dust count grows with strength: with strength 0.5 the base is 2.5, so density
                // 1.0 gives round(2.5) = 3 particles and density 0.2 gives round(0.5) = 1.
                for (int i = 0; i < count(1.0f + 3.0f * packet.strength(), density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.3;
                    double dz = (random.m_188501_() - 0.5) * 0.3;
                    // Dust starts slightly below the packet height and is given an upward velocity
                    // of at least 0.05 on top of a random part.
                    double y = packet.y() - 0.05;
                    dust(level, packet.x() + dx, y, packet.z() + dz,
                            (random.m_188501_() - 0.5) * 0.12,
                            0.05 + random.m_188501_() * 0.06, (random.m_188501_() - 0.5) * 0.12, color);
                }
            }
            case 1 -> {
                // Dust and white sparkles are both spawned at the exact packet position; only the
                // dust gets a random velocity, so the sparkles stay clustered at the centre.
                for (int i = 0; i < count(10.0f, density); i++) {
                    dust(level,
                            packet.x(), packet.y(), packet.z(),
                            (random.m_188501_() - 0.5) * 0.3,
                            0.10 + random.m_188501_() * 0.15,
                            (random.m_188501_() - 0.5) * 0.3, color);
                }
                for (int i = 0; i < count(3.0f, density); i++) {
                    sparkle(level, packet.x(), packet.y(), packet.z(), 0xFFFFFF, 0.7f);
                }
            }
            case 2 -> {
                for (int i = 0; i < count(2.0f, density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.3;
                    double dz = (random.m_188501_() - 0.5) * 0.3;
                    sparkle(level, packet.x() + dx, packet.y(), packet.z() + dz, color, 0.8f);
                }
            }
            case 3 -> {
                // The count depends only on strength, so strength 0 or below still yields the
                // single particle guaranteed by count.
                for (int i = 0; i < count(packet.strength(), density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.6;
                    double dy = (random.m_188501_() - 0.5) * 0.5;
                    double dz = (random.m_188501_() - 0.5) * 0.6;
                    sparkle(level, packet.x() + dx, packet.y() + dy, packet.z() + dz, color, 1.0f);
                }
            }
            case 4 -> {
                for (int i = 0; i < count(5.0f, density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.5;
                    double dz = (random.m_188501_() - 0.5) * 0.5;
                    sparkle(level, packet.x() + dx, packet.y() - 0.1, packet.z() + dz, color, 0.7f);
                }
            }
            case 5 -> {
                for (int i = 0; i < count(2.0f, density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.2;
                    double dz = (random.m_188501_() - 0.5) * 0.2;
                    // Metal sparks use the plain registered particle with a fixed upward speed of
                    // 0.08 and no packet color.
                    level.m_7106_(ModParticles.METAL_SPARK.get(),
                            packet.x() + dx, packet.y() - 0.1, packet.z() + dz,
                            (random.m_188501_() - 0.5) * 0.08, 0.08, (random.m_188501_() - 0.5) * 0.08);
                }
            }
            case 6 -> {
                // With strength 1.0 the base is 12, so density 0.5 gives 6 sparkles; they are
                // scattered only upward from the packet height.
                for (int i = 0; i < count(4.0f + 8.0f * packet.strength(), density); i++) {
                    double dx = (random.m_188501_() - 0.5) * 0.7;
                    double dy = random.m_188501_() * 0.4;
                    double dz = (random.m_188501_() - 0.5) * 0.7;
                    sparkle(level, packet.x() + dx, packet.y() + dy, packet.z() + dz, color, 1.1f);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Rounds base times density and clamps to at least 1, so any positive density shows something,
     * and a negative base, from a negative strength, also gives 1.
     */
    private static int count(float base, float density) {
        return Math.max(1, Math.round(base * density));
    }

    private static void dust(ClientLevel level, double x, double y, double z,
            double vx, double vy, double vz, int color) {
        level.m_7106_(new GemParticleOptions(ModParticles.GEM_DUST.get(), color, 1.0f),
                x, y, z, vx, vy, vz);
    }

    private static void sparkle(ClientLevel level, double x, double y, double z, int color, float scale) {
        level.m_7106_(new GemParticleOptions(ModParticles.GEM_SPARKLE.get(), color, scale),
                x, y, z, 0.0, 0.01, 0.0);
    }

    private ClientEffects() {
    }
}
