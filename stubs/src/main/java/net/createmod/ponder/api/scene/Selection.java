// Stand-in for net.createmod.ponder.api.scene.Selection (Ponder): plain working replacement.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A set of block positions of a scene. */
public class Selection {
    private final Set<BlockPos> positions;

    public Selection(Set<BlockPos> positions) {
        this.positions = new LinkedHashSet<>(positions);
    }

    /** Every position of the box between the two corners (inclusive, any order). */
    public static Selection of(int x1, int y1, int z1, int x2, int y2, int z2) {
        Set<BlockPos> set = new LinkedHashSet<>();
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    set.add(new BlockPos(x, y, z));
        return new Selection(set);
    }

    public Selection add(Selection other) {
        Set<BlockPos> set = new LinkedHashSet<>(positions);
        set.addAll(other.positions);
        return new Selection(set);
    }


    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    public Set<BlockPos> positions() {
        return Collections.unmodifiableSet(positions);
    }

    @Override
    public String toString() {
        return "Selection" + positions;
    }
}
