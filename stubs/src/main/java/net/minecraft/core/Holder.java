// Stand-in for net.minecraft.core.Holder (Minecraft 1.20.1): plain working replacement.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Holder<T> {
    /** value */ T m_203334_();
    /** isBound */ boolean m_203633_();
    /** is(id) */ boolean m_203373_(ResourceLocation id);
    /** is(key) */ boolean m_203565_(ResourceKey<T> key);
    /** is(tag) */ boolean m_203656_(TagKey<T> tag);
    /** tags */ Stream<TagKey<T>> m_203616_();
    /** unwrapKey */ Optional<ResourceKey<T>> m_203543_();
    default T value() { return m_203334_(); }

    /** direct(value) */
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T f_205722_) implements Holder<T> {
        @Override public T m_203334_() { return f_205722_; }
        @Override public boolean m_203633_() { return true; }
        @Override public boolean m_203373_(ResourceLocation id) { return false; }
        @Override public boolean m_203565_(ResourceKey<T> key) { return false; }
        @Override public boolean m_203656_(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        /**
         * Any key and value can be bound here, unlike the game's Reference, which also records an
         * owner and a stand-alone or intrusive type and is made only through its factory methods.
         */
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        @Override public boolean m_203633_() { return value != null; }
        @Override public boolean m_203373_(ResourceLocation id) { return key.m_135782_().equals(id); }
        @Override public boolean m_203565_(ResourceKey<T> k) { return key.equals(k); }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Stream<TagKey<T>> m_203616_() { return tags.stream(); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        /** bindValue */
        public void m_247654_(T v) { this.value = v; }
        /** bindTags */
        public void m_205769_(java.util.Collection<TagKey<T>> t) { this.tags = Set.copyOf(new HashSet<>(t)); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
