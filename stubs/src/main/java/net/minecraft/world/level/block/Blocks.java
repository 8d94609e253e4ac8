// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.20.1): plain working replacement.
// A few vanilla blocks, registered into BuiltInRegistries.f_256975_ under minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.STONE).m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.DIRT).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50705_ = register("oak_planks", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /**
     * Torch is a plain Block here, unlike Minecraft, where it is a TorchBlock that needs a
     * supporting block and gives off flame particles.
     */
    public static final Block f_50081_ = register("torch", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_60918_(SoundType.f_56736_)));
    public static final Block f_50092_ = register("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT).m_60910_().m_60977_().m_60966_().m_60918_(SoundType.f_56758_)));
    public static final Block f_50200_ = register("nether_wart", new NetherWartBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.COLOR_RED).m_60910_().m_60977_().m_60966_()));
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.PLANT).m_60977_().m_60910_().m_60918_(SoundType.f_56740_)));

    private static Block register(String name, Block block) {
        return Registry.m_122965_(BuiltInRegistries.f_256975_, name, block);
    }
}
