/*
 * Collects, for every DefinitionKind, the JSON objects found under that kind's directory in the
 * loaded data packs. Each object is keyed by an id built from the file's namespace and its path
 * relative to that directory. The prepare step reads, condition-checks and filters the files. The
 * apply step only swaps the result into a static volatile field that files() exposes. Forge load
 * conditions are stripped before storage, and any unreadable or non-object file is logged and
 * skipped.
 */
package com.selradex.immersivejewelry.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;

import java.io.Reader;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

/**
 * Reads the raw JSON files of every definition kind, applying Forge load conditions. It does no
 * parsing of meaning — that is {@link JewelryDefinitions}'s job.
 */
public final class JewelryDataLoader
        extends SimplePreparableReloadListener<Map<DefinitionKind, Map<ResourceLocation, JsonObject>>> {

    private static final Gson GSON = new GsonBuilder().create();

    /** The most recently read file JSON. */
    private static volatile Map<DefinitionKind, Map<ResourceLocation, JsonObject>> files =
            new EnumMap<>(DefinitionKind.class);

    /**
     * Context handed to every load-condition check in the prepare step.
     */
    private final ICondition.IContext conditions;

    public JewelryDataLoader(ICondition.IContext conditions) {
        this.conditions = conditions;
    }

    /**
     * Before the first apply this is an empty map. Afterwards it is the prepared map itself,
     * replaced whole on every reload.
     */
    public static Map<DefinitionKind, Map<ResourceLocation, JsonObject>> files() {
        return files;
    }

    @Override
    protected Map<DefinitionKind, Map<ResourceLocation, JsonObject>> m_5944_(ResourceManager manager,
            ProfilerFiller profiler) {
        Map<DefinitionKind, Map<ResourceLocation, JsonObject>> out = new EnumMap<>(DefinitionKind.class);
        // Every kind gets an entry, even an empty one.
        for (DefinitionKind kind : DefinitionKind.values()) {
            Map<ResourceLocation, JsonObject> entries = new LinkedHashMap<>();
            String dir = kind.directory();
            for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(dir,
                    loc -> loc.m_135815_().endsWith(".json")).entrySet()) {
                ResourceLocation file = e.getKey();
                // Strip the kind directory and the ".json" suffix; subfolders stay in the path.
                String path = file.m_135815_().substring(dir.length() + 1,
                        file.m_135815_().length() - ".json".length());
                // For a directory 'd', the file 'ns:d/sub/ruby.json' yields the id 'ns:sub/ruby'.
                ResourceLocation id = new ResourceLocation(file.m_135827_(), path);
                try (Reader reader = e.getValue().m_215508_()) {
                    JsonElement json = GsonHelper.m_13776_(GSON, reader, JsonElement.class);
                    // Arrays, primitives and a null result are all rejected here rather than
                    // handed to a parser.
                    if (json == null || !json.isJsonObject()) {
                        ImmersiveJewelry.LOGGER.warn("Skipping {} {}: not a JSON object", kind.folder(), id);
                        continue;
                    }
                    JsonObject object = json.getAsJsonObject();
                    // Forge passes a file with no 'conditions' key. A failed check drops the file
                    // silently, without a warning.
                    if (!CraftingHelper.processConditions(object, "conditions", conditions)) {
                        continue; // a condition failed
                    }
                    // Removed so the stored object, and the raw text later kept from it, never
                    // carries the conditions.
                    object.remove("conditions");
                    entries.put(id, object);
                } catch (Exception ex) {
                    // A broken file is skipped so it cannot stop the others from loading.
                    ImmersiveJewelry.LOGGER.warn("Skipping {} {}: {}", kind.folder(), id, ex.getMessage());
                }
            }
            out.put(kind, entries);
        }
        return out;
    }

    @Override
    protected void m_5787_(Map<DefinitionKind, Map<ResourceLocation, JsonObject>> prepared, ResourceManager manager,
            ProfilerFiller profiler) {
        // Only the reference changes. The volatile write lets other threads see the new map, and
        // any caller still holding the old one keeps it unchanged.
        files = prepared;
    }
}
