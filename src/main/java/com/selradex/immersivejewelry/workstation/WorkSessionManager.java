package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.order.BenchWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the server-resident work leases, one per player and one per station.
 * Leases are released on logout, death, station removal or unload, and reload.
 */
public final class WorkSessionManager {
    /**
     * Per-player preferences held in memory only: released on logout, and
     * defaulting to "no preferences".
     */
    public record Preferences(boolean widerWindows, boolean gentlerRate) {
        public static final Preferences NONE = new Preferences(false, false);
    }

    /**
     * Admission state for one player at one station. The token sent to the client is never 0, and
     * all budgets and counters here start fresh with each lease.
     */
    public static final class Lease {
        public final UUID player;
        public final GlobalPos station;
        public final int token;
        private int nextStep;
        private int lastSeq = -1;
        private long lastInputMs;
        private double tokens;
        private long refillMs;
        private boolean active;
        private int lastCommand;
        private double commandTokens = COMMAND_BURST;
        private long commandRefillMs;

        Lease(final UUID player, final GlobalPos station, final int token, final long now) {
            this.player = player;
            this.station = station;
            this.token = token;
            this.lastInputMs = now;
            this.refillMs = now;
            this.commandRefillMs = now;
        }

        /** Admission for one shaping command: a replay or a flood is refused. All state lives in the lease, so a lease release wipes it. */
        public boolean admitCommand(final int seq, final long now) {
            // lastCommand starts at 0, so the first accepted seq is 1. The seq is recorded even
            // when the budget check below refuses the command, so that seq can never be retried.
            if (seq <= lastCommand) return false;
            lastCommand = seq;
            // The bucket refills 20 tokens per second, capped at 20. For example, 10 tokens plus
            // 250 ms idle gives 10 + 250 * 20 / 1000 = 15. Clamping the elapsed time at 0 keeps a
            // backwards clock from draining the bucket.
            commandTokens = Math.min(COMMAND_BURST,
                    commandTokens + Math.max(0, now - commandRefillMs) * COMMAND_RATE / 1000.0);
            commandRefillMs = now;
            if (commandTokens < 1) return false;
            commandTokens -= 1;
            return true;
        }

        public int lastCommand() { return lastCommand; }

        public int nextStep() { return nextStep; }

        public int lastSeq() { return lastSeq; }

        /** Grants the sub-steps of a batch that move the loop forward; replays and stale packets grant none. */
        public int admit(final int seq, final int firstStep, final int count, final long now, final int latencyMs,
                         final int[] skip) {
            skip[0] = 0;
            // lastSeq starts at -1, so seq 0 is accepted once. An empty batch leaves lastSeq
            // untouched.
            if (seq <= lastSeq || count <= 0) return 0;
            lastSeq = seq;
            // Sub-steps already admitted are skipped and cost nothing.
            final int offset = nextStep - firstStep;
            // For example, nextStep 10 and a batch starting at 8 with count 5 give offset 2: steps
            // 8 and 9 are skipped and 3 are wanted. A batch that lies wholly behind nextStep still
            // consumes its seq but grants nothing and does not count as input.
            if (offset >= count) return 0;
            if (offset > 0) skip[0] = offset;
            else if (offset < 0) nextStep = firstStep; // jump forward to the batch's first step
            final int want = count - skip[0];
            refill(now, latencyMs);
            // Only whole tokens are granted. A new lease starts with an empty budget that fills
            // from the moment it was acquired.
            final int granted = (int) Math.min(want, Math.floor(tokens));
            tokens -= granted;
            nextStep += want; // the simulation steps forward even when the budget is spent
            lastInputMs = now;
            active = true;
            return granted;
        }

        /**
         * One token pays for 20 ms of simulation. Refill runs 5% faster than real time so small
         * timing jitter does not starve the player.
         */
        private void refill(final long now, final int latencyMs) {
            // Capacity is one second of budget, widened by the player's latency
            // (up to the configured cap) and by the timing tolerance.
            final int compensation = Math.min(Math.max(latencyMs, 0), ServerConfig.get(ServerConfig.MAX_LATENCY_COMPENSATION_MS));
            // For example, 150 ms latency under a 200 ms cap with 100 ms tolerance gives (1000 +
            // 150 + 100) / 20 = 62.5 tokens. 100 ms idle then refills 100 / 20 * 1.05 = 5.25
            // tokens.
            final double capacity = (1000.0 + compensation + ServerConfig.get(ServerConfig.TIMING_TOLERANCE_MS))
                    / 20.0;
            tokens = Math.min(capacity, tokens + (now - refillMs) / 20.0 * 1.05);
            refillMs = now;
        }
    }

