package com.selradex.immersivejewelry.effect;

import com.selradex.immersivejewelry.api.effect.JewelryHook;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Per-wearer orchestration: keeps a state per player UUID, ticks it and
 * dispatches hook callbacks to the active pieces.
 */
public final class JewelryWearers {
    /**
     * Entries exist from the first state() call until logout, respawn or server stop.
     */
    private static final Map<UUID, WearerState> STATES = new HashMap<>();

    private JewelryWearers() {
    }

    static WearerState state(ServerPlayer player) {
        // Only state() creates entries. dispatch, hasHook, profile and activePieces only read.
        return STATES.computeIfAbsent(player.m_20148_(), WearerState::new);
    }

    /** Request a rebuild on the next tick. Server-side only. */
    public static void markDirty(Player player) {
        // Client-side players never get a state.
        if (player instanceof ServerPlayer sp && !sp.m_9236_().f_46443_) {
            state(sp).dirty = true;
        }
    }

    /** Marks every known state dirty and due for a full reset. */
    public static void invalidateAll() {
        // Only existing states are flagged; no new entries are created.
        for (WearerState s : STATES.values()) {
            s.dirty = true;
            s.fullReset = true;
        }
    }

    public static void tick(ServerPlayer player) {
        state(player).tick(player);
    }

    /**
     * Run {@code action} against every active piece carrying {@code hook}.
     * Does nothing for players without a state.
     */
    public static void dispatch(ServerPlayer player, JewelryHook hook, Consumer<ActivePiece.Active> action) {
        WearerState s = STATES.get(player.m_20148_());
        if (s != null) {
            s.forEach(hook, action);
        }
    }

    /** Whether any active piece of the player carries {@code hook}. */
    public static boolean hasHook(ServerPlayer player, JewelryHook hook) {
        WearerState s = STATES.get(player.m_20148_());
        return s != null && s.hooks.contains(hook);
    }

    /** Profile value for {@code key}, or 0 when the player has no state. */
    public static float profile(ServerPlayer player, String key) {
        WearerState s = STATES.get(player.m_20148_());
        return s == null ? 0.0F : s.profile(key);
    }

    public static int activePieces(ServerPlayer player) {
        WearerState s = STATES.get(player.m_20148_());
        return s == null ? 0 : s.pieces.size();
    }

    /** Force an immediate refresh of the player's state. Server-side only. */
    public static void refreshNow(ServerPlayer player) {
        state(player).refresh(player);
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    public static void onLogout(ServerPlayer player) {
        // Removed before clear so the map never points at a state being torn down.
        WearerState s = STATES.remove(player.m_20148_());
        if (s != null) {
            s.clear(player, true);
        }
    }

    public static void onClone(ServerPlayer player) {
        WearerState s = STATES.remove(player.m_20148_());
        if (s != null) {
            s.clear(player, false);
        }
        // The fresh state starts dirty so the next tick rebuilds it for the new entity.
        state(player).dirty = true;
    }

    public static void onServerStopping(MinecraftServer server) {
        for (Map.Entry<UUID, WearerState> e : STATES.entrySet()) {
            // The lookup returns null for players not online. The state is still cleared, with the
            // flag false.
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            e.getValue().clear(player, player != null);
        }
        // Cleared after the loop, because removing entries while iterating entrySet would fail.
        STATES.clear();
    }
}
