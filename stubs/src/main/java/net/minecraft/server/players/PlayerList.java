// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.20.1, with Forge's player events): plain working replacement.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The server's online players: join (placeNewPlayer), leave (remove), respawn, lookups and broadcasts. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer m_7873_() { return server; }
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }

    /** Where new and respawning players are placed. */
    public BlockPos spawnPos() { return spawnPos; }

    /** getPlayerAdvancements: one per player (kept across respawns). */
    public PlayerAdvancements m_11296_(ServerPlayer player) {
        PlayerAdvancements adv = advancements.get(player.m_20148_());
        if (adv == null) {
            adv = new PlayerAdvancements(player);
            advancements.put(player.m_20148_(), adv);
        } else {
            adv.m_135979_(player);
        }
        return adv;
    }

    /** placeNewPlayer: gives the player a connection, puts it in its level and the list, then posts PlayerLoggedInEvent. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        // The game always builds a new packet listener, loads saved data, sends login packets and
        // announces the join; here an existing listener is kept and none of that happens.
        if (player.f_8906_ == null) new ServerGamePacketListenerImpl(server, connection, player);
        player.setDisconnected(false);
        player.m_284548_().m_7967_(player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Joins a player with an in-process connection. */
    public void placeNewPlayer(ServerPlayer player) { m_11261_(new Connection(PacketFlow.SERVERBOUND), player); }

    /** remove: posts PlayerLoggedOutEvent, then the player leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_6915_();
        player.setDisconnected(true);
        player.m_284548_().removeEntity(player);
        players.remove(player);
        if (playersByUUID.get(player.m_20148_()) == player) playersByUUID.remove(player.m_20148_());
    }

    /** respawn: a new player entity under the same profile takes over (restoreFrom posts PlayerEvent.Clone), then PlayerRespawnEvent. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = old.m_284548_();
        players.remove(old);
        level.removeEntity(old);
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_20234_(old.m_19879_());
        fresh.m_36163_(old.m_5737_());
        if (old.f_8906_ != null) {
            fresh.f_8906_ = old.f_8906_;
            fresh.f_8906_.f_9743_ = fresh;
        }
        fresh.m_9015_(old, keepEverything);
        // Keeping the old position, and the fixed spawnPos below, are this stub's own rules; the
        // game uses the bed, anchor or world spawn either way, possibly in another level.
        if (keepEverything) fresh.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        else fresh.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.m_20148_(), fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_240418_(message, overlay);
    }

}
