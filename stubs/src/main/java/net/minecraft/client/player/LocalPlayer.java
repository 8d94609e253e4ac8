// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.20.1, with Forge's movement input event): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.LocalConnection;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** isLocalPlayer: this is the client's own player. */
    @Override
    public boolean m_7578_() {
        return true;
    }

    /** tick: the movement input step of aiStep (input, then Forge's MovementInputUpdateEvent), then the player tick. */
    @Override
    public void m_8119_() {
        // Never slowed here; vanilla passes whether the player is moving slowly and a sneak
        // slow-down factor.
        f_108618_.m_214106_(false, 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        super.m_8119_();
    }

    /** closeContainer: the server player closes its menu too (as the close packet does), then the client side closes. */
    @Override
    public void m_6915_() {
        ServerPlayer server = LocalConnection.clientServerPlayer();
        if (server != null) LocalConnection.deliver(LogicalSide.SERVER, server::m_9230_);
        m_108763_();
    }

    /** clientSideCloseContainer. */
    public void m_108763_() {
        super.m_6915_();
        Minecraft minecraft = Minecraft.m_91087_();
        // Clears the screen only for the client's own player, where vanilla always does.
        if (minecraft.f_91074_ == this) minecraft.m_91152_(null);
    }
}
