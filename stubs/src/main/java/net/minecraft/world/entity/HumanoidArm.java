// Stand-in for net.minecraft.world.entity.HumanoidArm (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity;

/**
 * Lacks vanilla's getOpposite.
 */
public enum HumanoidArm {
    LEFT, RIGHT;

}
