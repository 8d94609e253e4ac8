// Stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.20.1): plain working replacement.
// Entries by id in insertion order, with aliases and tags (bound by the tag loader through bindTags).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    @Nullable private ResourceLocation defaultKey;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Registers value under id (a later value for the same id replaces the earlier one). */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // Registration is accepted at any time in this stub, which has no frozen state, unlike
        // Minecraft, whose registries throw once frozen.
        Holder.Reference<T> old = byLocation.get(id);
        if (old != null && old.m_203633_()) {
            T prev = old.m_203334_();
            byValue.remove(prev);
            Integer i = toId.remove(prev);
            old.m_247654_(value);
            byValue.put(value, old);
            if (i != null) toId.put(value, i);
            return value;
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byLocation.put(id, ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return value;
    }
    public <V extends T> V register(ResourceKey<T> k, V value) { return register(k.m_135782_(), value); }

    /** An old id that now resolves to another id. */
    public synchronized void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }

    /** Replaces all tags of this registry. */
    public synchronized void bindTags(Map<TagKey<T>, List<T>> newTags) {
        Map<T, List<TagKey<T>>> perValue = new IdentityHashMap<>();
        tags.clear();
        for (Map.Entry<TagKey<T>, List<T>> e : newTags.entrySet()) {
            List<Holder<T>> holders = new ArrayList<>();
            for (T v : e.getValue()) {
                // A value that was never registered becomes a Direct holder, which reports no
                // tags, so the named set lists it but its contains gives false; Minecraft instead
                // rejects values from outside the registry.
                holders.add(m_263177_(v));
                perValue.computeIfAbsent(v, x -> new ArrayList<>()).add(e.getKey());
            }
            HolderSet.Named<T> set = new HolderSet.Named<>(e.getKey());
            set.m_205835_(holders);
            tags.put(e.getKey(), set);
        }
        for (Holder.Reference<T> ref : byId) ref.m_205769_(ref.m_203633_() ? perValue.getOrDefault(ref.m_203334_(), List.of()) : List.of());
    }

    private ResourceLocation resolve(ResourceLocation id) {
        ResourceLocation r = id;
        for (int i = 0; i < 16 && !byLocation.containsKey(r) && aliases.containsKey(r); i++) r = aliases.get(r);
        return r;
    }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Nullable @Override public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.m_205785_().m_135782_();
    }
    @Override public Optional<ResourceKey<T>> m_7854_(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_); }
    @Override public int m_7447_(@Nullable T value) { Integer i = value == null ? null : toId.get(value); return i == null ? -1 : i; }
    @Nullable @Override public T m_7942_(int id) {
        return id >= 0 && id < byId.size() && byId.get(id).m_203633_() ? byId.get(id).m_203334_() : null;
    }
    @Nullable @Override public T m_7745_(@Nullable ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byLocation.get(resolve(id));
        if (r != null && r.m_203633_()) return r.m_203334_();
        if (defaultKey != null && byLocation.containsKey(defaultKey)) return byLocation.get(defaultKey).m_203334_();
        return null;
    }
    public T get(ResourceLocation id) { return m_7745_(id); }
    @Nullable @Override public T m_6246_(@Nullable ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }
    @Override public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byLocation.values()) if (r.m_203633_()) out.add(new AbstractMap.SimpleImmutableEntry<>(r.m_205785_(), r.m_203334_()));
        return out;
    }
    @Override public Set<ResourceKey<T>> m_214010_() {
        Set<ResourceKey<T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byLocation.values()) out.add(r.m_205785_());
        return out;
    }
    @Override public boolean m_7804_(ResourceLocation id) { return byLocation.containsKey(resolve(id)); }
    @Override public boolean m_142003_(ResourceKey<T> k) { return m_7804_(k.m_135782_()); }
    @Override public int m_13562_() { return byLocation.size(); }
    @Override public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(resolve(k.m_135782_()))); }
    @Override public Holder<T> m_263177_(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.m_205709_(value);
    }
    @Override public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public Stream<TagKey<T>> m_203613_() { return new ArrayList<>(tags.keySet()).stream(); }
    @Override public Stream<Holder.Reference<T>> m_203611_() { return new ArrayList<>(byId).stream(); }

    /** Values in registration order. */
    public List<T> values() {
        List<T> out = new ArrayList<>();
        for (Holder.Reference<T> r : byId) if (r.m_203633_()) out.add(r.m_203334_());
        return out;
    }
    @Override public Iterator<T> iterator() { return values().iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + " (" + byLocation.size() + ")]"; }
}
