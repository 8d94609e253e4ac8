package com.selradex.immersivejewelry.data.form;

import com.google.gson.JsonObject;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.data.Json;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A jewelry form: which socket slot it uses, the item it becomes, its blank and its anvil pattern.
 */
public record FormDefinition(ResourceLocation id, String slot, ResourceLocation item,
                             ResourceLocation blank,
                             int maxGems, float baseIntegrity, int enchantability, int metalUnits,
                             ResourceLocation anvilPattern,
                             int sortOrder, Component name)
{
    /**
     * The slot defaults to the id path and the item defaults to the form id itself.
     * "smithing_form" wins over "blank" when both are present. The anvil pattern defaults to the
     * path plus "_blank", so "ring" becomes ImmersiveJewelry.id("ring_blank").
     */
    public static FormDefinition parse(ResourceLocation id, JsonObject o)
    {
        String path = id.m_135815_();
        return new FormDefinition(id,
            Json.string(o, "slot", path),
            o.has("item") ? Json.id(o, "item") : id,
            o.has("smithing_form") ? Json.id(o, "smithing_form") : Json.id(o, "blank"),
            Json.integer(o, "max_gems", 1, 1, 8),
            Json.num(o, "base_integrity", 1f, 0.05f, 5f),
            Json.integer(o, "enchantability", 12, 0, 100),
            Json.integer(o, "metal_units", 9, 1, 81),
            o.has("anvil_pattern") ? Json.id(o, "anvil_pattern") : ImmersiveJewelry.id(path + "_blank"),
            Json.integer(o, "sort_order", 100, -1000, 1000),
            Json.name(o, "name", "jewelry_form." + id.m_135827_() + "." + path.replace('/', '.'),
                Json.titleCase(id)));
    }

    /** A default form for an id without its own definition. */
    public static FormDefinition fallback(ResourceLocation id, ResourceLocation blank)
    {
        String path = id.m_135815_();
        // Amulets sit in the necklace slot, circlets in the head slot; other forms use their path.
        String slot = switch (path)
        {
            case "amulet" -> "necklace";
            case "circlet" -> "head";
            default -> path;
        };
        // These values mirror parse's defaults: 1 gem, integrity 1, enchantability 12, 9 metal
        // units and sort order 100.
        return new FormDefinition(id, slot, id, blank,
            1, 1f, 12, 9, ImmersiveJewelry.id(path + "_blank"), 100,
            Component.m_264568_("jewelry_form." + id.m_135827_() + "." + path, Json.titleCase(id)));
    }
}
