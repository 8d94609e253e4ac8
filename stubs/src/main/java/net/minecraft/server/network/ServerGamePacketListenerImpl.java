// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft 1.20.1): a server player's connection.
// Packets sent to the client go to a sink the host sets (in-process); nothing else of the protocol is rebuilt.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    /** Where client-bound packets go (set by the host); by default they are dropped. */
    public Consumer<Packet<?>> sink = p -> {};

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }



    public MinecraftServer server() { return server; }
}
