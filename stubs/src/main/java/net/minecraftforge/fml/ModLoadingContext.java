// Stand-in for net.minecraftforge.fml.ModLoadingContext (Forge 1.20.1): plain working replacement.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    /**
     * Fixed to one id here; Forge answers with the active mod container's namespace, or
     * "minecraft" when none is active.
     */
    private String activeNamespace = "immersive_jewelry";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The mod currently being loaded (sender id for IMC); set by the host. */
    public String getActiveNamespace() {
        return activeNamespace;
    }


    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, activeNamespace + "-" + type.extension() + ".toml");
    }

    /** Registers and loads the config at once (defaults, no file), posting ModConfigEvent.Loading on the mod bus. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, activeNamespace, fileName, FMLJavaModLoadingContext.get().getModEventBus());
        configs.add(config);
        spec.setConfig(config);
        config.getBus().post(new ModConfigEvent.Loading(config));
    }

}
