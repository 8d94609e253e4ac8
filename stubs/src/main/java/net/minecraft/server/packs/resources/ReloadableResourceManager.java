// Stand-in for net.minecraft.server.packs.resources.ReloadableResourceManager (Minecraft 1.20.1): plain working replacement.
// Serves files from a delegate manager and keeps the registered reload listeners; reloadNow() runs them in order.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private final ResourceManager resources;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * The game's constructor starts with no packs until a reload supplies them; here the delegate
     * is fixed once and never replaced.
     */
    public ReloadableResourceManager(PackType type) { this(new ClasspathResourceManager(type.m_10305_())); }
    public ReloadableResourceManager(ResourceManager resources) { this.resources = resources; }

    /** registerReloadListener */
    public void m_7217_(PreparableReloadListener listener) { listeners.add(listener); }
    public List<PreparableReloadListener> listeners() { return List.copyOf(listeners); }

    /** Runs every registered listener to completion, in registration order. */
    public void reloadNow() { for (PreparableReloadListener l : listeners()) PreparableReloadListener.runNow(l, this); }

    @Override public Set<String> m_7187_() { return resources.m_7187_(); }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) { return resources.m_213713_(id); }
    @Override public List<Resource> m_213829_(ResourceLocation id) { return resources.m_213829_(id); }
    @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return resources.m_214159_(path, filter); }
    @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) { return resources.m_214160_(path, filter); }
    /**
     * Does nothing in this stub, while the game's close() closes the pack resources it holds.
     */
    @Override public void close() {}
}
