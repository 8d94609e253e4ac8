// Stand-in for net.minecraft.server.ServerAdvancementManager (Minecraft 1.20.1): plain working replacement.
// Loads data/<namespace>/advancements/**.json (criteria names and requirements only).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerAdvancementManager extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "advancements";
    private Map<ResourceLocation, Advancement> advancements = Map.of();

    public ServerAdvancementManager() {}

    /** Loads every advancement file from the manager, replacing what was loaded before. */
    public void load(ResourceManager manager) { m_5787_(m_5944_(manager, null), manager, null); }

    @Override protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(DIRECTORY, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(), path.substring(DIRECTORY.length() + 1, path.length() - 5));
            try (Reader reader = e.getValue().m_215508_()) {
                out.put(id, GsonHelper.m_13776_(GSON, reader, JsonElement.class));
            } catch (Exception ex) {
                LOGGER.error("Couldn't parse data file {} from {}", id, e.getKey(), ex);
            }
        }
        return out;
    }

    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Advancement> out = new LinkedHashMap<>();
        prepared.forEach((id, json) -> {
            try {
                JsonObject o = GsonHelper.m_13918_(json, "advancement");
                JsonObject criteria = GsonHelper.m_13930_(o, "criteria");
                if (criteria.size() == 0) throw new com.google.gson.JsonSyntaxException("Advancement criteria cannot be empty");
                List<String> names = new ArrayList<>(criteria.keySet());
                String[][] requirements;
                if (o.has("requirements")) {
                    // An empty requirements array gives zero groups here, whereas vanilla treats
                    // it like a missing one and makes one group per criterion.
                    JsonArray groups = GsonHelper.m_13933_(o, "requirements");
                    requirements = new String[groups.size()][];
                    for (int i = 0; i < groups.size(); i++) {
                        JsonArray group = GsonHelper.m_13924_(groups.get(i), "requirements[" + i + "]");
                        requirements[i] = new String[group.size()];
                        for (int j = 0; j < group.size(); j++) requirements[i][j] = GsonHelper.m_13805_(group.get(j), "requirements[" + i + "][" + j + "]");
                    }
                    // Requirement names are not checked against the criteria here, while vanilla
                    // rejects a required criterion that isn't defined and a criterion left out of
                    // every requirement group.
                    out.put(id, new Advancement(id, names, requirements));
                } else out.put(id, new Advancement(id, names));
            } catch (RuntimeException ex) {
                LOGGER.error("Parsing error loading custom advancement {}: {}", id, ex.getMessage());
            }
        });
        advancements = out;
        LOGGER.info("Loaded {} advancements", out.size());
    }

    /** Adds or replaces one advancement (for hosts and tests). */
    public void add(Advancement advancement) {
        Map<ResourceLocation, Advancement> copy = new LinkedHashMap<>(advancements);
        copy.put(advancement.m_138327_(), advancement);
        advancements = copy;
    }

    /** getAdvancement */
    @Nullable public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
