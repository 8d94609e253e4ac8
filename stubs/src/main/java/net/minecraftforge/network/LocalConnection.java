// Part of the network stand-in (not a Forge class): the single in-JVM connection between the
// integrated server and the one client.
// - The client counts as connected while Minecraft.getInstance() has a connection (m_91403_).
// - A ServerPlayer is the client's player when its UUID is the client LocalPlayer's; before the
//   client has a LocalPlayer, any ServerPlayer with a connection (f_8906_) counts.
// - Deliveries run synchronously on the calling thread, with EffectiveSide set to the receiving
//   side. A delivery started while another one runs (e.g. a client handler answering the server)
//   is queued and runs right after the current one finishes, so handlers never nest.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.util.thread.EffectiveSide;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public final class LocalConnection {
    private static final Deque<Runnable> PENDING = new ArrayDeque<>();
    private static boolean delivering;

    private LocalConnection() {
    }

    public static boolean clientConnected() {
        return Minecraft.m_91087_().m_91403_() != null;
    }

    /** Whether {@code player} is the player the local client plays as. */
    public static boolean isClientPlayer(ServerPlayer player) {
        if (!clientConnected()) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) return mc.f_91074_.m_20148_().equals(player.m_20148_());
        return player.f_8906_ != null;
    }

    /** The server-side player of the local client, or null when there is none. */
    @Nullable
    public static ServerPlayer clientServerPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !clientConnected()) return null;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (isClientPlayer(p)) return p;
        }
        return null;
    }

    /** Runs a delivery on {@code side} (queued behind a delivery already in progress). */
    public static synchronized void deliver(LogicalSide side, Runnable work) {
        PENDING.add(() -> EffectiveSide.runOn(side, work));
        if (delivering) return;
        delivering = true;
        try {
            Runnable next;
            while ((next = PENDING.poll()) != null) next.run();
        } finally {
            delivering = false;
        }
    }
}
