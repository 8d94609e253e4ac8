// Stand-in for net.createmod.ponder.api.scene.SceneBuildingUtil (Ponder): plain working replacement.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Positions, selections and vectors within a scene of the given size. */
public class SceneBuildingUtil {
    private final int sizeX, sizeY, sizeZ;
    private final PositionUtil grid = new PositionUtil();
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SceneBuildingUtil(int sizeX, int sizeY, int sizeZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    public PositionUtil grid() { return grid; }
    public SelectionUtil select() { return select; }
    public VectorUtil vector() { return vector; }

    public class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }

        public BlockPos zero() {
            return at(0, 0, 0);
        }
    }

    public class SelectionUtil {

        public Selection position(int x, int y, int z) {
            return Selection.of(x, y, z, x, y, z);
        }

        public Selection position(BlockPos pos) {
            return position(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return Selection.of(x1, y1, z1, x2, y2, z2);
        }

        public Selection fromTo(BlockPos a, BlockPos b) {
            return fromTo(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
        }

        /** height layers starting at y, across the scene. */
        public Selection layers(int y, int height) {
            return height <= 0 || sizeX <= 0 || sizeZ <= 0 ? new Selection(java.util.Set.of())
                    : Selection.of(0, y, 0, sizeX - 1, y + height - 1, sizeZ - 1);
        }

        public Selection layer(int y) {
            return layers(y, 1);
        }

        /** Every layer from y to the top of the scene. */
        public Selection layersFrom(int y) {
            return layers(y, sizeY - y);
        }
    }

    public class VectorUtil {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

        public Vec3 centerOf(int x, int y, int z) {
            return new Vec3(x + 0.5, y + 0.5, z + 0.5);
        }

        public Vec3 centerOf(BlockPos pos) {
            return centerOf(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        public Vec3 topOf(int x, int y, int z) {
            return new Vec3(x + 0.5, y + 1, z + 0.5);
        }

        public Vec3 topOf(BlockPos pos) {
            return topOf(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        /** The centre of the block's face on that side, pushed out by margin. */
        public Vec3 blockSurface(BlockPos pos, Direction face, float margin) {
            double d = 0.5 + margin;
            return new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * d, pos.m_123342_() + 0.5 + face.m_122430_() * d,
                    pos.m_123343_() + 0.5 + face.m_122431_() * d);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return blockSurface(pos, face, 0);
        }
    }
}
