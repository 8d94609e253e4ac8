// Stand-in for snownee.jade.api.config.IPluginConfig (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
