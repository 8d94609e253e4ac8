/*
 * Registers every item of the mod: finished jewelry and matching blanks for four forms, rough and
 * cut gems, tools, crafting materials, and block items for the two workstation blocks. Each
 * jewelry item and its blank share a JewelryForms constant, which ties a blank to the piece it
 * becomes. Entries are built lazily when the item registry event fires, which is what lets the
 * BlockItem suppliers read ModBlocks.
 */
package com.selradex.immersivejewelry.registry;

import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.HandbookItem;
import com.selradex.immersivejewelry.item.HintItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.PliersItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.jewelry.JewelryForms;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Must stay declared above the entries, because static fields initialise in textual order and
     * each entry calls ITEMS.register.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "immersive_jewelry");

    /**
     * RING and RING_BLANK both use JewelryForms.RING, so adding a form means adding both a jewelry
     * item and a blank with the same constant.
     */
    public static final RegistryObject<JewelryItem> RING = ITEMS.register("ring",
            () -> new JewelryItem(JewelryForms.RING, jewelry()));
    public static final RegistryObject<JewelryItem> AMULET = ITEMS.register("amulet",
            () -> new JewelryItem(JewelryForms.AMULET, jewelry()));
    public static final RegistryObject<JewelryItem> BRACELET = ITEMS.register("bracelet",
            () -> new JewelryItem(JewelryForms.BRACELET, jewelry()));
    public static final RegistryObject<JewelryItem> CIRCLET = ITEMS.register("circlet",
            () -> new JewelryItem(JewelryForms.CIRCLET, jewelry()));

    public static final RegistryObject<JewelryBlankItem> RING_BLANK = ITEMS.register("ring_blank",
            () -> new JewelryBlankItem(JewelryForms.RING, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<JewelryBlankItem> AMULET_FRAME = ITEMS.register("amulet_frame",
            () -> new JewelryBlankItem(JewelryForms.AMULET, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<JewelryBlankItem> BRACELET_BLANK = ITEMS.register("bracelet_blank",
            () -> new JewelryBlankItem(JewelryForms.BRACELET, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<JewelryBlankItem> CIRCLET_FRAME = ITEMS.register("circlet_frame",
            () -> new JewelryBlankItem(JewelryForms.CIRCLET, new Item.Properties().m_41487_(16)));

    public static final RegistryObject<RoughGemItem> ROUGH_GEM = ITEMS.register("rough_gem",
            () -> new RoughGemItem(new Item.Properties()));
    public static final RegistryObject<CutGemItem> CUT_GEM = ITEMS.register("cut_gem",
            () -> new CutGemItem(new Item.Properties()));

    /**
     * The two pliers differ only in the float passed to PliersItem and in their property chains;
     * how that float is used lies in PliersItem.
     */
    public static final RegistryObject<PliersItem> JEWELERS_PLIERS = ITEMS.register("jewelers_pliers",
            () -> new PliersItem(1.0f, new Item.Properties().m_41503_(192)));
    public static final RegistryObject<PliersItem> FINE_PLIERS = ITEMS.register("fine_pliers",
            () -> new PliersItem(1.3f, new Item.Properties().m_41503_(640).m_41497_(Rarity.UNCOMMON)));
    /**
     * Lap tiers come from the LapItem.Tier enum rather than from a number, so a new lap tier needs
     * a constant there as well as an entry here.
     */
    public static final RegistryObject<LapItem> EMERY_LAP = ITEMS.register("emery_lap",
            () -> new LapItem(LapItem.Tier.EMERY, new Item.Properties().m_41503_(48)));
    public static final RegistryObject<LapItem> DIAMOND_LAP = ITEMS.register("diamond_lap",
            () -> new LapItem(LapItem.Tier.DIAMOND, new Item.Properties().m_41503_(256).m_41497_(Rarity.UNCOMMON)));
    /**
     * Typed as plain Item although built as a HintItem, so callers see only the Item API; the
     * string passed to HintItem matches the registry name.
     */
    public static final RegistryObject<Item> POLISHING_COMPOUND = ITEMS.register("polishing_compound",
            () -> new HintItem(new Item.Properties(), "polishing_compound"));
    public static final RegistryObject<Item> GEM_DUST = ITEMS.register("gem_dust",
            () -> new HintItem(new Item.Properties(), "gem_dust"));
    public static final RegistryObject<DesignSketchItem> DESIGN_SKETCH = ITEMS.register("design_sketch",
            () -> new DesignSketchItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<HandbookItem> JEWELERS_HANDBOOK = ITEMS.register("jewelers_handbook",
            () -> new HandbookItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<UnfinishedJewelryItem> UNFINISHED_JEWELRY = ITEMS.register("unfinished_jewelry",
            () -> new UnfinishedJewelryItem(new Item.Properties().m_41487_(1)));

    /**
     * Block items resolve their block through ModBlocks at registration time; Forge fills the
     * block registry before the item registry, so get() returns a value here.
     */
    public static final RegistryObject<Item> LAPIDARY_WHEEL = ITEMS.register("lapidary_wheel",
            () -> new BlockItem(ModBlocks.LAPIDARY_WHEEL.get(), new Item.Properties()));
    public static final RegistryObject<Item> JEWELERS_BENCH = ITEMS.register("jewelers_bench",
            () -> new BlockItem(ModBlocks.JEWELERS_BENCH.get(), new Item.Properties()));

    /**
     * Returns a new Properties on each call; sharing one builder across the four jewelry items
     * would let a change made for one leak into the others.
     */
    private static Item.Properties jewelry() {
        return new Item.Properties().m_41487_(1);
    }

    private ModItems() {}
}
