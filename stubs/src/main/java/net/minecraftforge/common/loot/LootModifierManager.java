// Stand-in for net.minecraftforge.common.loot.LootModifierManager (Forge 1.20.1): plain working replacement.
// Reads data/forge/loot_modifiers/global_loot_modifiers.json ({"replace": bool, "entries": [ids]};
// every copy on the classpath, in order, a "replace" dropping the entries before it), decodes each
// listed data/<ns>/loot_modifiers/<path>.json with the codec registered under its "type" in
// ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, and runs the modifiers over generated loot.
package net.minecraftforge.common.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootModifierManager");
    private static final LootModifierManager INSTANCE = new LootModifierManager();
    public static final String INDEX = "data/forge/loot_modifiers/global_loot_modifiers.json";

    private Map<ResourceLocation, IGlobalLootModifier> registeredLootModifiers = Map.of();

    /** The manager the game uses (Forge keeps one per server data load). */
    public static LootModifierManager get() {
        return INSTANCE;
    }

    /** Loads from the data on {@code loader}'s classpath. */
    public void load(ClassLoader loader) {
        List<ResourceLocation> entries = new ArrayList<>();
        try {
            // Index copies come from the classpath in the class loader's order; Forge reads them
            // from the loaded data packs in pack order, so data packs outside the classpath never
            // count here.
            Enumeration<URL> indexes = loader.getResources(INDEX);
            while (indexes.hasMoreElements()) {
                JsonObject index = read(indexes.nextElement().openStream()).getAsJsonObject();
                if (index.has("replace") && index.get("replace").getAsBoolean()) entries.clear();
                for (JsonElement e : index.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(e.getAsString());
                    entries.remove(id);
                    entries.add(id);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read {}", INDEX, e);
        }
        load(entries, id -> {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            try (InputStream in = loader.getResourceAsStream(path)) {
                return in == null ? null : read(in);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** Loads the listed modifiers, reading each one's JSON through {@code reader} (null = missing). */
    public void load(List<ResourceLocation> entries, Function<ResourceLocation, @Nullable JsonElement> reader) {
        Map<ResourceLocation, IGlobalLootModifier> out = new LinkedHashMap<>();
        for (ResourceLocation id : entries) {
            JsonElement json = reader.apply(id);
            if (json == null) {
                LOGGER.warn("Could not find loot modifier {}", id);
                continue;
            }
            IGlobalLootModifier modifier = decode(id, json);
            if (modifier != null) out.put(id, modifier);
        }
        registeredLootModifiers = Collections.unmodifiableMap(out);
        LOGGER.info("Loaded {} global loot modifiers", out.size());
    }

    /** Decodes one modifier JSON through the codec registered under its "type"; null (logged) on failure. */
    @Nullable
    public static IGlobalLootModifier decode(ResourceLocation id, JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            LOGGER.error("Loot modifier {} has no type", id);
            return null;
        }
        ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(type);
        if (codec == null) {
            LOGGER.error("Unknown loot modifier type {} in {}", type, id);
            return null;
        }
        return codec.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Could not decode loot modifier {}: {}", id, error))
                .orElse(null);
    }

    private static JsonElement read(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }



    /** Runs every loaded modifier over the loot, in load order. */
    public ObjectArrayList<ItemStack> applyLootModifiers(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ObjectArrayList<ItemStack> loot = generatedLoot;
        for (IGlobalLootModifier modifier : registeredLootModifiers.values()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}
