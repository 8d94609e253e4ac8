// Stand-in for snownee.jade.api.BlockAccessor (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Jade's interface offers more, such as getSide and getHitResult.
 */
public interface BlockAccessor {
    Block getBlock();

    BlockState getBlockState();

    BlockEntity getBlockEntity();

    BlockPos getPosition();

    Level getLevel();

    Player getPlayer();

    CompoundTag getServerData();
}
