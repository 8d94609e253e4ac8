// Stand-in for net.minecraft.tags.FluidTags (Minecraft 1.20.1): plain working replacement.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}
    /** minecraft:water */
    public static final TagKey<Fluid> f_13131_ = create("water");
    private static TagKey<Fluid> create(String name) { return TagKey.m_203882_(Registries.f_256808_, new ResourceLocation(name)); }
}
