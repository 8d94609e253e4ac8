// Stand-in for net.minecraft.core.Registry (Minecraft 1.20.1): plain working replacement.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface Registry<T> extends Iterable<T> {
    /** key: this registry's own key */
    ResourceKey<? extends Registry<T>> m_123023_();
    /** getKey(value) */
    @Nullable ResourceLocation m_7981_(T value);
    /** getResourceKey(value) */
    Optional<ResourceKey<T>> m_7854_(T value);
    /** getId(value), -1 when absent */
    int m_7447_(@Nullable T value);
    /** byId */
    @Nullable T m_7942_(int id);
    /** get(id) */
    @Nullable T m_7745_(@Nullable ResourceLocation id);
    /** get(key) */
    @Nullable T m_6246_(@Nullable ResourceKey<T> key);
    /** keySet */
    Set<ResourceLocation> m_6566_();
    /** entrySet */
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    /** registryKeySet */
    Set<ResourceKey<T>> m_214010_();
    /** containsKey(id) */
    boolean m_7804_(ResourceLocation id);
    /** containsKey(key) */
    boolean m_142003_(ResourceKey<T> key);
    /** size */
    int m_13562_();
    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    /** wrapAsHolder */
    Holder<T> m_263177_(T value);
    /** getTag */
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
    /** getTagNames */
    Stream<TagKey<T>> m_203613_();

    /** getOptional(id) */
    default Optional<T> m_6612_(@Nullable ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    /** getOptional(key) */
    default Optional<T> m_123009_(@Nullable ResourceKey<T> key) { return Optional.ofNullable(m_6246_(key)); }
    /** getOrThrow(key) */
    default T m_123013_(ResourceKey<T> key) {
        T v = m_6246_(key);
        if (v == null) throw new IllegalStateException("Missing key in " + m_123023_() + ": " + key);
        return v;
    }
    /** getTagOrEmpty */
    default Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        return m_203431_(tag).<Iterable<Holder<T>>>map(s -> s).orElse(java.util.List.of());
    }
    /** holders */
    Stream<Holder.Reference<T>> m_203611_();
    default Stream<T> m_123024_() { return StreamSupport.stream(spliterator(), false); }
    default Stream<T> stream() { return m_123024_(); }

    /** register(registry, id, value) */
    static <T> T m_122965_(Registry<? super T> registry, String id, T value) { return m_122961_(registry, new ResourceLocation(id), value); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T m_122961_(Registry<? super T> registry, ResourceLocation id, T value) {
        return (T) ((MappedRegistry) registry).register(id, value);
    }
    /**
     * The value is stored under the key's location only, through the ResourceLocation overload,
     * whereas Minecraft registers it under the full key as given.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T m_194579_(Registry<T> registry, ResourceKey<T> key, T value) { return m_122961_(registry, key.m_135782_(), value); }
}
