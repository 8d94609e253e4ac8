/*
 * Takes a player's streamed work samples and typed station commands and forwards them to
 * WheelOperations or BenchOperations once the player's WorkSessionManager lease confirms the
 * session. Both paths first match the packet's token against the lease for that position; samples
 * also need the player still in working position, and commands need reach, bounded arguments and
 * an admitted sequence number. For samples the lease decides how many of the batch to apply and
 * how many leading ones to skip, and the station is told the next acknowledged step. Refused
 * commands are logged under a shared one-second throttle.
 */
package com.selradex.immersivejewelry.workstation;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Typed per-tick input and rate-limited command ingress. */
public final class WorkInputService {
    private WorkInputService() {}

    public static void input(ServerPlayer player, WorkInputPacket packet) {
        input(player, packet, Util.m_137550_());
    }

    /**
     * nowMs drives the lease's rate limit, so passing it in lets the same admission run at any
     * chosen time.
     */
    public static void input(ServerPlayer player, WorkInputPacket packet, long nowMs) {
        WorkSessionManager.Lease lease = WorkSessionManager.leaseFor(player, packet.pos());
        // A token mismatch means the packet does not belong to this lease, and it is dropped
        // without reply; empty batches are dropped before any state changes.
        if (lease == null || lease.token != packet.token()) return;
        if (packet.samples().isEmpty()) return;

        // Leaving the working position ends the session.
        if (!StationAccess.mayWork(player, packet.pos())) {
            // The release happens before any sample is admitted, so the batch that arrived out of
            // position is discarded.
            WorkSessionManager.release(player.m_20148_(), player.f_8924_,
                    Feedback.message("work_interrupted"));
            return;
        }
        // Only station block entities take samples; anything else at the position ends handling
        // silently and leaves the lease in place.
        if (!(player.m_9236_().m_7702_(packet.pos()) instanceof StationBlockEntity station)) return;
        // skip is a one-element out-parameter: admit writes into it how many leading samples to
        // drop and returns how many following ones to apply, deciding from the sequence, first
        // step, batch size, time and the player's f_8943_ value.
        int[] skip = new int[1];
        int granted = lease.admit(packet.seq(), packet.firstStep(), packet.samples().size(),
                nowMs, player.f_8943_, skip);
        // Tell the client how far the stream has been acknowledged.
        station.setAckStep(lease.nextStep());
        // With nothing granted the station still schedules a sync, so the acknowledged step set
        // above reaches the client.
        if (granted <= 0) {
            station.syncSoon();
            return;
        }
        // For example, with skip 2 and 3 granted from a batch of 6, samples 2, 3 and 4 are applied
        // and the last one is not.
        List<WorkSample> samples = packet.samples().subList(skip[0], skip[0] + granted);
        if (station instanceof LapidaryWheelBlockEntity wheel) {
            WheelOperations.input(player, wheel, packet.workId(), samples);
        } else if (station instanceof JewelersBenchBlockEntity bench) {
            BenchOperations.input(player, bench, packet.workId(), samples);
        }
    }

    /**
     * Shared by all players, so one logged refusal silences refusal logging for everyone for the
     * next second.
     */
    private static long lastRefusalLog;

    /** Logs a refused command, at most once a second: at info level when the
     *  {@code immersive_jewelry.logRefusals} system property is set, otherwise
     *  at debug level. */
    static void refused(ServerPlayer player, WorkCommand command,
                        String reason) {
        long now = Util.m_137550_();
        // Refusals inside the window are dropped from the log, not queued.
        if (now - lastRefusalLog < 1000) return;
        lastRefusalLog = now;
        if (Boolean.getBoolean("immersive_jewelry.logRefusals")) {
            ImmersiveJewelry.LOGGER.info(
                    "Refused {} from {}: {}", command, player.m_36316_().getName(), reason);
        } else {
            ImmersiveJewelry.LOGGER.debug(
                    "Refused {} from {}: {}", command, player.m_36316_().getName(), reason);
        }
    }

    public static void command(ServerPlayer player, WorkCommandPacket packet) {
        command(player, packet, Util.m_137550_());
    }

    public static void command(ServerPlayer player, WorkCommandPacket packet, long nowMs) {
        WorkSessionManager.Lease lease = WorkSessionManager.leaseFor(player, packet.pos());
        if (lease == null || lease.token != packet.token()) {
            refused(player, packet.command(), "no lease");
            return;
        }
        if (!StationAccess.mayAct(player, packet.pos())) {
            refused(player, packet.command(), "out of reach");
            return;
        }
        // Bound the size of the arguments before any of them is read.
        if (packet.args().m_263179_() > WorkCommandPacket.MAX_ARGS_BYTES) {
            refused(player, packet.command(), "arguments too large");
            return;
        }
        // The log line shows both the sent sequence and the lease's last command, since either an
        // out-of-order sequence or an exhausted budget fails here.
        if (!lease.admitCommand(packet.seq(), nowMs)) {
            refused(player, packet.command(),
                    "sequence " + packet.seq() + " after " + lease.lastCommand() + " or over budget");
            return;
        }

        // Putting away needs no station, so it is handled before the block
        // entity lookup.
        if (packet.command() == WorkCommand.PUT_AWAY) {
            // PUT_AWAY still passes every check above but ignores whatever block entity is at the
            // position.
            WorkSessionManager.putAway(player);
            return;
        }

        BlockEntity be = player.m_9236_().m_7702_(packet.pos());
        // Dispatch follows the block entity actually found, not the command; other block entities
        // leave the command unhandled.
        if (be instanceof LapidaryWheelBlockEntity wheel) {
            WheelOperations.command(player, wheel, packet.command(), packet.workId(), packet.args());
        } else if (be instanceof JewelersBenchBlockEntity bench) {
            BenchOperations.command(player, bench, packet.command(), packet.workId(), packet.args());
        }
    }
}
