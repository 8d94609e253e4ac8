// Stand-in for net.minecraft.world.level.LevelReader (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** isLoaded (hasChunkAt) */
    boolean m_46749_(BlockPos pos);

    boolean m_5776_();
}
