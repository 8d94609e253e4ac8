// Stand-in for net.minecraft.locale.Language (Minecraft 1.20.1): plain working replacement.
// Holds the en_us translations of the mod, loaded lazily once from the classpath with Gson.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    public static final String[] LANG_FILES = {"assets/immersive_jewelry/lang/en_us.json", "assets/minecraft/lang/en_us.json"};
    private static volatile Language instance;

    /** getInstance: loads the classpath language files on first use. */
    public static Language m_128107_() {
        // Built once on first call and never replaced; Minecraft instead loads its default eagerly
        // and lets inject swap in another language.
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }
    public static Language getInstance() { return m_128107_(); }

    /** getOrDefault(key, fallback) */
    public abstract String m_118919_(String key, String fallback);
    /** has */
    public abstract boolean m_6722_(String key);
    /** getOrDefault(key) */
    public String m_6834_(String key) { return m_118919_(key, key); }
    public String getOrDefault(String key) { return m_6834_(key); }
    public String getOrDefault(String key, String fallback) { return m_118919_(key, fallback); }
    public boolean has(String key) { return m_6722_(key); }

    public static Language fromMap(Map<String, String> map) {
        Map<String, String> m = Map.copyOf(map);
        return new Language() {
            @Override public String m_118919_(String key, String fallback) { return m.getOrDefault(key, fallback); }
            @Override public boolean m_6722_(String key) { return m.containsKey(key); }
        };
    }

    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        for (String file : LANG_FILES) {
            try {
                Enumeration<URL> urls = cl.getResources(file);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        // Values are kept as read, without the rewriting of %d and %f style codes
                        // to %s that Minecraft applies when loading.
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not load {}: {}", file, e.toString());
            }
        }
        return fromMap(map);
    }
}
