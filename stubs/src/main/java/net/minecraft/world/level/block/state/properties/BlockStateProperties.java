// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156040_("facing",
            d -> d == Direction.NORTH || d == Direction.EAST || d == Direction.SOUTH || d == Direction.WEST);
}
