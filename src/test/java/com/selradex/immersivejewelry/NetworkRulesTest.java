/*
 * Exercises the mod's rules end to end against a running host with every integrated mod loaded.
 * Packet tests encode into a fresh buffer and decode from the same buffer, then compare against
 * the original or its capped form. They also hand-build forged buffers that claim more entries
 * than allowed and expect the reader to throw. Other tests change one config value, check the
 * effect, and restore that value in a finally block so later tests see the usual settings. Block
 * tests place stations, read their tooltips or state, and then break them or empty them.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.config.CommonConfig;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.gem.GemRarity;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.loot.TreasureGemsModifier;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.KnownDesignsPacket;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.network.packet.WorkClosePacket;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.network.packet.WorkPrefsPacket;
import com.selradex.immersivejewelry.network.packet.WornAppearancePacket;
import com.selradex.immersivejewelry.particle.GemParticleOptions;
import com.selradex.immersivejewelry.quality.MetalworkGrade;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.JewelryDesignSerializer;
import com.selradex.immersivejewelry.recipe.ModConditions;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModParticles;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.registry.ModVillagers;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.Test;

import snownee.jade.api.PlainBlockAccessor;

/**
 * Rules of the packets' wire forms, designs and their knowledge, loot, trades, particles,
 * inventories and the integrations (all integrated mods loaded).
 */
class NetworkRulesTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test starts its own
     * host.
     */
    private final Host host = Host.start();

    /**
     * Each round trip gets its own growable heap buffer, so leftover bytes from one encode never
     * reach another decode.
     */
    private static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /**
     * Produces a ring with gold metal and a ruby through the give command, so the packet tests
     * work on a fully populated jewelry stack and not a hand-built one.
     */
    private ItemStack giveRing() {
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:ruby");
        ItemStack ring = host.player.m_21205_().m_41777_();
        host.player.m_150109_().m_6211_();
        return ring;
    }

    // ---- packets ----

    @Test
    void packetListsAreCappedOnWriteAndRefusedOverTheCapOnRead() {
        List<ResourceLocation> many = new ArrayList<>();
        // 600 ids is more than the cap, so the round trip shows the writer cutting the list down
        // to its first MAX entries, not rejecting it.
        for (int i = 0; i < 600; i++) many.add(ImmersiveJewelry.id("d" + i));
        FriendlyByteBuf out = buf();
        new KnownDesignsPacket(many, true).encode(out);
        KnownDesignsPacket known = KnownDesignsPacket.decode(out);
        assertEquals(many.subList(0, KnownDesignsPacket.MAX), known.learned());
        assertTrue(known.requireSketches());
        FriendlyByteBuf forged = buf();
        // A forged length prefix of MAX + 1 with no entries after it: the reader must reject the
        // count before it reads any ids.
        forged.m_130130_(KnownDesignsPacket.MAX + 1);
        assertThrows(IllegalArgumentException.class, () -> KnownDesignsPacket.decode(forged));

        List<WorkSample> samples = new ArrayList<>();
        // 14 samples go in and the decoded packet holds only the first 10, so the sample list is
        // also cut on write.
        for (int i = 0; i < 14; i++) samples.add(new WorkSample(i * 300, 4095 - i, i, i, 3, WorkSample.FLAG_DIP));
        out = buf();
        new WorkInputPacket(new BlockPos(1, 2, 3), 7, 99L, 5, 40, samples).encode(out);
        assertEquals(new WorkInputPacket(new BlockPos(1, 2, 3), 7, 99L, 5, 40, samples.subList(0, 10)),
                WorkInputPacket.decode(out));
        FriendlyByteBuf tooMany = buf();
        // The forged buffer writes the fields in wire order: position, int, long, then two
        // varints. The sample count byte therefore lands where the reader expects it.
        tooMany.m_130064_(BlockPos.f_121853_);
        tooMany.writeInt(0);
        tooMany.writeLong(0);
        tooMany.m_130130_(0);
        tooMany.m_130130_(0);
        // One past MAX_SAMPLES in the count byte must make decoding throw, even though no samples
        // follow it.
        tooMany.writeByte(WorkInputPacket.MAX_SAMPLES + 1);
        assertThrows(IllegalArgumentException.class, () -> WorkInputPacket.decode(tooMany));

        ItemStack ring = giveRing();
        // Nine sanitized copies go out and only MAX_SLOTS come back. The decoded stack keeps the
        // gems but drops the maker, so sanitizing strips identity and keeps appearance.
        List<ItemStack> slots = new ArrayList<>(Collections.nCopies(9, WornAppearancePacket.sanitize(ring)));
        out = buf();
        new WornAppearancePacket(3, slots).encode(out);
        WornAppearancePacket worn = WornAppearancePacket.decode(out);
        assertEquals(WornAppearancePacket.MAX_SLOTS, worn.slots().size());
        JewelryData seen = JewelryData.get(worn.slots().get(0)).orElseThrow();
        assertEquals(JewelryData.get(ring).orElseThrow().gems(), seen.gems());
        assertNull(seen.maker(), "the maker is not shown to others");
        // A stack that is not jewelry sanitizes to an empty stack.
        assertTrue(WornAppearancePacket.sanitize(new ItemStack(ModItems.GEM_DUST.get())).m_41619_());

        // A command's arguments are read with a bounded budget.
        CompoundTag args = new CompoundTag();
        args.m_128359_("Design", "immersive_jewelry:designs/solitaire_ring");
        // The ordinary command, with a short design id, must survive the round trip unchanged.
        WorkCommandPacket command = new WorkCommandPacket(BlockPos.f_121853_, 3, 12, 77L, WorkCommand.SEAT, args);
        out = buf();
        command.encode(out);
        assertEquals(command, WorkCommandPacket.decode(out));
        CompoundTag huge = new CompoundTag();
        // A 5000-character string goes past the read budget for the tag. The encoder still writes
        // it, and the failure only shows up on decode.
        huge.m_128359_("Design", "x".repeat(5000));
        FriendlyByteBuf big = buf();
        new WorkCommandPacket(BlockPos.f_121853_, 3, 12, 77L, WorkCommand.SEAT, huge).encode(big);
        assertThrows(RuntimeException.class, () -> WorkCommandPacket.decode(big));

        out = buf();
        SyncDefinitionsPacket.of(JewelryDefinitions.server()).encode(out);
        // The definitions sync carries the server's raw JSON, and the client side must get that
        // JSON back exactly.
        assertEquals(JewelryDefinitions.server().raw(), SyncDefinitionsPacket.decode(out).json());
    }

    @Test
    void closeNeedsTheLeaseTokenAndPreferencesReachTheServer() {
        BlockPos pos = new BlockPos(3, 1, -3);
        host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        host.hold(ItemStack.f_41583_);
        host.use(pos);
        WorkSessionManager.Lease lease = WorkSessionManager.leaseFor(host.player, pos);
        // A token off by one, then the right token at the position above the wheel: both closes
        // must leave the lease in place.
        WorkClosePacket.close(host.player, pos, lease.token + 1);
        WorkClosePacket.close(host.player, pos.m_7494_(), lease.token);
        assertTrue(WorkSessionManager.lease(host.player).isPresent());
        // Only the matching position and token together release the lease.
        WorkClosePacket.close(host.player, pos, lease.token);
        assertTrue(WorkSessionManager.lease(host.player).isEmpty());
        host.breakBlock(pos);

        // The packet is sent from the client side, and the assertion reads the stored preferences
        // by the player's UUID on the server.
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(new WorkPrefsPacket(true, false)));
        assertEquals(new WorkSessionManager.Preferences(true, false), WorkSessionManager.preferences(host.player.m_20148_()));
        // Resets the stored preferences so later tests do not inherit them.
        WorkSessionManager.setPreferences(host.player, WorkSessionManager.Preferences.NONE);
    }

    // ---- designs ----

    @Test
    void designJsonDefaultsBoundsAndWireForm() {
        // The JSON gives gem_slots but no stones, gives allowed_gems as a plain string, and leaves
        // out points, protection and tightness. That makes the defaults and fallbacks visible.
        JsonObject json = JsonParser.parseString("{\"form\": \"immersive_jewelry:amulet\", \"gem_slots\": 3,"
                + " \"setting\": {\"style\": \"bezel\"}, \"allowed_gems\": \"immersive_jewelry:ruby\","
                + " \"allowed_cuts\": [\"immersive_jewelry:round\"]}").getAsJsonObject();
        JewelryDesignSerializer serializer = new JewelryDesignSerializer();
        JewelryDesignRecipe design = serializer.m_6729_(ImmersiveJewelry.id("designs/amulets/halo"), json);
        // With stones absent, stones takes gem_slots. The bezel defaults then give 6 points per
        // stone, so totalPoints is 3 × 6 = 18.
        assertEquals(3, design.stones(), "stones falls back to gem_slots");
        assertEquals(SettingStyle.BEZEL, design.style());
        assertEquals(6, design.pointsPerStone());
        assertEquals(1.3f, design.protection(), 1e-6);
        assertEquals(1f, design.tightness(), 1e-6);
        assertEquals(18, design.totalPoints());
        assertTrue(design.allowedGems().isEmpty(), "allowed_gems counts only as an array");
        // The translation key comes from the id path "designs/amulets/halo": the "designs/" prefix
        // is dropped and the slash becomes a dot.
        assertEquals("design.immersive_jewelry.amulets.halo",
                ((TranslatableContents) design.name().m_214077_()).m_237508_());
        JsonObject tooMany = json.deepCopy();
        tooMany.addProperty("stones", 9);
        // Nine stones is over the serializer's bound, so parsing throws instead of clamping.
        assertThrows(JsonParseException.class, () -> serializer.m_6729_(design.id(), tooMany));
        // A null cut, or a cut missing from allowed_cuts, is refused.
        assertFalse(design.allowsCut(null));
        assertFalse(design.allowsCut(ImmersiveJewelry.id("oval")));
        // A rough gem is refused whatever its type and values.
        assertFalse(design.accepts(GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 1f, 0f)), "a rough stone never fits");
        assertTrue(design.blankItem(JewelryDefinitions.server()).m_150930_(ModItems.AMULET_FRAME.get()));

        FriendlyByteBuf out = buf();
        // Writes the design to the wire and reads it back under the same id.
        serializer.m_6178_(out, design);
        JewelryDesignRecipe read = serializer.m_8005_(design.id(), out);
        assertEquals(design.name().getString(), read.name().getString());
        // The name is compared only as text. The record is rebuilt with the original name so that
        // equality checks every other field that was read back.
        assertEquals(design, new JewelryDesignRecipe(read.id(), read.form(), read.stones(), read.style(),
                read.pointsPerStone(), read.tightness(), read.protection(), read.allowedCuts(), read.allowedGems(),
                read.allowedFinishes(), read.sketch(), read.sortOrder(), design.name(), read.workProfile()));
    }

    @Test
    void sketchKnowledgeAndTheDesignList() {
        List<JewelryDesignRecipe> all = host.server.m_129894_().m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get());
        JewelryDesignRecipe sketch = all.stream().filter(JewelryDesignRecipe::sketch).findFirst().orElseThrow();
        // Forgetting first makes the starting state known, whatever earlier tests taught this
        // player.
        DesignKnowledge.forget(host.player, sketch.m_6423_());
        assertFalse(DesignKnowledge.knows(host.player, sketch));
        assertFalse(DesignKnowledge.available(host.player, host.level).contains(sketch));
        // With the sketch requirement off, every design counts as known. The available list then
        // holds all designs, in non-decreasing sortOrder.
        ServerConfig.REQUIRE_DESIGN_SKETCHES.set(false);
        try {
            assertTrue(DesignKnowledge.knows(host.player, sketch));
            List<JewelryDesignRecipe> available = DesignKnowledge.available(host.player, host.level);
            assertEquals(all.size(), available.size());
            for (int i = 1; i < available.size(); i++) {
                assertTrue(available.get(i - 1).sortOrder() <= available.get(i).sortOrder(), available::toString);
            }
        } finally {
            ServerConfig.REQUIRE_DESIGN_SKETCHES.set(true);
        }
        // learn returns true here because the design was just forgotten.
        assertTrue(DesignKnowledge.learn(host.player, sketch.m_6423_()));
        assertTrue(DesignKnowledge.knows(host.player, sketch));
        DesignKnowledge.forget(host.player, sketch.m_6423_());
        assertFalse(DesignKnowledge.knows(host.player, sketch));
    }

    @Test
    void fallbackBlanksNeedAllThreeConditions() {
        // Fallback blanks need three things: the smithing integration off, fallback recipes on,
        // and smithing not required. With smithing loaded and the integration on, the first one
        // fails.
        assertFalse(ModConditions.fallbackBlanksAllowed(), "smithing is loaded");
        CommonConfig.ENABLE_SMITHING_INTEGRATION.set(false);
        try {
            // The integration is off with the other two settings in their usual state, so all
            // three conditions hold.
            assertTrue(ModConditions.fallbackBlanksAllowed());
            CommonConfig.ENABLE_FALLBACK_BLANK_RECIPES.set(false);
            assertFalse(ModConditions.fallbackBlanksAllowed());
            CommonConfig.ENABLE_FALLBACK_BLANK_RECIPES.set(true);
            // Fallback recipes are back on, but requiring smithing blocks them again.
            CommonConfig.REQUIRE_SMITHING.set(true);
            assertFalse(ModConditions.fallbackBlanksAllowed());
        } finally {
            // Restores both toggles this test changed.
            CommonConfig.REQUIRE_SMITHING.set(false);
            CommonConfig.ENABLE_SMITHING_INTEGRATION.set(true);
        }
    }

    // ---- loot and trades ----

    @Test
    void treasureRollsRespectRarityAndTheSwitch() {
        LootContext context = new LootContext(host.level, RandomSource.m_216335_(5), Map.of(),
                new ResourceLocation("minecraft", "chests/simple_dungeon"));
        // The modifier is built with no conditions, a chance of 1, a count of 3 and a rarity index
        // of RARE. So all three gems drop, and each one's rarity checks out as RARE.
        TreasureGemsModifier rareOnly = new TreasureGemsModifier(new LootItemCondition[0], 1f, 3, 0f,
                GemRarity.RARE.ordinal());
        ObjectArrayList<ItemStack> loot = rareOnly.apply(new ObjectArrayList<>(), context);
        assertEquals(3, loot.size(), "a sure chance drops every gem");
        for (ItemStack stone : loot) {
            ResourceLocation gem = RoughGemItem.data(stone).orElseThrow().gem();
            assertEquals(GemRarity.RARE, JewelryDefinitions.server().gem(gem).rarity(), gem::toString);
        }
        // A chance of 0 drops nothing even with a count of 3.
        assertTrue(new TreasureGemsModifier(new LootItemCondition[0], 0f, 3, 0f, 0)
                .apply(new ObjectArrayList<>(), context).isEmpty());
        ServerConfig.ENABLE_GEM_LOOT.set(false);
        try {
            // With the gem-loot switch off, even a sure chance adds nothing.
            assertTrue(rareOnly.apply(new ObjectArrayList<>(), context).isEmpty());
        } finally {
            ServerConfig.ENABLE_GEM_LOOT.set(true);
        }
    }

    @Test
    void jewelerOffersFollowTheConfig() {
        var trades = new Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>>();
        // Posting the event fills the map by trader level with the jeweler's listings.
        MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, ModVillagers.JEWELER.get()));
        RandomSource random = RandomSource.m_216335_(11);
        // Capping villager workmanship at 0.3 must show up exactly in the master-level pieces.
        ServerConfig.VILLAGER_MAX_WORKMANSHIP.set(0.3);
        try {
            // Listings that produce no offer return null and are filtered out before a jewelry
            // piece is looked for.
            List<MerchantOffer> master = trades.get(5).stream().map(l -> l.m_213663_(host.player, random))
                    .filter(Objects::nonNull).toList();
            JewelryData piece = master.stream().map(o -> JewelryData.get(o.m_45368_())).filter(d -> d.isPresent())
                    .findFirst().orElseThrow().get();
            assertEquals(0.3f, piece.workmanship(), 1e-4);
            // The second level-4 listing returns no offer when it has no trader to read a level
            // from.
            assertNull(trades.get(4).get(1).m_213663_(null, random), "a sketch needs the trader's level");
            // With the jeweler disabled, every listing at every level returns null.
            ServerConfig.ENABLE_VILLAGER_JEWELER.set(false);
            for (var level : trades.values()) {
                for (var listing : level) assertNull(listing.m_213663_(host.player, random));
            }
        } finally {
            // Puts back the values the test overrode.
            ServerConfig.VILLAGER_MAX_WORKMANSHIP.set(0.78);
            ServerConfig.ENABLE_VILLAGER_JEWELER.set(true);
        }
    }

    // ---- Jade ----

    @Test
    void jadeReadsTheStationsInterior() {
        // The first registered Jade provider, which renders the station tooltips.
        var jade = host.jade.get(0);
        BlockPos pos = new BlockPos(-3, 1, 3);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), 0.5f).apply(blank);
        bench.setClamp(blank);
        bench.setTray(0, new ItemStack(ModItems.CUT_GEM.get()));
        // One cut gem in slot 0 and two in slot 3 give the "3 stones on the tray" line.
        bench.setTray(3, new ItemStack(ModItems.CUT_GEM.get(), 2));
        bench.setDrawerOpen(true);
        bench.setWork(new BenchWork(1L, BenchWork.Kind.ASSEMBLE, 0L));
        bench.setOperator(UUID.randomUUID(), "Alex");
        // One tick lets the client level see the bench state before the tooltip is read.
        host.tick(1);
        List<String> lines = jade.tooltip(PlainBlockAccessor.of(host.clientLevel, pos, host.localPlayer)).strings();
        // Lines come in this order: clamp contents with grade, work progress, tray count, drawer
        // state, then operator.
        assertEquals(List.of("Gold Ring Blank (" + MetalworkGrade.of(0.5f).displayName().getString() + ")",
                "Planning: 0%", "3 stones on the tray", "Drawer open: 0 of 4 staged", "In use by Alex"), lines);
        // Clears the operator and work and drops the contents so the bench leaves nothing behind.
        bench.setOperator(null, null);
        bench.setWork(null);
        bench.dropContents();

        BlockPos at = new BlockPos(-3, 1, 1);
        LapidaryWheelBlockEntity wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), at, Direction.NORTH);
        ItemStack lap = new ItemStack(ModItems.EMERY_LAP.get());
        // Damage of 30 sets how much of the lap is left.
        lap.m_41721_(30);
        wheel.swapLap(lap);
        host.tick(1);
        lines = jade.tooltip(PlainBlockAccessor.of(host.clientLevel, at, host.localPlayer)).strings();
        // The percentage left is round((1 − 30 / max damage) × 100). With a maximum of 120, for
        // example, that is round(75.0) = 75%. With no stone on the wheel the first line reads "No
        // stone".
        assertEquals(List.of("No stone", "Lap: Emery Lap (" + Math.round((1 - 30f / lap.m_41776_()) * 100) + "% left)"), lines);
        host.breakBlock(at);
    }

    // ---- particles, inventories, smithing ----

    @Test
    void gemParticleOptionsReadBackWhatTheyWrite() throws Exception {
        var type = ModParticles.GEM_SPARKLE.get();
        // 0xFF00AA is 16711850 in decimal, which is the number in the text form.
        GemParticleOptions options = new GemParticleOptions(type, 0xFF00AA, 1.234f);
        String text = options.m_5942_();
        // The size is written with two decimals, so 1.234 becomes 1.23 in text.
        assertEquals("immersive_jewelry:gem_sparkle 16711850 1.23", text);
        StringReader reader = new StringReader(text);
        // The cursor is placed at the space after the particle id, since the reader parses only
        // the fields that follow it.
        reader.setCursor(text.indexOf(' '));
        // Text parsing gives back 1.23, while the buffer round trip below keeps the exact 1.234.
        assertEquals(new GemParticleOptions(type, 0xFF00AA, 1.23f), type.m_107509_().m_5739_(type, reader));
        FriendlyByteBuf out = buf();
        options.m_7711_(out);
        assertEquals(options, type.m_107509_().m_6507_(type, out));
    }

    @Test
    void inventoriesTakeInSlotOrderOrNothing() {
        var inventory = host.player.m_150109_();
        inventory.m_6211_();
        inventory.m_6836_(0, new ItemStack(ModItems.GEM_DUST.get(), 4));
        // Four dust in slot 0 and eight in slot 5 make 12 in all.
        inventory.m_6836_(5, new ItemStack(ModItems.GEM_DUST.get(), 8));
        Ingredient dust = Ingredient.m_43929_(ModItems.GEM_DUST.get());
        // Asking for 13 of the 12 returns null and takes nothing, as the unchanged count of 12
        // shows.
        assertNull(Inventories.take(host.player, dust, 13));
        assertEquals(12, Inventories.count(host.player, dust));
        // Taking 10 returns two stacks: all 4 from slot 0, then 6 from slot 5, which leaves 2
        // there.
        assertEquals(2, Inventories.take(host.player, dust, 10).size());
        assertTrue(inventory.m_8020_(0).m_41619_());
        assertEquals(2, inventory.m_8020_(5).m_41613_());
        // A null ingredient or a count of 0 is always satisfied.
        assertTrue(Inventories.has(host.player, null, 99) && Inventories.has(host.player, dust, 0));

        ItemStack placeholder = new ItemStack(Items.f_42127_);
        placeholder.m_41714_(Component.m_237113_("Any gem"));
        // A renamed placeholder used as an ingredient matches nothing in the inventory.
        assertEquals(0, Inventories.count(host.player, Ingredient.m_43927_(placeholder)));
        // A display stack for a count of 0 still shows a count of 1.
        assertEquals(1, Inventories.display(dust, 0).m_41613_());
        // Empties the inventory so later tests start clear.
        inventory.m_6211_();
    }

    @Test
    void smithingRecyclingScalesWithIntegrityAndTheBlacklistHoldsFamiliesBack() {
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        int units = JewelryDefinitions.server().form(ImmersiveJewelry.id("ring")).metalUnits();
        MetalRef gold = MetalRef.of(new ResourceLocation("minecraft", "gold"));
        new BlankData(gold, 0.5f, 0.4f, 0, false, null).apply(blank);
        // The recycling value is the form's metal units scaled by integrity, with a floor of 1.
        // With 4 units, 4 × 0.4 = 1.6 rounds to 2.
        assertEquals(Math.max(1, Math.round(units * 0.4f)), ImmersiveSmithingAPI.getRecyclingValue(blank).orElseThrow().units());
        new BlankData(gold, 0.5f, 0f, 0, false, null).apply(blank);
        // Zero integrity still recycles for the minimum of 1 unit.
        assertEquals(1, ImmersiveSmithingAPI.getRecyclingValue(blank).orElseThrow().units());
        // A blank with no blank data has no recycling value at all.
        assertTrue(ImmersiveSmithingAPI.getRecyclingValue(new ItemStack(ModItems.RING_BLANK.get())).isEmpty());

        ResourceLocation goldRing = ImmersiveJewelry.id("smithing/ring/minecraft/gold");
        assertTrue(ImmersiveSmithingAPI.getRecipes(host.level.m_9598_()).stream().anyMatch(r -> r.id().equals(goldRing)));
        // Blacklisting gold removes the gold ring smithing recipe from the list.
        CommonConfig.SMITHING_METAL_BLACKLIST.set(List.of("minecraft:gold"));
        try {
            assertFalse(ImmersiveSmithingAPI.getRecipes(host.level.m_9598_()).stream().anyMatch(r -> r.id().equals(goldRing)));
        } finally {
            // Restores the blacklist to the two entries used elsewhere.
            CommonConfig.SMITHING_METAL_BLACKLIST.set(List.of("forge:lead", "forge:uranium"));
        }
    }
}
