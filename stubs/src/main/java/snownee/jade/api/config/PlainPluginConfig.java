// Stand-in for Jade's plugin config (Jade 11, Forge 1.20.1): options by id, on unless switched off.
package snownee.jade.api.config;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class PlainPluginConfig implements IPluginConfig {
    private final Map<ResourceLocation, Boolean> values = new HashMap<>();

    @Override
    public boolean get(ResourceLocation key) {
        return values.getOrDefault(key, true);
    }

    public void set(ResourceLocation key, boolean value) {
        values.put(key, value);
    }
}
