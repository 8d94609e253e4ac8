// Stand-in for net.minecraftforge.registries.MissingMappingsEvent (Forge 1.20.1): plain working replacement.
// Posted on the game bus with the ids a world refers to that no registry holds; handlers choose an
// action per mapping (remap to an entry, ignore, warn, fail).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final Map<ResourceKey<? extends Registry<?>>, List<Mapping<?>>> mappings = new LinkedHashMap<>();

    /** One registry with its missing ids. */
    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, IForgeRegistry<?> registry, Collection<ResourceLocation> missing) {
        this(Map.of(key, missing));
    }

    /** Several registries with their missing ids (each key must have a Forge registry view). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MissingMappingsEvent(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Collection<ResourceLocation>> missing) {
        missing.forEach((key, ids) -> {
            IForgeRegistry registry = RegistryManager.ACTIVE.getRegistry((ResourceKey) key);
            List<Mapping<?>> list = new ArrayList<>();
            // Ids here count positions in the collection from 0; in Forge a mapping's id is the
            // numeric id the world saved for that entry.
            int i = 0;
            for (ResourceLocation id : ids) list.add(new Mapping<>(registry, id, i++));
            mappings.put(key, list);
        });
    }

    /** The missing mappings of that registry whose id is in {@code namespace}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        for (Mapping<?> m : mappings.getOrDefault(registryKey, List.of())) {
            if (m.getKey().m_135827_().equals(namespace)) out.add((Mapping) m);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})

    public enum Action {
        DEFAULT, IGNORE, WARN, FAIL, REMAP
    }

    public static class Mapping<T> {
        private final IForgeRegistry<T> registry;
        private final ResourceLocation key;
        private final int id;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(IForgeRegistry<T> registry, ResourceLocation key, int id) {
            this.registry = registry;
            this.key = key;
            this.id = id;
        }

        public void ignore() {
            action = Action.IGNORE;
        }

        public void warn() {
            action = Action.WARN;
        }

        public void fail() {
            action = Action.FAIL;
        }

        public void remap(T target) {
            if (target == null) throw new IllegalArgumentException("Cannot remap " + key + " to null");
            // A key with no Forge view leaves registry null here, so any non-null target passes,
            // whereas Forge always checks that the target is registered.
            if (registry != null && registry.getKey(target) == null) throw new IllegalArgumentException("Cannot remap to an unregistered entry");
            this.action = Action.REMAP;
            this.target = target;
        }

        public ResourceLocation getKey() {
            return key;
        }

        public IForgeRegistry<T> getRegistry() {
            return registry;
        }

        public int getId() {
            return id;
        }

        public Action getAction() {
            return action;
        }

        public T getTarget() {
            return target;
        }
    }
}
