// Stand-in for net.minecraft.world.level.material.Fluid (Minecraft 1.20.1): plain working replacement (fluids are identities here).
package net.minecraft.world.level.material;

public abstract class Fluid {
}
