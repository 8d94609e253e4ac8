// Stand-in for net.minecraft.core.GlobalPos (Minecraft 1.20.1): plain working replacement.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import java.util.Objects;

public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) { this.dimension = dimension; this.pos = pos; }

    /** of */
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.m_7949_()); }
    /** dimension */
    public ResourceKey<Level> m_122640_() { return dimension; }
    /** pos */
    public BlockPos m_122646_() { return pos; }

    @Override public boolean equals(Object o) { return this == o || (o instanceof GlobalPos g && dimension.equals(g.dimension) && pos.equals(g.pos)); }
    @Override public int hashCode() { return Objects.hash(dimension, pos); }
    @Override public String toString() { return dimension + " " + pos; }
}
