// Stand-in for snownee.jade.api.IWailaClientRegistration (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
