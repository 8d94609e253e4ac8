// Stand-in for net.minecraftforge.fml.config.ModConfig (Forge 1.20.1): plain working replacement (no file I/O).
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final IEventBus bus;

    /**
     * Forge's constructor takes a mod container; this one takes the id and bus, and reads no file.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName, IEventBus bus) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        this.bus = bus;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }


    /** The mod bus the config events go to. */
    public IEventBus getBus() {
        return bus;
    }
}
