// Stand-in for net.minecraft.server.packs.resources.Resource (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    /**
     * Keeps only a pack id string; the game's Resource holds the pack itself and also a metadata
     * supplier.
     */
    private final String sourcePackId;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(String sourcePackId, IoSupplier<InputStream> streamSupplier) {
        this.sourcePackId = sourcePackId;
        this.streamSupplier = streamSupplier;
    }

    /** sourcePackId */ public String m_215506_() { return sourcePackId; }
    /** open */ public InputStream m_215507_() throws IOException { return streamSupplier.m_247737_(); }
    /** openAsReader */ public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }
    @Override public String toString() { return "Resource[" + sourcePackId + "]"; }
}
