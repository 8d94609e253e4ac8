/*
 * Creates generic gem definitions for forge:gems item tags that have no definition of their own.
 * It first collects the items that existing gem definitions already cover through their
 * ingredient, then walks the matching tags in sorted order and adds a fixed JSON profile keyed
 * forge:<name> for each tag whose items are not all covered. Entries are only added, never
 * replaced, and the whole pass is skipped when auto-detection is turned off.
 */
package com.selradex.immersivejewelry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.util.Inventories;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Turns {@code forge:gems/*} item tags that have no definition into automatic
 * gems with generic stats.
 */
public final class GemDetector {

    /**
     * Adds an auto-gem for every {@code forge:gems/<name>} tag that is not excluded,
     * has no definition under {@code forge:<name>} and holds items not already covered
     * by a loaded definition's ingredient. Nothing already present is replaced.
     * Exclusions are matched against the bare {@code <name>}.
     */
    public static void addAutomaticGems(Map<ResourceLocation, JsonObject> gems) {
        // When tag detection is disabled the map is left exactly as loaded.
        if (!CommonConfig.get(CommonConfig.AUTO_DETECT_GEM_TAGS)) {
            return;
        }
        // Exclusion names are copied into a set for constant-time lookup against the bare tag
        // name, such as ruby for forge:gems/ruby.
        Set<String> exclusions = new HashSet<>(CommonConfig.list(CommonConfig.AUTO_GEM_EXCLUSIONS));

        // Items already covered by a loaded definition.
        Set<Item> covered = new HashSet<>();
        // Any definition with an ingredient contributes its items; definitions without one cover
        // nothing.
        for (JsonObject def : gems.values()) {
            if (def.has("ingredient")) {
                try {
                    // Parsing runs inside a try block, so one malformed ingredient only loses its
                    // own coverage and does not abort detection.
                    for (ItemStack stack : Inventories.items(Ingredient.m_288218_(def.get("ingredient"), false))) {
                        covered.add(stack.m_41720_());
                    }
                } catch (RuntimeException ignored) {
                    // An unreadable ingredient covers nothing.
                }
            }
        }

        // Only direct children of forge:gems/, no nested paths.
        List<TagKey<Item>> tags = BuiltInRegistries.f_257033_.m_203613_()
                .filter(tag -> tag.f_203868_().m_135827_().equals("forge"))
                .filter(tag -> tag.f_203868_().m_135815_().startsWith("gems/"))
                .filter(tag -> tag.f_203868_().m_135815_().indexOf('/', 5) < 0)
                .sorted(Comparator.comparing(tag -> tag.f_203868_().toString()))
                .toList();

        int added = 0;
        for (TagKey<Item> tag : tags) {
            // Strips the gems/ prefix, so forge:gems/ruby yields ruby and the definition id
            // forge:ruby.
            String name = tag.f_203868_().m_135815_().substring("gems/".length());
            ResourceLocation id = new ResourceLocation("forge", name);
            // A bare gems/ tag gives an empty name and is skipped, as are excluded names and ids
            // that already hold a definition, which keeps loaded definitions from being replaced.
            if (name.isEmpty() || exclusions.contains(name) || gems.containsKey(id)) {
                continue;
            }
            // A tag absent from the registry yields an empty list instead of failing.
            List<Item> items = BuiltInRegistries.f_257033_.m_203431_(tag)
                    .map(set -> set.m_203614_().map(Holder::m_203334_).toList())
                    .orElse(List.of());
            // A tag whose items are all already covered adds nothing; one uncovered item is enough
            // to create the auto-gem.
            if (items.isEmpty() || items.stream().allMatch(covered::contains)) {
                continue;
            }
            gems.put(id, generic(tag));
            added++;
        }
        // The count is logged only when something was added and debug logging is on.
        if (added > 0 && CommonConfig.get(CommonConfig.DEBUG_LOGGING)) {
            ImmersiveJewelry.LOGGER.info("Detected {} gem tag(s) without a definition; they use the generic gem profile", added);
        }
    }

    /**
     * Every automatic gem gets the same stats and colour, an ingredient pointing at its own tag,
     * an empty supported_cuts array and an auto flag set to true.
     */
    private static JsonObject generic(TagKey<Item> tag) {
        JsonObject o = new JsonObject();
        JsonObject ingredient = new JsonObject();
        ingredient.addProperty("tag", tag.f_203868_().toString());
        o.add("ingredient", ingredient);
        o.addProperty("hardness", 6.5F);
        o.addProperty("brittleness", 0.4F);
        o.addProperty("default_trait", ImmersiveJewelry.id("resonance").toString());
        o.addProperty("base_color", "#B8C4CC");
        JsonObject cutting = new JsonObject();
        cutting.addProperty("difficulty", 0.7F);
        cutting.addProperty("size_retention", 0.9F);
        o.add("cutting", cutting);
        o.add("supported_cuts", new JsonArray());
        o.addProperty("rarity", "uncommon");
        o.addProperty("auto", true);
        return o;
    }

    private GemDetector() {}
}
