// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.20.1): plain working replacement.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public interface ResourceManager extends ResourceProvider {
    /** getNamespaces */
    Set<String> m_7187_();
    /** getResourceStack: every pack's copy, lowest priority first */
    List<Resource> m_213829_(ResourceLocation id);
    /** listResources(folder, filter): the winning copy of each file under folder/ */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
    /** listResourceStacks */
    Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter);

    enum Empty implements ResourceManager {
        INSTANCE;
        @Override public Set<String> m_7187_() { return Set.of(); }
        @Override public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
        @Override public List<Resource> m_213829_(ResourceLocation id) { return List.of(); }
        @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
        @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    }
}
