// Stand-in for snownee.jade.api.IBlockComponentProvider (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
