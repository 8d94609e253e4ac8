/*
 * Defines the jeweler's bench block: the outline handed to StationBlock is a union of boxes, and
 * its state lives in a JewelersBenchBlockEntity that the block creates. A ticker is attached only
 * on the server, where it runs serverTick. When the bench is replaced by a different block,
 * WorkSessionManager is told about the position before the stored items are dropped. Main-hand
 * clicks on the server go to BenchOperations.use, while the client only reports success.
 */
package com.selradex.immersivejewelry.block;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.workstation.BenchOperations;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;

import org.jetbrains.annotations.Nullable;

/**
 * The Jeweler's Bench — all clicks route to {@link BenchOperations#use}.
 *
 * <p>Shape is a flat approximation: a worktop at y=11..14 on four legs, with
 * a few boxes beside, below and on top of it.
 */
public class JewelersBenchBlock extends StationBlock {
    public JewelersBenchBlock(BlockBehaviour.Properties props) {
        // Box coordinates are in sixteenths of a block, so the worktop sits between 11/16 and
        // 14/16 of the block's height. The arm starts at z = -0.25, so it reaches slightly past
        // the block's low-z face.
        super(props, Shapes.m_83124_(
                // Worktop
                Block.m_49796_(0, 11, 4.5, 16, 14, 15),
                // Raised pads at the worktop's low-z edge
                Block.m_49796_(0, 11, 1, 5.5, 14, 4.5),
                Block.m_49796_(10.5, 11, 1, 16, 14, 4.5),
                // Thin arm between the pads
                Block.m_49796_(6.5, 12.65, -0.25, 9.5, 13.45, 4.5),
                // Legs
                Block.m_49796_(1, 0, 2, 3, 11, 4),
                Block.m_49796_(13, 0, 2, 15, 11, 4),
                Block.m_49796_(1, 0, 12, 3, 11, 14),
                Block.m_49796_(13, 0, 12, 15, 11, 14),
                // Under the worktop
                Block.m_49796_(3, 8, 8, 13, 11, 14),
                Block.m_49796_(4.15, 7.5, 1.5, 11.85, 8.8, 6.5),
                // On top of the worktop
                Block.m_49796_(3, 14, 12.6, 13.2, 14.6, 14.8),
                Block.m_49796_(12.4, 14, 5.2, 15.4, 14.5, 9.2),
                Block.m_49796_(6.2, 14, 6.6, 9.8, 15.5, 8.8))
        );
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new JewelersBenchBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null gives client copies of the bench no ticker at all, so ticking logic runs
        // only on the server.
        if (level.f_46443_) return null;
        // The helper returns the ticker only when the requested type is the registered bench type,
        // and null for any other type.
        return m_152132_(type, ModBlockEntities.JEWELERS_BENCH.get(),
                (lvl, p, s, be) -> JewelersBenchBlockEntity.serverTick(lvl, p, s, be));
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change that keeps the same block must not end sessions or spill items, so
        // cleanup runs only when the block itself is replaced.
        if (!oldState.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof JewelersBenchBlockEntity bench) {
                    // Sessions at this position are ended first, and the stored items are dropped
                    // after that.
                    WorkSessionManager.onStationRemoved(level, pos);
                    bench.dropContents();
                }
            }
        }
        // The base removal runs after the cleanup, so the block entity looked up above is still
        // present when its contents are dropped.
        super.m_6810_(oldState, level, pos, newState, moving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks pass, so each click is acted on once, by the main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Sneaking with a block lets the player place it against the bench
        if (player.m_36341_() && player.m_21120_(hand).m_41720_() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        // On the client it only reports success and leaves the real work to the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        // If the entity is missing or of another type, the click passes instead of being acted on.
        if (!(be instanceof JewelersBenchBlockEntity bench)) return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        BenchOperations.use(sp, bench, hand);
        // CONSUME marks the click as used, so the held item is not also used on it.
        return InteractionResult.CONSUME;
    }
}
