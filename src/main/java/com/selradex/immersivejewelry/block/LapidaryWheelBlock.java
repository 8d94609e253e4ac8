/*
 * Defines the lapidary wheel block, whose state lives in a LapidaryWheelBlockEntity that the block
 * creates. Unlike the bench, the wheel ticks on both sides: clientTick runs on the client and
 * serverTick on the server. When the wheel is replaced by a different block, WorkSessionManager is
 * told about the position before the stored items drop. Main-hand server clicks go to
 * WheelOperations.use, and comparators read a signal that depends only on whether a stone is held.
 */
package com.selradex.immersivejewelry.block;

import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.registry.ModBlockEntities;
import com.selradex.immersivejewelry.workstation.WheelOperations;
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
 * The Lapidary Wheel — all clicks route to {@link WheelOperations#use}.
 *
 * <p>Gives a full comparator signal while it holds a stone.
 */
public class LapidaryWheelBlock extends StationBlock {
    public LapidaryWheelBlock(BlockBehaviour.Properties props) {
        // Box coordinates are in sixteenths of a block. The side post rises to 17.6, so the shape
        // reaches a little above the block space.
        super(props, Shapes.m_83124_(
                // Base frame
                Block.m_49796_(1, 0, 1.5, 15, 1.5, 14.5),
                // Body
                Block.m_49796_(1.5, 1.5, 2, 14.5, 10, 14),
                // Top slab
                Block.m_49796_(0.5, 10, 0.5, 15.5, 11, 15.5),
                // Block on the top slab
                Block.m_49796_(3.5, 11, 3, 14.5, 13.1, 14),
                // Upright post at the side
                Block.m_49796_(0.6, 11, 10.1, 3.0, 17.6, 12.5),
                // Small block at the high-z edge
                Block.m_49796_(5, 11, 14.1, 11, 13, 15.4))
        );
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LapidaryWheelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.f_46443_) {
            // The client ticker lets each client copy run its own logic in clientTick.
            return m_152132_(type, ModBlockEntities.LAPIDARY_WHEEL.get(),
                    (lvl, p, s, be) -> LapidaryWheelBlockEntity.clientTick(lvl, p, s, be));
        }
        // On the server the ticker runs serverTick. Either helper returns null when the requested
        // type is not the registered wheel type.
        return m_152132_(type, ModBlockEntities.LAPIDARY_WHEEL.get(),
                (lvl, p, s, be) -> LapidaryWheelBlockEntity.serverTick(lvl, p, s, be));
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a change to a different block counts as removal, so state changes that keep the
        // wheel leave sessions and items alone.
        if (!oldState.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof LapidaryWheelBlockEntity wheel) {
                    // Sessions at this position are ended before the contents are spilled into the
                    // world.
                    WorkSessionManager.onStationRemoved(level, pos);
                    wheel.dropContents();
                }
            }
        }
        // The base removal comes last, so the block entity looked up above is still reachable when
        // its contents drop.
        super.m_6810_(oldState, level, pos, newState, moving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand acts, so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Sneaking with a block lets the player place it against the wheel
        if (player.m_36341_() && player.m_21120_(hand).m_41720_() instanceof BlockItem) {
            // Passing lets normal placement put the held block against the wheel.
            return InteractionResult.PASS;
        }
        // On the client it only reports success, and the actual handling happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof LapidaryWheelBlockEntity wheel)) return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        WheelOperations.use(sp, wheel, hand);
        // CONSUME marks the click as used, so the held item does not also act on it.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_7278_(BlockState state) { return true; }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        // The signal is all or nothing: 15 while a stone is held and 0 otherwise, including when
        // no wheel entity is found.
        if (be instanceof LapidaryWheelBlockEntity wheel && wheel.hasStone()) {
            return 15;
        }
        return 0;
    }
}
