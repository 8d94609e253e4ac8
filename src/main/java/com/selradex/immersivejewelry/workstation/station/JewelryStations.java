package com.selradex.immersivejewelry.workstation.station;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.StationAccess;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;

/**
 * The two jewelry workstations and the server-side check for opening one.
 */
public final class JewelryStations {

    public static final ResourceLocation WHEEL_ID = ImmersiveJewelry.id("lapidary_wheel");
    public static final ResourceLocation BENCH_ID = ImmersiveJewelry.id("jewelers_bench");

    // The bench's two panel groups.
    public static final String SUPPLIES = "supplies";
    public static final String STAGING = "staging";

    /**
     * Opens a work session at the station unless it is held by another player or access is
     * refused; a refusal is reported to the player and logged at debug level.
     * {@code false} means no session was opened.
     */
    public static boolean open(ServerPlayer player, StationBlockEntity station) {
        // A fake player is machine use, not a person at the bench.
        if (player instanceof FakePlayer) return false;
        // The busy check runs before the access check, so a player at a station held by someone
        // else is told it is in use rather than given an access refusal.
        if (WorkSessionManager.heldByOther(player, station.m_58899_())) {
            Feedback.fail(player, "station_in_use");
            return false;
        }
        // A non-null refusal is a feedback key. It is shown to the player and written to the log
        // unchanged.
        final String refusal = StationAccess.refusal(player, station.m_58899_());
        if (refusal != null) {
            Feedback.fail(player, refusal);
            ImmersiveJewelry.LOGGER.debug("Refused workstation at {} {} for {}: {}",
                    player.m_9236_().m_46472_().m_135782_(), station.m_58899_(),
                    player.m_36316_().getName(), refusal);
            return false;
        }
        // A null from acquire also means no session was opened. Nothing is shown or logged for
        // that case here.
        return WorkSessionManager.acquire(player, station) != null;
    }

    private JewelryStations() {
    }
}
