// Stand-in for net.minecraft.server.packs.resources.IoSupplier (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T m_247737_() throws IOException;
}
