// Stand-in for net.minecraft.world.item.Items (Minecraft 1.20.1): plain working replacement.
// The vanilla items the mod names, plus the common jewelry materials, registered as
// minecraft:<name> into BuiltInRegistries.f_257033_ when this class initialises.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    /** NETHERITE_INGOT */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    /** GOLD_NUGGET */
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    /** IRON_NUGGET */
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    /** QUARTZ */
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    /** GUNPOWDER */
    public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
    /** BARRIER */
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /** BUNDLE */
    public static final Item f_151058_ = register("bundle", new Item(new Item.Properties().m_41487_(1)));

    static {
        for (String name : new String[] {"raw_iron", "raw_gold", "raw_copper", "redstone", "coal", "flint",
                "stick", "string", "leather", "paper", "book", "glowstone_dust", "prismarine_shard",
                "prismarine_crystals", "ender_pearl", "nether_star", "echo_shard", "slime_ball", "honeycomb",
                "bone_meal", "clay_ball", "blaze_powder", "glass_bottle", "water_bucket", "bucket"}) {
            // All stack to 64, unlike vanilla, where buckets and ender pearls stack to 16 and the
            // water bucket to 1.
            register(name, new Item(new Item.Properties()));
        }
        for (String name : new String[] {"bow", "crossbow", "trident", "shield", "shears", "fishing_rod"}) {
            // A bow or trident is drawn for up to 72000 ticks; a crossbow charges in 25, plus 3.
            int use = name.equals("crossbow") ? 28 : name.equals("bow") || name.equals("trident") ? 72000 : 0;
            // All six get 384 durability, the bow's vanilla value; vanilla gives crossbow 465,
            // trident 250, shield 336, shears 238 and fishing rod 64, and lets a shield be held up
            // for 72000 ticks, not 0.
            register(name, new Item(new Item.Properties().m_41503_(384)) {
                @Override public int m_8105_(ItemStack stack) { return use; }
            });
        }
    }

    private static Item register(String name, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}
