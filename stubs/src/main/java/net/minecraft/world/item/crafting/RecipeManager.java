// Stand-in for net.minecraft.world.item.crafting.RecipeManager (Minecraft 1.20.1, with Forge's conditions): plain working replacement.
// load(ResourceManager) reads data/<ns>/recipes/**/*.json; apply(map) parses already-read JSON. A file whose
// Forge "conditions" fail is skipped; the serializer is found by "type" in BuiltInRegistries.f_256769_.
package net.minecraft.world.item.crafting;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ICondition.IContext context;
    private Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = Map.of();
    private Map<ResourceLocation, Recipe<?>> byName = Map.of();

    static {
        // The vanilla crafting serializers and type register on first use of these interfaces.
        Object init = RecipeSerializer.f_44076_;
        init = RecipeType.f_44107_;
    }

    public RecipeManager() { this(ICondition.IContext.EMPTY); }
    public RecipeManager(ICondition.IContext context) { this.context = context; }

    /** Reads every data/<ns>/recipes/**.json from the resource manager, then applies them. */
    public void load(ResourceManager manager) {
        // Minecraft's manager has no such method; it receives this id-to-JSON map from its
        // resource reload listener, which strips the "recipes/" prefix and ".json" suffix the same
        // way.
        Map<ResourceLocation, JsonElement> map = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_("recipes", loc -> loc.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("recipes/".length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().m_215508_()) {
                map.put(id, JsonParser.parseReader(reader));
            } catch (Exception ex) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, ex);
            }
        }
        apply(map);
    }

    /** Replaces all recipes with those parsed from the map (id to JSON). */
    public void apply(Map<ResourceLocation, JsonElement> map) {
        // Minecraft's apply is a protected reload-listener step that also takes the resource
        // manager and a profiler; this public one takes only the map.
        Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> byType = new HashMap<>();
        Map<ResourceLocation, Recipe<?>> all = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : map.entrySet()) {
            ResourceLocation id = e.getKey();
            if (id.m_135815_().startsWith("_")) continue;
            try {
                if (!e.getValue().isJsonObject()) throw new JsonSyntaxException("Expected a JSON object");
                JsonObject json = e.getValue().getAsJsonObject();
                if (json.has("conditions") && !CraftingHelper.processConditions(json, "conditions", context)) {
                    LOGGER.debug("Skipping loading recipe {} as its conditions were not met", id);
                    continue;
                }
                Recipe<?> recipe = fromJson(id, json, context);
                if (recipe == null) continue;
                byType.computeIfAbsent(recipe.m_6671_(), t -> new LinkedHashMap<>()).put(id, recipe);
                all.put(id, recipe);
            } catch (IllegalArgumentException | JsonParseException ex) {
                LOGGER.error("Parsing error loading recipe {}", id, ex);
            }
        }
        this.recipes = byType;
        this.byName = all;
        LOGGER.info("Loaded {} recipes", all.size());
    }


    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json, ICondition.IContext context) {
        if (!json.has("type")) throw new JsonSyntaxException("Missing type, expected to find a string");
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(type);
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.fromJson(id, json, context);
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        return new ArrayList<>((Collection<T>) (Collection<?>) byType(type).values());
    }
    /** getRecipeFor: the first recipe of the type that matches */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : byType(type).values()) {
            if (((T) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
    private Map<ResourceLocation, Recipe<?>> byType(RecipeType<?> type) { return recipes.getOrDefault(type, Collections.emptyMap()); }

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
    /** getRecipeIds */
    public Stream<ResourceLocation> m_44073_() { return new ArrayList<>(byName.keySet()).stream(); }

}
