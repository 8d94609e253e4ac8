// Stand-in helper (no Minecraft counterpart): a ResourceManager over the classpath.
// Lists <root>/<namespace>/<path> files of every directory and jar on java.class.path (and jars named by a
// manifest Class-Path), root being "data" or "assets". An earlier classpath entry wins over a later one.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

public class ClasspathResourceManager implements ResourceManager {
    private final String root;
    private final List<File> entries;
    private Map<ResourceLocation, List<Resource>> index;

    public ClasspathResourceManager(String root) { this(root, classpath()); }
    public ClasspathResourceManager(String root, List<File> entries) { this.root = root; this.entries = entries; }

    private static List<File> classpath() {
        Set<File> out = new LinkedHashSet<>();
        for (String p : System.getProperty("java.class.path", "").split(File.pathSeparator)) if (!p.isEmpty()) addEntry(new File(p), out);
        return new ArrayList<>(out);
    }
    private static void addEntry(File f, Set<File> out) {
        if (!f.exists() || !out.add(f) || !f.isFile()) return;
        try (JarFile jar = new JarFile(f)) {
            Manifest m = jar.getManifest();
            String cp = m == null ? null : m.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (cp != null) {
                for (String part : cp.trim().split("\\s+")) {
                    try { addEntry(new File(f.getParentFile().toURI().resolve(part)), out); } catch (Exception ignored) {}
                }
            }
        } catch (IOException ignored) {}
    }

    /** Forgets the index so the next call scans again. */
    public synchronized void rescan() { index = null; }

    private synchronized Map<ResourceLocation, List<Resource>> index() {
        if (index != null) return index;
        Map<ResourceLocation, List<Resource>> map = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (File entry : entries) {
            String pack = entry.getName();
            if (entry.isDirectory()) {
                Path base = entry.toPath().resolve(root);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        String rel = base.relativize(file).toString().replace(File.separatorChar, '/');
                        add(map, rel, new Resource(pack, () -> Files.newInputStream(file)));
                    });
                } catch (IOException ignored) {}
            } else if (entry.isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    Enumeration<JarEntry> all = jar.entries();
                    while (all.hasMoreElements()) {
                        JarEntry e = all.nextElement();
                        if (e.isDirectory() || !e.getName().startsWith(root + "/")) continue;
                        String name = e.getName();
                        add(map, name.substring(root.length() + 1), new Resource(pack, () -> {
                            JarFile j = new JarFile(entry);
                            InputStream in = j.getInputStream(j.getEntry(name));
                            return new java.io.FilterInputStream(in) {
                                @Override public void close() throws IOException { super.close(); j.close(); }
                            };
                        }));
                    }
                } catch (IOException ignored) {}
            }
        }
        index = map;
        return map;
    }

    private static void add(Map<ResourceLocation, List<Resource>> map, String rel, Resource r) {
        int slash = rel.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id = ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
        if (id == null) return;
        // Lowest priority first: a later classpath entry goes in front of the earlier ones.
        map.computeIfAbsent(id, k -> new ArrayList<>()).add(0, r);
    }

    @Override public Set<String> m_7187_() {
        Set<String> out = new LinkedHashSet<>();
        for (ResourceLocation id : index().keySet()) out.add(id.m_135827_());
        return out;
    }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = index().get(id);
        return stack == null || stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }
    @Override public List<Resource> m_213829_(ResourceLocation id) { return List.copyOf(index().getOrDefault(id, List.of())); }
    @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        m_214160_(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }
    /**
     * Every regular file under the folder becomes its own entry, .mcmeta files included; the
     * game's resource managers instead treat a .mcmeta file as metadata of the resource it names
     * and leave it out of these listings.
     */
    @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> e : index().entrySet()) {
            if (e.getKey().m_135815_().startsWith(prefix) && filter.test(e.getKey())) out.put(e.getKey(), List.copyOf(e.getValue()));
        }
        return out;
    }
}
