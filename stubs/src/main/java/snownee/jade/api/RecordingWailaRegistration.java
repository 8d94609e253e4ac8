// Stand-in for Jade's registration implementations (Jade 11, Forge 1.20.1): records registered providers.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.config.PlainPluginConfig;

/** Serves both registration sides; keeps block component providers with their block classes. */
public class RecordingWailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    public record BlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {}

    private final List<BlockComponent> blockComponents = new ArrayList<>();
    private final PlainPluginConfig config = new PlainPluginConfig();

    /** Calls a plugin's common and client registration and returns what it registered. */
    public static RecordingWailaRegistration register(IWailaPlugin plugin) {
        RecordingWailaRegistration registration = new RecordingWailaRegistration();
        plugin.register(registration);
        plugin.registerClient(registration);
        return registration;
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(new BlockComponent(provider, blockClass));
    }

    public List<BlockComponent> blockComponents() {
        return blockComponents;
    }

    public PlainPluginConfig config() {
        return config;
    }

    /** Providers registered for the block's class or a superclass of it, by priority then registration order. */
    public List<IBlockComponentProvider> providersFor(Block block) {
        List<IBlockComponentProvider> out = new ArrayList<>();
        for (BlockComponent c : blockComponents) {
            if (c.blockClass().isInstance(block)) out.add(c.provider());
        }
        out.sort((a, b) -> Integer.compare(a.getDefaultPriority(), b.getDefaultPriority()));
        return out;
    }

    /** The tooltip Jade would show for the accessor: every enabled matching provider appends to it. */
    public RecordingTooltip tooltip(BlockAccessor accessor) {
        return tooltip(accessor, config);
    }

    public RecordingTooltip tooltip(BlockAccessor accessor, IPluginConfig pluginConfig) {
        RecordingTooltip tooltip = new RecordingTooltip();
        for (IBlockComponentProvider provider : providersFor(accessor.getBlock())) {
            if (pluginConfig.get(provider.getUid())) provider.appendTooltip(tooltip, accessor, pluginConfig);
        }
        return tooltip;
    }
}
