// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (Minecraft 1.20.1): plain working replacement.
// The block goes into the neighbour of the clicked face; the spot must be air.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        // Always the face's neighbour, and canPlace wants air; vanilla uses the clicked block
        // itself when it is replaceable and accepts any replaceable spot.
        this.relativePos = hit.m_82425_().m_121945_(hit.m_82434_());
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this(player.m_9236_(), player, hand, stack, hit);
    }

    /** getClickedPos: where the block goes */
    @Override public BlockPos m_8083_() { return relativePos; }
    /** canPlace */
    public boolean m_7059_() { return m_43725_().m_8055_(relativePos).m_60795_(); }
}
