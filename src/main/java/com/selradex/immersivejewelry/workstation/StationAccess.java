package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Workstation range, sight and authority checks, decided on the server.
 */
public final class StationAccess {

    /** True when the player is within configured reach of {@code pos}. */
    public static boolean inReach(ServerPlayer player, BlockPos pos) {
        double max = ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE);
        // Squared distance from the block centre is compared with the squared reach, so no square
        // root is needed.
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= max * max;
    }

    /**
     * Authority for working at a block: alive, not a spectator, not sleeping, block loaded, within
     * reach, and allowed to interact there.
     */
    public static boolean mayWork(ServerPlayer player, BlockPos pos) {
        // Keep these conditions in step with refusal, which reports the same checks one at a time.
        return player.m_6084_() && !player.m_5833_() && !player.m_9232_()
                && player.m_9236_().m_46749_(pos) && inReach(player, pos)
                && player.m_142265_(player.m_9236_(), pos);
    }

    /** Authority for block-bound actions: working authority plus line of sight. */
    public static boolean mayAct(ServerPlayer player, BlockPos pos) {
        return mayWork(player, pos) && canSee(player, pos);
    }

    /**
     * The same conditions as {@code mayAct}, reported as a reason key instead of a boolean.
     * {@code null} when the player may act at {@code pos}.
     */
    public static @Nullable String refusal(ServerPlayer player, BlockPos pos) {
        // The order matches mayAct, so the first failing condition decides which reason key is
        // returned.
        if (!player.m_6084_() || player.m_5833_() || player.m_9232_()
                || !player.m_9236_().m_46749_(pos)) return "workstation_open_failed";
        if (!inReach(player, pos)) return "station_too_far";
        if (!player.m_142265_(player.m_9236_(), pos)) return "station_protected";
        if (!canSee(player, pos)) return "station_out_of_sight";
        return null;
    }

    /** True when no colliding block other than the station itself blocks the eye-to-station line. */
    public static boolean canSee(ServerPlayer player, BlockPos pos) {
        Vec3 eye = player.m_146892_();
        Vec3 centre = Vec3.m_82512_(pos);
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The ray ends at the station's centre, so hitting the station's own block still counts as
        // sight. Fluids are ignored.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos);
    }

    private StationAccess() {}
}
