/*
 * Keeps a station's facing in its block state and picks the block's outline from it. The
 * constructor builds all four horizontal shapes once, turning the north shape a quarter turn per
 * step. m_5573_ sets FACING and m_5940_ looks the shape up in the map, so no shape is computed per
 * call.
 */
package com.selradex.immersivejewelry.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base of the two work stations: a block entity block that faces the player who placed it.
 */
public abstract class StationBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /** The shape for each horizontal facing, turned from the north-facing one. */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /**
     * Order matters: NORTH gets northShape unturned, EAST one turn, SOUTH two and WEST three. The
     * fourth turn, computed after WEST, is thrown away.
     */
    protected StationBlock(BlockBehaviour.Properties props, VoxelShape northShape) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        VoxelShape shape = northShape;
        for (Direction dir : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            shapes.put(dir, shape);
            shape = turnClockwise(shape);
        }
    }

    /** Turns a shape a quarter turn clockwise seen from above, about the block's centre. */
    private static VoxelShape turnClockwise(VoxelShape shape) {
        // Starts from an empty shape and adds each turned box of the input, so a shape made of
        // several boxes keeps all of them.
        VoxelShape turned = Shapes.m_83040_();
        for (AABB box : shape.m_83299_()) {
            // Each box is rebuilt from its own bounds in a new order, with two of them taken as 1
            // minus the value. Since 1 is the block's full width, the turned box stays inside the
            // block.
            turned = Shapes.m_83110_(turned, Shapes.m_83048_(1 - box.f_82293_, box.f_82289_, box.f_82288_,
                    1 - box.f_82290_, box.f_82292_, box.f_82291_));
        }
        return turned;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here for the states set in the constructor and in m_5573_ to
        // carry it.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing chosen here is the key m_5940_ uses to look up shapes.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
