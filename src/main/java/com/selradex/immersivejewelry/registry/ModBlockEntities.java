/*
 * Registers the block entity types for the lapidary wheel and the jeweler's bench, each bound to
 * the single block from ModBlocks that hosts it.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "immersive_jewelry");

    /**
     * The supplier reads ModBlocks.LAPIDARY_WHEEL when the register fires, not when this class
     * loads, so the block must already be registered by then; Forge registers blocks before block
     * entity types.
     */
    public static final RegistryObject<BlockEntityType<LapidaryWheelBlockEntity>> LAPIDARY_WHEEL =
            BLOCK_ENTITIES.register("lapidary_wheel",
                    () -> BlockEntityType.Builder.m_155273_(LapidaryWheelBlockEntity::new, ModBlocks.LAPIDARY_WHEEL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<JewelersBenchBlockEntity>> JEWELERS_BENCH =
            BLOCK_ENTITIES.register("jewelers_bench",
                    () -> BlockEntityType.Builder.m_155273_(JewelersBenchBlockEntity::new, ModBlocks.JEWELERS_BENCH.get()).m_58966_(null));

    private ModBlockEntities() {}
}
