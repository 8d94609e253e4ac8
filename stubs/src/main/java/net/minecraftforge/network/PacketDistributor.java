// Stand-in for net.minecraftforge.network.PacketDistributor (Forge 1.20.1): plain working replacement.
// Each distributor turns its argument into the server players a client-bound message is for;
// SERVER marks a server-bound message.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public class PacketDistributor<T> {
    /** The one player given. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, s) -> List.of(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    /** Every player in the given dimension. */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((d, s) -> {
        ResourceKey<Level> dim = s.get();
        return players(p -> p.m_9236_().m_46472_().equals(dim));
    }, NetworkDirection.PLAY_TO_CLIENT);
    /** Players that see the entity (here: every other player in its level). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, s) -> tracking(s.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    /** Players that see the entity, and the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((d, s) -> tracking(s.get(), true), NetworkDirection.PLAY_TO_CLIENT);
    /** Everyone on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, s) -> players(p -> true), NetworkDirection.PLAY_TO_CLIENT);
    /** The server (for client-side sends). */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>((d, s) -> List.of(), NetworkDirection.PLAY_TO_SERVER);
    /** Players within the point's radius, in its dimension, except the excluded one. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((d, s) -> {
        TargetPoint tp = s.get();
        return players(p -> p != tp.excluded && p.m_9236_().m_46472_().equals(tp.dim)
                && sq(tp.x - p.m_20185_()) + sq(tp.y - p.m_20186_()) + sq(tp.z - p.m_20189_()) < tp.r2 * tp.r2);
    }, NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> targets;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> targets, NetworkDirection direction) {
        this.targets = targets;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(this, input), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(this, () -> null), direction);
    }

    private static double sq(double v) {
        return v * v;
    }

    private static List<ServerPlayer> players(java.util.function.Predicate<ServerPlayer> filter) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) return out;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (filter.test(p)) out.add(p);
        }
        return out;
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        // Every other player in the same level counts, at any distance, while Forge sends only to
        // players the entity's tracker follows, within its tracking range.
        List<ServerPlayer> out = players(p -> p != entity && p.m_9236_() == entity.m_9236_());
        if (self && entity instanceof ServerPlayer sp) out.add(0, sp);
        return out;
    }

    public static class TargetPoint {
        @Nullable
        private final ServerPlayer excluded;
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(@Nullable ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r2, dim);
            return () -> tp;
        }
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        /** The server players this target names (empty for SERVER). */
        public List<ServerPlayer> players() {
            return players.get();
        }

        public NetworkDirection getDirection() {
            return direction;
        }
    }
}
