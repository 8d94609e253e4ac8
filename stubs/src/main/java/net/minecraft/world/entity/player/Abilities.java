// Stand-in for net.minecraft.world.entity.player.Abilities (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
    /**
     * Unlike Minecraft's class, nothing here reads or sets these speeds, and abilities are not
     * saved.
     */
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

}
