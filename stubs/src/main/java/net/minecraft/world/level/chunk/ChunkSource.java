// Stand-in for net.minecraft.world.level.chunk.ChunkSource (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level.chunk;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkSource {
    /** getChunk(x, z, load): null when the chunk is not loaded and load is false. */
    @Nullable public abstract LevelChunk m_62227_(int x, int z, boolean load);
}
