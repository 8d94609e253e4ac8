/*
 * Drives one shared, already started host through the mod's later features: a sketch teaching a
 * design, the treasure loot modifier, the jeweler profession's job site and trades, advancement
 * awards, the fallback crafting-table blank, and migration of old ids and tags. Every test uses
 * the same static host, its single player, level and message log, so held items and told messages
 * carry over from test to test. Tests that change a global config value restore it in a finally
 * block so that later tests see the default. The mods property is set before the host starts so
 * startup already sees it.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.selradex.immersivejewelry.advancement.ModAdvancements;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.registry.ModVillagers;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.host.Host;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 27-32: sketches, treasure loot, the jeweler villager, advancements, fallback blanks, legacy migration. */
class ProgressTest {
    /**
     * Started once in start and shared by every test in the class; its player, level and told log
     * keep whatever earlier tests left in them.
     */
    static Host host;

    @BeforeAll
    static void start() {
        // Without Immersive Smithing, so the fallback blank recipes are offered.
        System.setProperty("immersivejewelry.mods", "none");
        host = Host.start();
    }

    /**
     * Resolves a translated message under the mod's message prefix, so assertions compare against
     * the same text the player was told; for example message("sketch_unknown") looks up
     * message.immersive_jewelry.sketch_unknown.
     */
    private static String message(String key) {
        return Component.m_237115_("message.immersive_jewelry." + key).getString();
    }

    @Test
    void usingASketchTeachesItsDesign() {
        // Picks the first design recipe flagged as a sketch design; the test needs one the client
        // does not know yet, which the assertFalse below checks before anything is used.
        JewelryDesignRecipe design = host.server.m_129894_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get())
                .stream().filter(JewelryDesignRecipe::sketch).findFirst().orElseThrow();
        assertFalse(WorkstationClient.knows(design));
        // The sketch is built from the design's id, so using it must both record the design for
        // the server player and reach the client copy checked after.
        host.hold(DesignSketchItem.create(design.m_6423_()));
        host.useItem();
        assertTrue(DesignKnowledge.knows(host.player, design));
        assertTrue(WorkstationClient.knows(design), "the client learns it through KnownDesignsPacket");
        assertTrue(host.player.m_21205_().m_41619_(), "the sketch is used up");