    /**
     * Both maps hold the same Lease objects. Every insert or removal in one must be mirrored in
     * the other, so a station never points at a released lease.
     */
    private static final Map<UUID, Lease> BY_PLAYER = new HashMap<>();
    private static final Map<GlobalPos, Lease> BY_STATION = new HashMap<>();
    private static final Map<UUID, Preferences> PREFERENCES = new HashMap<>();
    private static final Random RANDOM = new Random();
    public static final int COMMAND_RATE = 20;
    public static final int COMMAND_BURST = 20;
    /**
     * The idle window before a station goes neutral. The player's latency, capped as in refill, is
     * added on top.
     */
    private static final long HEARTBEAT_MS = 400;

    public static Optional<Lease> lease(final ServerPlayer player) {
        return Optional.ofNullable(BY_PLAYER.get(player.m_20148_()));
    }

    @Nullable
    public static Lease leaseAt(final Level level, final BlockPos pos) {
        return BY_STATION.get(GlobalPos.m_122643_(level.m_46472_(), pos));
    }

    @Nullable
    public static Lease leaseFor(final ServerPlayer player, final BlockPos pos) {
        final Lease lease = BY_PLAYER.get(player.m_20148_());
        return lease != null && lease.station.equals(GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos))
                ? lease : null;
    }

    /** True when another player currently works at {@code pos}. */
    public static boolean heldByOther(final ServerPlayer player, final BlockPos pos) {
        final Lease lease = leaseAt(player.m_9236_(), pos);
        return lease != null && !lease.player.equals(player.m_20148_());
    }

    public static List<Lease> all() {
        return List.copyOf(BY_PLAYER.values());
    }

    public static Preferences preferences(final UUID player) {
        return PREFERENCES.getOrDefault(player, Preferences.NONE);
    }

    public static void setPreferences(final ServerPlayer player, final Preferences prefs) {
        PREFERENCES.put(player.m_20148_(), prefs);
    }

    /** Takes the lease for one player at one station, replacing any previous lease. */
    @Nullable
    public static Lease acquire(final ServerPlayer player, final StationBlockEntity station) {
        final GlobalPos key = GlobalPos.m_122643_(player.m_9236_().m_46472_(), station.m_58899_());
        final Lease occupied = BY_STATION.get(key);
        // A station held by someone else refuses the request. The same player re-acquiring their
        // own station gets a fresh lease and token.
        if (occupied != null && !occupied.player.equals(player.m_20148_())) return null;

        // The previous lease is released first. This returns the cursor stack and sends token 0
        // for the old station before the new token is sent.
        release(player.m_20148_(), player.f_8924_, null);

        final long now = Util.m_137550_();
        int token;
        // 0 is reserved to tell the client a lease has ended, so it is redrawn.
        do {
            token = RANDOM.nextInt();
        } while (token == 0);

        final Lease lease = new Lease(player.m_20148_(), key, token, now);
        DesignKnowledge.sync(player); // sync known designs before work starts
        // The maps are filled before the operator is set and the packet is sent, so lookups made
        // from those calls already see the lease.
        BY_PLAYER.put(player.m_20148_(), lease);
        BY_STATION.put(key, lease);
        station.setOperator(player.m_20148_(), player.m_36316_().getName());
        station.setAckStep(0);
        send(player, new WorkLeasePacket(station.m_58899_(), token));
        return lease;
    }

    public static void release(final UUID player, @Nullable final MinecraftServer server, @Nullable final Component reason) {
        final Lease lease = BY_PLAYER.remove(player);
        if (lease == null) return;
        // The two-argument remove only drops the entry if it still maps to this lease.
        BY_STATION.remove(lease.station, lease);

        // The maps are already cleared at this point. If the level or block entity is absent, the
        // station is simply left as it is.
        final ServerLevel level = server == null ? null : server.m_129880_(lease.station.m_122640_());
        if (level != null && level.m_46749_(lease.station.m_122646_())
                && level.m_7702_(lease.station.m_122646_()) instanceof StationBlockEntity station) {
            neutral(station);
            station.setOperator(null, null);
        }
        // Cursor return and the end packet apply only to a player who is still online. Without a
        // server, this method only edits the maps.
        final ServerPlayer online = server == null ? null : server.m_6846_().m_11259_(player);
        if (online != null) {
            // An item on the cursor is restored to the player's storage before the
            // session ends: releasing one must never delete a stack.
            putAway(online);
            // Token 0 tells the client that the lease has ended.
            send(online, new WorkLeasePacket(lease.station.m_122646_(), 0));
            if (reason != null) Feedback.fail(online, reason);
        }
    }

    /**
     * Returns a carried stack to the player's storage, or drops it beside them,
     * and syncs the cleared slot. Nothing is deleted.
     */
    public static void putAway(final ServerPlayer player) {
        final ItemStack stack = player.f_36095_.m_142621_();
        // Only acts when the open menu is the same object as f_36095_. A carried stack in any
        // other menu is left alone.
        if (stack.m_41619_() || player.f_36096_ != player.f_36095_) return;
        // The cursor is emptied before the stack is handed on, so the stack is never held in two
        // places.
        player.f_36095_.m_142503_(ItemStack.f_41583_);
        if (player.m_6084_() && !player.m_9232_()) player.m_150109_().m_150079_(stack);
        else player.m_36176_(stack, false);
        player.f_36095_.m_38946_();
    }

    /** Puts the station's running simulation into a neutral state. */
    static void neutral(final StationBlockEntity station) {
        if (station instanceof LapidaryWheelBlockEntity wheel) {
            wheel.work().ifPresent(work -> {
                // Only a stone in contact with or lowered onto the wheel needs lifting.
                if (work.sim().contact() || work.sim().height() < 1) {
                    work.sim().neutral();
                    wheel.workChanged();
                }
            });
        } else if (station instanceof JewelersBenchBlockEntity bench && bench.work() != null) {
            final BenchWork work = bench.work();
            // Either simulation may be absent depending on the stage, so each is checked
            // separately.
            if (work.setting() != null) work.setting().neutral();
            if (work.surface() != null) work.surface().neutral();
            bench.workChanged();
        }
    }

    public static void onLogout(final ServerPlayer player) {
        release(player.m_20148_(), player.f_8924_, null);
        // Preferences are dropped only on logout. Death and interruptions keep them.
        PREFERENCES.remove(player.m_20148_());
    }

    public static void onDeath(final ServerPlayer player) {
        release(player.m_20148_(), player.f_8924_, Feedback.message("session_interrupted"));
    }

    public static void onInterrupted(final ServerPlayer player) {
        if (BY_PLAYER.containsKey(player.m_20148_())) {
            release(player.m_20148_(), player.f_8924_, Feedback.message("work_interrupted"));
        }
    }

    /** A removed station block ends its session with an explicit reason. */
    public static void onStationRemoved(final Level level, final BlockPos pos) {
        final Lease lease = leaseAt(level, pos);
        if (lease != null && level.m_7654_() != null) {
            release(lease.player, level.m_7654_(), Feedback.message("station_missing"));
        }
    }

    /** Unloading the station's chunk ends its session. */
    public static void onStationUnloaded(final Level level, final BlockPos pos) {
        final Lease lease = leaseAt(level, pos);
        if (lease != null && level.m_7654_() != null) {
            release(lease.player, level.m_7654_(), Feedback.message("session_interrupted"));
        }
    }

    /** A reload releases every lease. */
    public static void onReload(final MinecraftServer server) {
        // all() returns a copy, which lets release remove entries while this loop runs.
        for (final Lease lease : all()) {
            release(lease.player, server, Feedback.message("work_reloaded"));
        }
    }

    /** A stopping server ends every work session. State lives only in memory. */
    public static void onServerStopping(final MinecraftServer server) {
        for (final Lease lease : all()) {
            release(lease.player, server, null);
        }
        // release has already emptied both maps. Clearing them again, along with preferences,
        // leaves nothing behind for the next server start.
        BY_PLAYER.clear();
        BY_STATION.clear();
        PREFERENCES.clear();
    }

    /** Re-validates every lease about twice a second and retires dead ones. */
    public static void tick(final MinecraftServer server) {
        if (BY_PLAYER.isEmpty()) return;
        final long now = Util.m_137550_();
        // Every 10th server tick, which at 20 ticks per second is about twice a second.
        final boolean checkAccess = server.m_129921_() % 10 == 0;

        for (final Lease lease : all()) {
            final ServerPlayer player = server.m_6846_().m_11259_(lease.player);
            // An offline player's lease is dropped without a message.
            if (player == null) {
                release(lease.player, server, null);
                continue;
            }
            // A player in another dimension, or one who fails the access check, loses the lease.
            if (checkAccess && (!player.m_9236_().m_46472_().equals(lease.station.m_122640_())
                    || !StationAccess.mayWork(player, lease.station.m_122646_()))) {
                release(lease.player, server, Feedback.message("work_interrupted"));
                continue;
            }
            final int allowance = Math.min(Math.max(player.f_8943_, 0),
                    ServerConfig.get(ServerConfig.MAX_LATENCY_COMPENSATION_MS));
            // For example, 120 ms latency allows 400 + 120 = 520 ms without input. Clearing active
            // means neutral runs once per idle spell, until the next admitted batch sets active
            // again.
            if (lease.active && now - lease.lastInputMs > HEARTBEAT_MS + allowance) {
                // No input within the heartbeat window: the station goes neutral.
                lease.active = false;
                final ServerLevel level = server.m_129880_(lease.station.m_122640_());
                if (level != null && level.m_46749_(lease.station.m_122646_())
                        && level.m_7702_(lease.station.m_122646_()) instanceof StationBlockEntity station) {
                    neutral(station);
                }
            }
        }
    }

    private static void send(final ServerPlayer player, final Object packet) {
        // Players without a connection and fake players get no packets.
        if (player.f_8906_ != null && !(player instanceof FakePlayer)) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    private WorkSessionManager() {}
}
