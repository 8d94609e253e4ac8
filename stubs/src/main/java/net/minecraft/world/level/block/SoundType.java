// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft 1.20.1): plain working replacement (no sound output).
package net.minecraft.world.level.block;

/**
 * Holds no sound events, unlike Minecraft's SoundType, so nothing plays.
 */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType f_56740_ = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType f_56758_ = new SoundType("crop", 1.0F, 1.0F);

    private final String name;
    public final float f_56731_;
    public final float f_56732_;

    public SoundType(String name, float volume, float pitch) { this.name = name; this.f_56731_ = volume; this.f_56732_ = pitch; }

    @Override public String toString() { return "SoundType[" + name + "]"; }
}
