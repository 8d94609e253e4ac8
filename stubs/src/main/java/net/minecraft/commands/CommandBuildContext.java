// Stand-in for net.minecraft.commands.CommandBuildContext (Minecraft 1.20.1): plain holder of the registries commands may use.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public interface CommandBuildContext {
    RegistryAccess registryAccess();

    /** simple(registries) */
    static CommandBuildContext simple(RegistryAccess access) { return () -> access; }
}
