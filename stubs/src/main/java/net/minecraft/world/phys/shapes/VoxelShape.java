// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft 1.20.1): plain working replacement (a list of boxes).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes)); }

    /** toAabbs */
    public List<AABB> m_83299_() { return boxes; }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
