// Stand-in for net.minecraftforge.common.util.FakePlayer (Forge 1.20.1): plain working replacement.
// A server player driven by code (machines, automation) rather than by a connected client.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    /**
     * Still ticks, takes damage and dies, unlike Forge's.
     */
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }
}
