/*
 * Registers three particle types: two that carry GemParticleOptions and one plain spark.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.particle.GemParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "immersive_jewelry");

    /**
     * GEM_DUST and GEM_SPARKLE come from the same call, but each supplier creates its own type
     * instance, so they stay distinct registry entries. Unlike METAL_SPARK, spawning either one
     * needs a GemParticleOptions value.
     */
    public static final RegistryObject<ParticleType<GemParticleOptions>> GEM_DUST =
            PARTICLES.register("gem_dust", () -> GemParticleOptions.type(false));
    public static final RegistryObject<ParticleType<GemParticleOptions>> GEM_SPARKLE =
            PARTICLES.register("gem_sparkle", () -> GemParticleOptions.type(false));
    public static final RegistryObject<SimpleParticleType> METAL_SPARK =
            PARTICLES.register("metal_spark", () -> new SimpleParticleType(false));

    private ModParticles() {}
}
