// Stand-in for net.createmod.ponder.foundation.PonderIndex (Ponder): plain working replacement.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The added plugins and what they registered. A plugin's shared text, tags and scenes are registered by
 * {@link #registerAll()}, which the accessors also run for plugins added since (so registration happens
 * once per plugin, when first needed); {@link #reload()} registers everything again.
 */
public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry();
    private static final PonderTagRegistry TAGS = new PonderTagRegistry();
    private static final Map<ResourceLocation, String> SHARED_TEXT = new LinkedHashMap<>();
    private static int registered;

    public static synchronized void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static synchronized List<PonderPlugin> getPlugins() {
        return Collections.unmodifiableList(new ArrayList<>(PLUGINS));
    }

    public static void forEachPlugin(Consumer<PonderPlugin> action) {
        getPlugins().forEach(action);
    }

    /** Runs the registration of every plugin not registered yet: shared text, then tags, then scenes. */
    public static synchronized void registerAll() {
        while (registered < PLUGINS.size()) {
            PonderPlugin plugin = PLUGINS.get(registered++);
            String namespace = plugin.getModId();
            plugin.registerSharedText((key, text) -> SHARED_TEXT.put(new ResourceLocation(namespace, key), text));
            plugin.registerTags(TAGS.helper(namespace));
            plugin.registerScenes(SCENES.helper(namespace));
        }
    }

    /** Forgets all registrations and registers every plugin again. */
    public static synchronized void reload() {
        SCENES.clear();
        TAGS.clear();
        SHARED_TEXT.clear();
        registered = 0;
        registerAll();
    }

    public static synchronized PonderSceneRegistry getSceneAccess() {
        registerAll();
        return SCENES;
    }

    public static synchronized PonderTagRegistry getTagAccess() {
        registerAll();
        return TAGS;
    }

    @Nullable
    public static synchronized String getSharedText(ResourceLocation key) {
        registerAll();
        return SHARED_TEXT.get(key);
    }


    private PonderIndex() {
    }
}
