/*
 * Registers the jeweler's bench as a point of interest and a jeweler villager profession whose job
 * site is that point of interest. Both suppliers read other registries when they run: the POI
 * supplier needs the bench block from ModBlocks, and the profession supplier needs the work sound
 * from ModSounds. The profession finds its job site through JEWELERS_BENCH_KEY, which is built on
 * the same path, jewelers_bench, as the registered POI entry.
 */
package com.selradex.immersivejewelry.registry;

import com.google.common.collect.ImmutableSet;
import com.selradex.immersivejewelry.ImmersiveJewelry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The jeweler villager: a dedicated POI for the bench and a profession whose
 * job site is that POI.
 */
public final class ModVillagers {

    public static final ResourceKey<PoiType> JEWELERS_BENCH_KEY = ResourceKey.m_135785_(
            Registries.f_256805_, ImmersiveJewelry.id("jewelers_bench"));

    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(ForgeRegistries.POI_TYPES, "immersive_jewelry");

    /**
     * The supplier resolves the bench block only when the registry runs it, so the block entry
     * must already exist by then. Its state set is copied into an immutable set before it is
     * handed to PoiType.
     */
    public static final RegistryObject<PoiType> JEWELERS_BENCH = POI_TYPES.register("jewelers_bench",
            () -> new PoiType(ImmutableSet.copyOf(ModBlocks.JEWELERS_BENCH.get().m_49965_()
                    .m_61056_()), 1, 1));

    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "immersive_jewelry");

    /**
     * The same key test is given to both predicate arguments, so only the bench POI satisfies
     * either of them. Both item sets are empty, and the work sound is resolved when this supplier
     * runs.
     */
    public static final RegistryObject<VillagerProfession> JEWELER = PROFESSIONS.register("jeweler",
            () -> new VillagerProfession("jeweler",
                    holder -> holder.m_203565_(JEWELERS_BENCH_KEY),
                    holder -> holder.m_203565_(JEWELERS_BENCH_KEY),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    ModSounds.VILLAGER_WORK_JEWELER.get()));

    private ModVillagers() {
    }
}
