// Stand-in for Jade's block accessor implementation (Jade 11, Forge 1.20.1): plain value holder.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** What the player is looking at: block state, block entity (may be null), position, level, player, server data. */
public record PlainBlockAccessor(BlockState blockState, @Nullable BlockEntity blockEntity, BlockPos position,
                                 Level level, Player player, CompoundTag serverData) implements BlockAccessor {
    /** Reads state and block entity from the level at the position. */
    public static PlainBlockAccessor of(Level level, BlockPos pos, Player player) {
        // Server data always starts empty here; in Jade it carries what server data providers sent
        // for the block.
        return new PlainBlockAccessor(level.m_8055_(pos), level.m_7702_(pos), pos, level, player, new CompoundTag());
    }

    @Override
    public Block getBlock() {
        return blockState.m_60734_();
    }

    @Override
    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public BlockPos getPosition() {
        return position;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }
}
