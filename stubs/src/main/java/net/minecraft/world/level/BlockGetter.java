// Stand-in for net.minecraft.world.level.BlockGetter (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    @Nullable BlockEntity m_7702_(BlockPos pos);

    /** clip: walks the block cells along the segment and returns the first shape hit, else a miss. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ddx = sx == 0 ? Double.MAX_VALUE : sx / dx, ddy = sy == 0 ? Double.MAX_VALUE : sy / dy, ddz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx > 0 ? (x + 1 - from.f_82479_) / dx : sx < 0 ? (x - from.f_82479_) / dx : Double.MAX_VALUE;
        double ty = sy > 0 ? (y + 1 - from.f_82480_) / dy : sy < 0 ? (y - from.f_82480_) / dy : Double.MAX_VALUE;
        double tz = sz > 0 ? (z + 1 - from.f_82481_) / dz : sz < 0 ? (z - from.f_82481_) / dz : Double.MAX_VALUE;
        // The walk gives up after 100000 cells and then reports a miss, a bound that Minecraft's
        // traversal does not have.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) {
                // Only the block shape is tested, so the context's fluid mode has no effect here;
                // Minecraft also clips against fluid shapes when that mode is not NONE and keeps
                // the nearer hit.
                BlockHitResult hit = clipShape(from, to, ctx.m_45694_(state, this, pos), pos);
                if (hit != null) return hit;
            }
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += ddx; }
            else if (ty <= tz) { y += sy; ty += ddy; }
            else { z += sz; tz += ddz; }
        }
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz), BlockPos.m_274446_(to));
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Nearest entry of the segment into the shape's boxes placed at pos, or null. */
    @Nullable
    private static BlockHitResult clipShape(Vec3 from, Vec3 to, VoxelShape shape, BlockPos pos) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double bestT = Double.MAX_VALUE;
        int bestAxis = -1;
        for (AABB box : shape.m_83299_()) {
            AABB b = box.m_82338_(pos);
            double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
            double tMin = 0, tMax = 1;
            int axis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++) {
                if (Math.abs(d[i]) < 1e-12) {
                    miss = o[i] < lo[i] || o[i] > hi[i];
                } else {
                    double a = (lo[i] - o[i]) / d[i], c = (hi[i] - o[i]) / d[i];
                    if (a > c) { double s = a; a = c; c = s; }
                    if (a > tMin) { tMin = a; axis = i; }
                    tMax = Math.min(tMax, c);
                    miss = tMin > tMax;
                }
            }
            if (!miss && tMin < bestT) { bestT = tMin; bestAxis = axis; }
        }
        if (bestT == Double.MAX_VALUE) return null;
        Vec3 at = from.m_165921_(to, bestT);
        if (bestAxis < 0) return new BlockHitResult(at, nearest(-d[0], -d[1], -d[2]), pos, true);
        Direction face = switch (bestAxis) {
            case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(at, face, pos, false);
    }
}
