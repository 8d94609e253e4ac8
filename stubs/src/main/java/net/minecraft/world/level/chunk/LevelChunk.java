// Stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.20.1): plain working replacement.
// Holds the non-air block states and the block entities of one 16x16 column.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }


    /**
     * Looks up the exact position, so a position outside this column reads as air unless stored,
     * unlike Minecraft, which wraps x and z into the column.
     */
    public BlockState m_8055_(BlockPos p) {
        BlockState s = states.get(p);
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    @Nullable public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p); }

    /** getBlockEntities: the live map of this chunk's block entities by position. */
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    /** Stand-in: stores a state (air clears the entry); Level.m_7731_ handles callbacks and block entities. */
    public void setState(BlockPos p, BlockState state) {
        if (state.m_60795_()) states.remove(p); else states.put(p.m_7949_(), state);
    }

    /** Stand-in: the non-air states of this chunk. */
    public Map<BlockPos, BlockState> states() { return states; }

    /** Stand-in: y of the highest non-air block in column (x, z), or Integer.MIN_VALUE. */
    public int highestBlockY(int x, int z) {
        int top = Integer.MIN_VALUE;
        for (BlockPos p : states.keySet()) if (p.m_123341_() == x && p.m_123343_() == z) top = Math.max(top, p.m_123342_());
        return top;
    }
}
