/*
 * Moves content from the jewelcraft namespace into this mod. During registration it adds aliases
 * from the legacy item, block, POI and profession ids to their replacements. When mappings are
 * missing, it remaps every legacy entry whose target is registered. convertInPlace turns a stack
 * tag's legacy compound into JewelryData at one fixed default quality, stores the legacy compound
 * under the new root and then removes the old key; legacyInset later reads the inset back from
 * that stored compound. Legacy metal and gem paths are resolved through fixed tables, and unlisted
 * paths fall back to the forge namespace.
 */
package com.selradex.immersivejewelry.migration;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.quality.Workmanship;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Migration from Jewelcraft. Three parts:
 *
 * <ul>
 *   <li>{@link #onRegister} and {@link #onMissingMappings} map the original mod's registry keys
 *       to this mod's, so ids already stored in a world still resolve;</li>
 *   <li>{@link #convertInPlace} rewrites the inner {@code JewelcraftMaterials} compound as
 *       an immersive_jewelry compound;</li>
 *   <li>the legacy inset stays in the stored data so {@link #legacyInset} can still hand it
 *       back.</li>
 * </ul>
 *
 * Stack conversion is gated by {@code ENABLE_LEGACY_CONVERSION}.
 */
public final class LegacyJewelcraft {
    public static final String NAMESPACE = "jewelcraft";
    public static final String LEGACY_TAG = "JewelcraftMaterials";

    /** Quality given to converted legacy pieces, which carry none of their own. */
    public static final float DEFAULT_QUALITY = 0.65F;

    /**
     * Keys are bare paths under NAMESPACE and values are full ids; the legacy jewelry box maps to
     * the vanilla chest instead of an item of this mod.
     */
    private static final Map<String, String> ITEMS = Map.of(
            "material_ring", "immersive_jewelry:ring",
            "material_amulet", "immersive_jewelry:amulet",
            "material_bracelet", "immersive_jewelry:bracelet",
            "material_circlet", "immersive_jewelry:circlet",
            "jeweler_bench", "immersive_jewelry:jewelers_bench",
            "jewelry_box", "minecraft:chest"
    );
    private static final Map<String, String> BLOCKS = Map.of(
            "jeweler_bench", "immersive_jewelry:jewelers_bench"
    );
    private static final Map<String, String> POIS = Map.of(
            "jeweler_bench", "immersive_jewelry:jewelers_bench"
    );
    private static final Map<String, String> PROFESSIONS = Map.of(
            "jeweler", "immersive_jewelry:jeweler"
    );

    /** Legacy metal path to a material id; unknown paths fall back to the forge namespace. */
    private static final Map<String, String> METALS = Map.of(
            "iron", "minecraft:iron",
            "gold", "minecraft:gold",
            "copper", "minecraft:copper",
            "netherite", "minecraft:netherite",
            "ancient_metal", "cataclysm:ancient_metal",
            "black_steel", "cataclysm:black_steel",
            "witherite", "cataclysm:witherite",
            "ignitium", "cataclysm:ignitium",
            "cursium", "cataclysm:cursium"
    );

    /** Legacy gem path to the nearest gem this mod actually has. */
    private static final Map<String, String> GEMS = Map.of(
            "amethyst", "immersive_jewelry:amethyst",
            "diamond", "immersive_jewelry:diamond",
            "emerald", "immersive_jewelry:emerald",
            "lapis", "immersive_jewelry:lapis",
            "quartz", "immersive_jewelry:quartz",
            "nether_quartz", "immersive_jewelry:quartz",
            "onyx", "immersive_jewelry:onyx",
            "true_onyx", "immersive_jewelry:onyx"
    );

    /**
     * Each alias call returns at once unless the event is for its own registry, so this one
     * handler serves all four registries.
     */
    public static void onRegister(RegisterEvent event) {
        alias(event, ForgeRegistries.Keys.ITEMS, ITEMS);
        alias(event, ForgeRegistries.Keys.BLOCKS, BLOCKS);
        alias(event, ForgeRegistries.Keys.POI_TYPES, POIS);
        alias(event, ForgeRegistries.Keys.VILLAGER_PROFESSIONS, PROFESSIONS);
    }

    private static <T> void alias(RegisterEvent event, ResourceKey<? extends Registry<T>> key,
                                  Map<String, String> ids) {
        if (!event.getRegistryKey().equals(key)) return;
        var registry = event.getForgeRegistry();
        // Aliases are added only when the registry is the concrete ForgeRegistry type; any other
        // registry implementation gets none.
        if (registry instanceof ForgeRegistry<?> forge) {
            ids.forEach((from, to) -> forge
                    .addAlias(new ResourceLocation(NAMESPACE, from), new ResourceLocation(to)));
        }
    }

    public static void onMissingMappings(MissingMappingsEvent event) {
        remap(event, ForgeRegistries.Keys.ITEMS, ForgeRegistries.ITEMS, ITEMS);
        remap(event, ForgeRegistries.Keys.BLOCKS, ForgeRegistries.BLOCKS, BLOCKS);
        remap(event, ForgeRegistries.Keys.POI_TYPES, ForgeRegistries.POI_TYPES, POIS);
        remap(event, ForgeRegistries.Keys.VILLAGER_PROFESSIONS, ForgeRegistries.VILLAGER_PROFESSIONS, PROFESSIONS);
    }

    private static <T> void remap(MissingMappingsEvent event, ResourceKey<? extends Registry<T>> key,
                                  IForgeRegistry<T> registry, Map<String, String> ids) {
        // Mappings whose path is not in the table, or whose target id is not registered, are
        // skipped and stay unresolved.
        for (var mapping : event.getMappings(key, NAMESPACE)) {
            final String target = ids.get(mapping.getKey().m_135815_());
            if (target == null) continue;

            final T value = registry.getValue(new ResourceLocation(target));
            if (value == null) continue;

            mapping.remap(value);
            ImmersiveJewelry.LOGGER.info("Remapped legacy {} {} to {}",
                    key.m_135782_().m_135815_(), mapping.getKey(), target);
        }
    }

    /** Rewrites a legacy tag unless it is already converted; gated on the config. */
    public static void convertInPlace(JewelryItem item, CompoundTag tag) {
        // Tag type 10 is the compound type and is checked for both keys. A tag that already holds
        // an immersive_jewelry compound is left alone even if a legacy compound is still present.
        // The config gate is read only after this check.
        if (!tag.m_128425_(LEGACY_TAG, 10) || tag.m_128425_("immersive_jewelry", 10)) {
            return;
        }
        if (!CommonConfig.get(CommonConfig.ENABLE_LEGACY_CONVERSION)) return;

        final CompoundTag legacy = tag.m_128469_(LEGACY_TAG);
        final JewelryData data = convert(item.form(), legacy);

        // The legacy compound is stored under Legacy so that legacyInset can still find the inset,
        // and Version records the current format; the legacy key is removed only after the new
        // root is in place.
        final CompoundTag root = data.save();
        root.m_128365_("Legacy", legacy.m_6426_());
        root.m_128405_("Version", JewelryNbt.VERSION);
        tag.m_128365_("immersive_jewelry", root);
        tag.m_128473_(LEGACY_TAG);

        if (CommonConfig.get(CommonConfig.DEBUG_LOGGING)) {
            ImmersiveJewelry.LOGGER.info("Converted legacy Jewelcraft {} ({} / {})", item.form(),
                    legacy.m_128461_("metal"), legacy.m_128461_("gem"));
        }
    }

    public static JewelryData convert(ResourceLocation form, CompoundTag legacy) {
        final MetalRef metal = MetalRef.of(metalId(legacy.m_128461_("metal")));
        final ResourceLocation gem = gemId(legacy);

        // A single round stone at the default quality.
        final GemData stone = new GemData(gem, 1.0F, 1.0F, DEFAULT_QUALITY, 0.2F,
                ImmersiveJewelry.id("round"), DEFAULT_QUALITY, GemDamage.NONE, 1.0F);

        // The piece gets exactly one stone, no engraving-like optional parts, and workmanship
        // computed from three equal default qualities, so every converted piece of the same form,
        // metal and gem ends up with the same stats.
        return new JewelryData(form, metal, List.of(stone), null,
                ImmersiveJewelry.id("polished"), DEFAULT_QUALITY, DEFAULT_QUALITY,
                Workmanship.compute(DEFAULT_QUALITY, DEFAULT_QUALITY, DEFAULT_QUALITY), 1.0F, 0,
                Set.of(), null, true, null);
    }

    public static ResourceLocation metalId(String legacy) {
        final String mapped = METALS.get(legacy);
        // Example: "gold" maps to minecraft:gold, while "tin", which is not in the table, becomes
        // forge:tin; if parsing returns null, iron is used instead.
        final ResourceLocation id = ResourceLocation.m_135820_(mapped != null ? mapped : "forge:" + legacy);
        return id != null ? id : new ResourceLocation("minecraft", "iron");
    }

    /** The gem matching the stored inset if known, otherwise the one named by the legacy gem path. */
    public static ResourceLocation gemId(CompoundTag legacy) {
        // The inset item is checked first, so a server gem definition for that item takes priority
        // over the name table; only when no definition is found does the method fall through to
        // the stored gem path.
        if (legacy.m_128425_("inset", 10)) {
            final ItemStack inset = ItemStack.m_41712_(legacy.m_128469_("inset"));
            final GemDefinition def = JewelryDefinitions.server().gemForSource(inset);
            if (def != null) return def.id();
        }
        final String name = legacy.m_128461_("gem");
        final String mapped = GEMS.get(name);
        // Example: "quartz" and "nether_quartz" both give immersive_jewelry:quartz, while an
        // unlisted "ruby" becomes forge:ruby; a null parse falls back to this mod's diamond.
        final ResourceLocation id = ResourceLocation.m_135820_(mapped != null ? mapped : "forge:" + name);
        return id != null ? id : ImmersiveJewelry.id("diamond");
    }

    // --- reverse access --------------------------------------------------------

    /** The stored legacy inset as a single item, or empty if there is none. */
    public static ItemStack legacyInset(ItemStack piece) {
        // This reads the Legacy compound written by convertInPlace; a piece that was never
        // converted, or whose legacy data had no inset, returns the shared empty stack.
        final CompoundTag root = JewelryNbt.root(piece);
        if (root == null || !root.m_128425_("Legacy", 10)) return ItemStack.f_41583_;

        final CompoundTag legacy = root.m_128469_("Legacy");
        if (!legacy.m_128425_("inset", 10)) return ItemStack.f_41583_;

        final ItemStack inset = ItemStack.m_41712_(legacy.m_128469_("inset"));
        // Whatever count was stored, a non-empty inset is cut down to one item so that only a
        // single gem is handed back; an empty result is returned unchanged.
        if (!inset.m_41619_()) inset.m_41764_(1);
        return inset;
    }

    private LegacyJewelcraft() {}
}
