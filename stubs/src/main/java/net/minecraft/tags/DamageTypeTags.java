// Stand-in for net.minecraft.tags.DamageTypeTags (Minecraft 1.20.1): plain working replacement.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}
    /** minecraft:is_explosion */
    public static final TagKey<DamageType> f_268415_ = create("is_explosion");
    /** minecraft:is_projectile */
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    /** minecraft:is_fire */
    public static final TagKey<DamageType> f_268745_ = create("is_fire");
    private static TagKey<DamageType> create(String name) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name)); }
}