        // An id with no matching design: the item must be refused with the sketch_unknown message
        // and left in the hand.
        host.hold(DesignSketchItem.create(ImmersiveJewelry.id("designs/no_such_design")));
        host.useItem();
        assertTrue(host.told.contains(message("sketch_unknown")), host.told::toString);
        assertFalse(host.player.m_21205_().m_41619_(), "a sketch of an unknown design is kept");
    }

    @Test
    void treasureModifierAddsGemsToAChestRoll() {
        // The multiplier is global config, so the finally block resets it to 1.0 even when an
        // assertion fails.
        ServerConfig.GEM_LOOT_CHANCE_MULTIPLIER.set(10.0); // every gem roll succeeds
        try {
            // Runs every loot modifier over an empty drop list with a fixed seed, so any stack in
            // the result was added by a modifier; the table id marks the roll as a dungeon chest.
            ObjectArrayList<ItemStack> loot = LootModifierManager.get().applyLootModifiers(new ObjectArrayList<>(),
                    new LootContext(host.level, RandomSource.m_216335_(1), Map.of(),
                            new ResourceLocation("minecraft", "chests/simple_dungeon")));
            assertTrue(loot.stream().anyMatch(s -> s.m_150930_(ModItems.ROUGH_GEM.get())), loot::toString);
            assertTrue(loot.stream().anyMatch(s -> s.m_150930_(ModItems.DESIGN_SKETCH.get())), loot::toString);

            // Same seed and empty list but a block table id: the result must stay empty, so the
            // gem and sketch additions are limited to chest tables even at the raised chance.
            ObjectArrayList<ItemStack> notChest = LootModifierManager.get().applyLootModifiers(new ObjectArrayList<>(),
                    new LootContext(host.level, RandomSource.m_216335_(1), Map.of(),
                            new ResourceLocation("minecraft", "blocks/stone")));
            assertTrue(notChest.isEmpty(), notChest::toString);
        } finally {
            ServerConfig.GEM_LOOT_CHANCE_MULTIPLIER.set(1.0);
        }
    }

    @Test
    void jewelerWorksAtTheBenchAndTradesByLevel() {
        BlockPos pos = new BlockPos(3, 1, 3);
        host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        var state = host.level.m_8055_(pos);
        // Finds the point-of-interest type whose check accepts the placed bench's state;
        // orElseThrow fails the test if no such type is registered.
        Holder<PoiType> site = BuiltInRegistries.f_256941_.m_203611_().filter(h -> h.m_203334_().m_148692_(state))
                .findFirst().orElseThrow();
        VillagerProfession jeweler = ModVillagers.JEWELER.get();
        // The site must carry the acquirable_job_site tag and be accepted by both of the jeweler's
        // site predicates.
        assertTrue(site.m_203656_(TagKey.m_203882_(Registries.f_256805_,
                new ResourceLocation("minecraft", "acquirable_job_site"))));
        assertTrue(jeweler.acquirableJobSite().test(site) && jeweler.heldJobSite().test(site));

        // Posting the trades event fills this map, keyed by villager level, with the listings the
        // mod adds for the jeweler; levels 1 to 5 are read back below.
        var trades = new Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>>();
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, jeweler));
        // A fixed seed so every listing makes the same random choices on each run.
        RandomSource random = RandomSource.m_216335_(3);
        List<ItemStack> sold = new ArrayList<>();
        for (int level = 1; level <= 5; level++) {
            // The host has no villagers: the player stands in as the trader entity in the level.
            List<MerchantOffer> offers = trades.get(level).stream()
                    .map(l -> l.m_213663_(host.player, random)).filter(Objects::nonNull).toList();
            // Every listing at a level must produce an offer; a listing that returned null would
            // be filtered out above and make the two counts differ.
            assertEquals(trades.get(level).size(), offers.size(), "level " + level);
            // Only each offer's result stack is kept; the three checks below look across all five
            // levels together.
            offers.forEach(o -> sold.add(o.m_45368_()));
        }
        assertTrue(sold.stream().anyMatch(s -> s.m_150930_(ModItems.ROUGH_GEM.get())));
        assertTrue(sold.stream().anyMatch(s -> s.m_150930_(ModItems.DESIGN_SKETCH.get())));
        assertTrue(sold.stream().anyMatch(s -> JewelryData.get(s).isPresent()), "a master sells jewelry");

        var farmer = new Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>>();
        // A profession named farmer whose site predicates reject everything; the mod's listener
        // must leave its map untouched.
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(farmer, new VillagerProfession("farmer",
                h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null)));
        assertTrue(farmer.isEmpty(), "other professions are left alone");
    }

    @Test
    void advancementsAreAwarded() throws IllegalAccessException {
        // Reflects over the public fields of ModAdvancements and treats every static String as an
        // advancement id, so a newly added id constant is covered without editing this test;
        // fields of any other kind are skipped.
        for (Field f : ModAdvancements.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
            String id = (String) f.get(null);
            // Each id must resolve to a loaded advancement under the mod namespace before it is
            // awarded.
            Advancement adv = host.server.m_129889_().m_136041_(ImmersiveJewelry.id(id));
            assertNotNull(adv, id);
            ModAdvancements.award(host.player, id);
            // The award must show as complete on this player's record of that advancement.
            assertTrue(host.player.m_8960_().m_135996_(adv).m_8193_(), id);
        }
        ModAdvancements.award(host.player, "no_such_advancement"); // quietly nothing
    }

    @Test
    void fallbackBlankRecipeCraftsAStampedBlank() {
        // Looks up the fallback gold ring recipe by id; the cast to ShapedRecipe below assumes it
        // is shaped.
        CraftingRecipe recipe = host.server.m_129894_().m_44013_(RecipeType.f_44107_).stream()
                .filter(r -> r.m_6423_().equals(ImmersiveJewelry.id("fallback/ring_gold"))).findFirst().orElseThrow();
        // A 3 by 3 grid with no menu, which is enough to match and assemble.
        var grid = new TransientCraftingContainer(null, 3, 3);
        var ingredients = recipe.m_7527_();
        int width = ((ShapedRecipe) recipe).m_44220_();
        // Copies the first choice of each ingredient into the grid, mapping the recipe's row-major
        // index onto a 3-wide grid: with width 2, index 3 is row 1, column 1, so it goes to slot
        // 1*3+1 = 4. Ingredients with no choices leave their cell empty.
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack[] items = ingredients.get(i).m_43908_();
            if (items.length > 0) grid.m_6836_(i / width * 3 + i % width, items[0].m_41777_());
        }
        // Matching the filled grid through the recipe lookup, rather than using recipe directly,
        // checks that the layout built above is recognised.
        CraftingRecipe found = host.server.m_129894_().m_44015_(RecipeType.f_44107_, grid, host.level).orElseThrow();
        ItemStack blank = found.m_5874_(grid, host.level.m_9598_());
        // Blank data is read only after this call, so the stamping checked below is expected to
        // come from it.
        blank.m_41720_().m_7836_(blank, host.level, host.player); // as the result slot does
        BlankData data = BlankData.get(blank).orElseThrow();
        assertSame(ModItems.RING_BLANK.get(), blank.m_41720_());
        assertEquals(new ResourceLocation("minecraft", "gold"), data.metal().id());
        // The smithing quality must equal the configured fallback value, within float rounding.
        assertEquals(CommonConfig.get(CommonConfig.FALLBACK_SMITHING_QUALITY), data.smithingQuality(), 1e-6);

        CommonConfig.REQUIRE_SMITHING.set(true); // the pack requires smithing: no crafting-table blanks
        try {
            // Reloads data so the recipe set is rebuilt with the flag on; the fallback id must
            // then be absent.
            host.reloadData();
            assertTrue(host.server.m_129894_().m_44043_(recipe.m_6423_()).isEmpty());
        } finally {
            // Restores the flag and reloads again so later tests in the shared host see the
            // fallback recipes.
            CommonConfig.REQUIRE_SMITHING.set(false);
            host.reloadData();
        }
    }

    @Test
    void legacyIdsRemapAndOldNbtConverts() throws Exception {
        // An item tag in the old format: an old item id and a materials compound naming metal and
        // gem by bare name.
        CompoundTag old = TagParser.m_129359_("{id:\"jewelcraft:material_ring\",Count:1b,"
                + "tag:{JewelcraftMaterials:{metal:\"gold\",gem:\"diamond\"}}}");
        // Loading the stack must remap the id to the ring and turn the old materials into jewelry
        // data; the bare gold ends up under minecraft and diamond under the mod namespace.
        ItemStack ring = ItemStack.m_41712_(old);
        assertSame(ModItems.RING.get(), ring.m_41720_());
        JewelryData data = JewelryData.get(ring).orElseThrow();
        assertEquals(new ResourceLocation("minecraft", "gold"), data.metal().id());
        assertEquals(ImmersiveJewelry.id("diamond"), data.principal().gem());

        // A missing-mappings event for two old profession ids: jeweler has a target, tinker covers
        // the unknown case.
        MissingMappingsEvent missing = new MissingMappingsEvent(Map.of(ForgeRegistries.Keys.VILLAGER_PROFESSIONS,
                List.of(new ResourceLocation("jewelcraft", "jeweler"), new ResourceLocation("jewelcraft", "tinker"))));
        MinecraftForge.EVENT_BUS.post(missing);
        // The assertions below rely on the mappings coming back in the order they were given,
        // jeweler first and tinker second.
        var mappings = missing.getMappings(ForgeRegistries.Keys.VILLAGER_PROFESSIONS, "jewelcraft");
        assertSame(ModVillagers.JEWELER.get(), mappings.get(0).getTarget());
        assertEquals(MissingMappingsEvent.Action.DEFAULT, mappings.get(1).getAction(), "an unknown old id stays missing");
    }
}
