// Stand-in for net.minecraft.world.level.material.MapColor (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's, it neither checks the id range nor indexes the color by id.
     */
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
