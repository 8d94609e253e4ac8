// Stand-in for net.minecraft.core.HolderSet (Minecraft 1.20.1): plain working replacement.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** stream */ Stream<Holder<T>> m_203614_();
    /** size */ int m_203632_();
    /** get(index) */ Holder<T> m_203662_(int i);
    /** contains */ boolean m_203333_(Holder<T> h);
    /** unwrapKey */ Optional<TagKey<T>> m_245234_();

    /** direct(holders) */
    static <T> Direct<T> m_205800_(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> m_203661_();
        @Override public Stream<Holder<T>> m_203614_() { return m_203661_().stream(); }
        @Override public int m_203632_() { return m_203661_().size(); }
        @Override public Holder<T> m_203662_(int i) { return m_203661_().get(i); }
        @Override public Iterator<Holder<T>> iterator() { return m_203661_().iterator(); }
    }

    class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        @Override protected List<Holder<T>> m_203661_() { return contents; }
        @Override public boolean m_203333_(Holder<T> h) { return contents.contains(h); }
        @Override public Optional<TagKey<T>> m_245234_() { return Optional.empty(); }
    }

    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();
        public Named(TagKey<T> key) { this.key = key; }
        /** bind */
        public void m_205835_(List<Holder<T>> c) { this.contents = List.copyOf(c); }
        @Override protected List<Holder<T>> m_203661_() { return contents; }
        @Override public boolean m_203333_(Holder<T> h) { return h.m_203656_(key); }
        @Override public Optional<TagKey<T>> m_245234_() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
