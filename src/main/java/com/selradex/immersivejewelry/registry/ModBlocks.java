/*
 * Registers the lapidary wheel and jeweler's bench blocks under the immersive_jewelry namespace;
 * ModItems and ModBlockEntities look them up through these RegistryObjects.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.block.JewelersBenchBlock;
import com.selradex.immersivejewelry.block.LapidaryWheelBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "immersive_jewelry");

    /**
     * Both blocks use the same property chain, but each supplier builds its own Properties, so
     * changing one block's values leaves the other untouched. The block is constructed only when
     * the deferred register fires.
     */
    public static final RegistryObject<LapidaryWheelBlock> LAPIDARY_WHEEL = BLOCKS.register("lapidary_wheel",
            () -> new LapidaryWheelBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5f).m_60918_(SoundType.f_56736_).m_60955_().m_278166_(PushReaction.BLOCK)));

    public static final RegistryObject<JewelersBenchBlock> JEWELERS_BENCH = BLOCKS.register("jewelers_bench",
            () -> new JewelersBenchBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5f).m_60918_(SoundType.f_56736_).m_60955_().m_278166_(PushReaction.BLOCK)));

    private ModBlocks() {}
}
