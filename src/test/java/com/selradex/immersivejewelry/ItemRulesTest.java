/*
 * Checks the jewelry mod's items, the bench and wheel block entities and the command's branches on
 * a started Host, with the mods property set to none before any host starts. Helpers build a gold
 * ring blank of a given smithing quality, a round-cut gem from a gem id, and an item's tooltip as
 * plain strings. Block-entity tests place a station at its own position, change it, and check that
 * saves and client update tags round trip; each ends with dropContents or breakBlock so the shared
 * level keeps nothing. Command tests read host.command's return value and the lines in host.told.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.gem.GemDamage;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CreativeContents;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.DesignSketchItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryEnchanting;
import com.selradex.immersivejewelry.item.LapItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.item.UnfinishedJewelryItem;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules of the items, the stations' block entities and blocks, and the command's branches. */
class ItemRulesTest {
    static {
        // Set in a static initialiser so the property is in place before the Host field
        // initialiser of the first instance runs.
        System.setProperty("immersivejewelry.mods", "none");
    }

    private final Host host = Host.start();

    /**
     * Unlike IntegrationTest the held item is not reset here; tests that care hold a stack
     * themselves.
     */
    @BeforeEach
    void clear() {
        host.player.m_150109_().m_6211_();
        host.told.clear();
    }

    /**
     * The quality is stored as given, e.g. 0.6 for the carrier tests and 0.25 for the inspect line
     * below.
     */
    private static ItemStack blank(float quality) {
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), quality).apply(blank);
        return blank;
    }

    private static ItemStack cut(String gem) {
        // Every stone uses the same rough numbers (1, 0.8, 0.1) and the same round cut (0.7, 0.8,
        // no damage, 1), so only the gem id differs between stones.
        return CutGemItem.create(GemData.rough(ImmersiveJewelry.id(gem), 1f, 0.8f, 0.1f)
                .withCut(ImmersiveJewelry.id("round"), 0.7f, 0.8f, GemDamage.NONE, 1f));
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // A null level is passed; each line is flattened with getString so tests compare plain
        // text.
        stack.m_41720_().m_7373_(stack, null, lines, TooltipFlag.f_256752_);
        return lines.stream().map(Component::getString).toList();
    }

    // ---- the unfinished carrier ----

    @Test
    void carrierKeepsStonePositionsAndRefusesWhatItCannotRead() {
        // Three stones with an empty one in the middle, to show positions are kept.
        List<ItemStack> stones = List.of(cut("ruby"), ItemStack.f_41583_, cut("emerald"));
        CompoundTag work = new CompoundTag();
        // A Kind value the bench cannot read.
        work.m_128359_("Kind", "FROM_A_LATER_VERSION");
        ItemStack carrier = UnfinishedJewelryItem.create(blank(0.6f), stones, work);
        var contents = UnfinishedJewelryItem.contents(carrier).orElseThrow();
        // The carrier pads the stones to 8 positions: the three given keep indexes 0 to 2, and 3
        // to 7 stay empty.
        assertEquals(8, contents.stones().size());
        assertEquals(ImmersiveJewelry.id("emerald"), CutGemItem.data(contents.stones().get(2)).orElseThrow().gem());
        assertTrue(contents.stones().get(1).m_41619_(), "an empty slot stays empty");
        // The unreadable work tag is stored unchanged, and the tooltip warns that it cannot be
        // read.
        assertEquals(work, contents.work());
        assertEquals("Unfinished Gold Ring Blank", carrier.m_41786_().getString());
        assertTrue(tooltip(carrier).contains("The work on this piece cannot be read"), tooltip(carrier)::toString);

        // A readable REPAIR work instead gives the full tooltip, whose exact lines and order are
        // checked.
        ItemStack readable = UnfinishedJewelryItem.create(blank(0.6f), stones,
                new com.selradex.immersivejewelry.workstation.order.BenchWork(1L,
                        com.selradex.immersivejewelry.workstation.order.BenchWork.Kind.REPAIR, 0L).save());
        assertEquals(List.of("Work in progress", "Repairing", "2× Ruby", "Put it in a jeweler's bench clamp to go on"),
                tooltip(readable));

        // Another item with the same data is no carrier; a carrier without its frame is unreadable.
        ItemStack foreign = new ItemStack(ModItems.GEM_DUST.get());
        // A copy of the carrier's tag on another item is not read, so contents() checks the item
        // as well as the data.
        foreign.m_41751_(carrier.m_41783_().m_6426_());
        assertTrue(UnfinishedJewelryItem.contents(foreign).isEmpty());
        // Without a frame stack the carrier yields no contents.
        ItemStack frameless = UnfinishedJewelryItem.create(ItemStack.f_41583_, stones, work);
        assertTrue(UnfinishedJewelryItem.contents(frameless).isEmpty());
    }

    // ---- the bench's block entity ----

    @Test
    void benchGenerationsFollowTheirSlotGroups() {
        // Each slot group and index has a generation counter; setting a slot raises its counter by
        // exactly one, and untouched groups stay at 0.
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(),
                new BlockPos(6, 1, 6), Direction.NORTH);
        int tray = bench.generation("tray", 3);
        int supply = bench.generation("supply", 2);
        bench.setTray(3, cut("ruby"));
        bench.setSupply(2, new ItemStack(ModItems.POLISHING_COMPOUND.get()));
        bench.setDock(new ItemStack(ModItems.JEWELERS_PLIERS.get()));
        assertEquals(tray + 1, bench.generation("tray", 3));
        assertEquals(supply + 1, bench.generation("supply", 2));
        assertEquals(1, bench.generation("dock", 0));
        assertEquals(0, bench.generation("staging", 0));
        assertEquals(0, bench.generation("clamp", 0));
        // An index out of range or an unknown group gives -1: clamp and dock have only index 0,
        // sockets run 0 to 7, supplies 0 to 2 and staging 0 to 3; drawer is no counted group.
        for (String[] outside : new String[][] {{"clamp", "1"}, {"dock", "1"}, {"socket", "8"}, {"tray", "-1"},
                {"supply", "3"}, {"staging", "4"}, {"drawer", "0"}}) {
            assertEquals(-1, bench.generation(outside[0], Integer.parseInt(outside[1])), outside[0] + outside[1]);
        }
        // The counters reach a client copy with the update tag; a tag of another layout leaves them.
        JewelersBenchBlockEntity copy = new JewelersBenchBlockEntity(bench.m_58899_(), bench.m_58900_());
        copy.handleUpdateTag(bench.m_5995_());
        assertEquals(tray + 1, copy.generation("tray", 3));
        CompoundTag other = bench.m_5995_();
        // A Generations array of three entries does not fit the layout, so the copy keeps its
        // counters.
        other.m_128385_("Generations", new int[] {9, 9, 9});
        copy.handleUpdateTag(other);
        assertEquals(tray + 1, copy.generation("tray", 3));
        // Empties the bench so its items do not stay in the shared level.
        bench.dropContents();
    }

    @Test
    void benchSavesByIndexAndRecoversALegacySave() {
        BlockPos pos = new BlockPos(6, 1, 8);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        bench.setTray(5, cut("ruby"));
        // A stack of 3 is put in socket 2, but a socket holds one stone, so the loaded bench has 1
        // there.
        bench.setSocket(2, new ItemStack(ModItems.CUT_GEM.get(), 3));
        bench.setDrawerOpen(true);
        JewelersBenchBlockEntity loaded = new JewelersBenchBlockEntity(pos, bench.m_58900_());
        // A fresh entity loads the saved tag; slots are restored by index, so tray 5 is filled and
        // tray 0 stays empty.
        loaded.m_142466_(bench.m_187482_());
        assertFalse(loaded.tray(5).m_41619_());
        assertTrue(loaded.tray(0).m_41619_());
        assertEquals(1, loaded.socket(2).m_41613_(), "a socket seats one stone");
        assertTrue(loaded.drawerOpen());
        bench.dropContents();

        // A 1.1 save: the workpiece goes to the clamp; cut gems to the tray, the rest to the supplies,
        // merging up to a full stack; what does not fit waits to spill.
        CompoundTag legacy = new CompoundTag();
        // A legacy save with a Workpiece and an Escrow list: the blank goes to the clamp and the
        // ruby to tray 0. Compound 40 and 24 merge to 64 in supply 0, the 30 goes to supply 1, the
        // jeweler's pliers to supply 2; with all three supplies used, the fine pliers go to
        // Overflow.
        legacy.m_128365_("Workpiece", blank(0.5f).m_41739_(new CompoundTag()));
        ListTag escrow = new ListTag();
        for (ItemStack s : new ItemStack[] {cut("ruby"), new ItemStack(ModItems.POLISHING_COMPOUND.get(), 40),
                new ItemStack(ModItems.POLISHING_COMPOUND.get(), 24), new ItemStack(ModItems.POLISHING_COMPOUND.get(), 30),
                new ItemStack(ModItems.JEWELERS_PLIERS.get()), new ItemStack(ModItems.FINE_PLIERS.get())}) {
            escrow.add(s.m_41739_(new CompoundTag()));
        }
        legacy.m_128365_("Escrow", escrow);
        loaded.m_142466_(legacy);
        assertTrue(loaded.clamp().m_150930_(ModItems.RING_BLANK.get()));
        assertTrue(loaded.tray(0).m_150930_(ModItems.CUT_GEM.get()));
        assertEquals(64, loaded.supply(0).m_41613_());
        assertEquals(30, loaded.supply(1).m_41613_());
        assertTrue(loaded.supply(2).m_150930_(ModItems.JEWELERS_PLIERS.get()));
        assertEquals(1, loaded.m_187482_().m_128437_("Overflow", 10).size(), "the fine pliers wait to spill");
    }

    @Test
    void unreadableWorkIsKeptAndOnlyLeavesPacked() {
        BlockPos pos = new BlockPos(6, 1, 10);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        // Starts from the bench's own save, adds a Work whose Kind and Schema cannot be read, and
        // a blank in the clamp.
        CompoundTag tag = bench.m_187482_();
        CompoundTag future = new CompoundTag();
        future.m_128359_("Kind", "ENGRAVE");
        future.m_128405_("Schema", 99);
        tag.m_128365_("Work", future);
        tag.m_128365_("Clamp", blank(0.5f).m_41739_(new CompoundTag()));
        bench.m_142466_(tag);
        // Unreadable work is kept and still counts as committed, so the clamp stays occupied.
        assertTrue(bench.hasUnreadableWork() && bench.committed());
        assertFalse(bench.unpack(UnfinishedJewelryItem.create(blank(0.5f), List.of(), new CompoundTag())),
                "an occupied clamp takes no carrier");

        // Packing moves the clamp and the unread tag into a carrier and leaves the bench empty;
        // unpacking restores the flag while work() stays null.
        ItemStack carrier = bench.pack();
        assertTrue(bench.isEmpty());
        assertEquals(future, UnfinishedJewelryItem.contents(carrier).orElseThrow().work());
        assertTrue(bench.unpack(carrier));
        assertTrue(bench.hasUnreadableWork() && bench.work() == null);
        // Clearing the work ends the commitment, after which pack() hands out nothing.
        bench.setWork(null);
        assertFalse(bench.committed());
        assertTrue(bench.pack().m_41619_(), "work that is not committed is not packed");
        bench.dropContents();
    }

    @Test
    void restagingTheSameItemKeepsItsPose() {
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(),
                new BlockPos(6, 1, 12), Direction.NORTH);
        // A pose of x 6.4, y 2.8 and a 45 degree turn.
        StagingDrawer.Pose moved = new StagingDrawer.Pose(6.4f, 2.8f, 45f);
        bench.setStaged(0, cut("ruby"));
        bench.setStagedPose(0, moved);
        // Slot 1 is empty, so it keeps a default pose with turn 0.
        bench.setStagedPose(1, moved); // an empty slot takes no pose
        // Setting an equal stack again keeps slot 0's moved pose.
        bench.setStaged(0, cut("ruby"));
        assertEquals(moved, bench.stagedPose(0));
        assertTrue(bench.stagedPose(1) != moved && bench.stagedPose(1).turn() == 0f);
        bench.setStaged(0, cut("emerald"));
        assertEquals(0f, bench.stagedPose(0).turn(), "another item gets a fresh spot");
        // Slot 0 is taken, so the first empty staging slot is 1.
        assertEquals(1, bench.firstEmptyStaging());
        bench.dropContents();
    }

    // ---- the wheel and the station base ----

    @Test
    void wheelLapWearStoneClaimAndComparator() {
        BlockPos pos = new BlockPos(8, 1, 6);
        LapidaryWheelBlockEntity wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        var state = host.level.m_8055_(pos);
        // Reads 0 with no stone and 15 once a stone is set.
        assertEquals(0, state.m_60734_().m_6782_(state, host.level, pos));
        // Clearing work with no stone set is a no-op that must not throw.
        wheel.setWork(null); // no stone: nothing to clear, nothing breaks
        wheel.setStone(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 0.8f, 0.1f)));
        assertEquals(15, state.m_60734_().m_6782_(state, host.level, pos));

        ItemStack lap = new ItemStack(ModItems.EMERY_LAP.get(), 2);
        lap.m_41721_(lap.m_41776_() - 2);
        // The wheel takes one lap from the stack of 2 and returns an empty stack, since no lap was
        // fitted.
        assertTrue(wheel.swapLap(lap).m_41619_());
        assertEquals(1, wheel.lap().m_41613_());
        // Two points are left: the first wear returns false, the second returns true and leaves no
        // lap, and further wear returns false.
        assertFalse(wheel.wearLap());
        assertTrue(wheel.wearLap(), "the last point breaks it");
        assertTrue(wheel.lap().m_41619_());
        assertFalse(wheel.wearLap());
        // With no lap the tier falls back to SANDSTONE.
        assertEquals(LapItem.Tier.SANDSTONE, wheel.tier());

        // A claim reaches a client copy; the release (no Operator key) clears it there too.
        LapidaryWheelBlockEntity copy = new LapidaryWheelBlockEntity(pos, state);
        // The update tag carries the operator's id and name: the copy shows Dev and treats any
        // other UUID as another operator.
        wheel.setOperator(UUID.randomUUID(), "Dev");
        copy.handleUpdateTag(wheel.m_5995_());
        assertEquals("Dev", copy.operatorName());
        assertTrue(copy.isOperatedByOther(UUID.randomUUID()));
        // A null id releases the claim; the tag then has no Operator key, so the copy clears both
        // its flag and the name.
        wheel.setOperator(null, "Dev");
        copy.handleUpdateTag(wheel.m_5995_());
        assertFalse(copy.isOperated());
        assertNull(copy.operatorName());
        // The copy has handled two update tags, so its version is 2.
        assertEquals(2, copy.clientVersion());
        host.breakBlock(pos);
    }

    @Test
    void syncsAreThrottledAndTheWheelEasesItsSpin() {
        BlockPos pos = new BlockPos(8, 1, 8);
        LapidaryWheelBlockEntity wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        LapidaryWheelBlockEntity client = (LapidaryWheelBlockEntity) host.clientLevel.m_7702_(pos);
        // The server entity is changed and the client copy's version recorded before the syncs are
        // asked for.
        wheel.setOperator(null, null);
        int version = client.clientVersion();
        // Two requests inside the throttle interval: none arrives after one tick, and exactly one
        // after four ticks in all.
        wheel.syncSoon();
        wheel.syncSoon();
        host.tick(1);
        assertEquals(version, client.clientVersion(), "held back within the interval");
        host.tick(3);
        assertEquals(version + 1, client.clientVersion(), "two requests, one update");

        // A standalone entity outside the level, ticked by hand.
        LapidaryWheelBlockEntity spin = new LapidaryWheelBlockEntity(pos, wheel.m_58900_());
        spin.setOperator(UUID.randomUUID(), "Dev");
        // One tick with an operator sets speed to 0.044; the angle starts at 0, so renderAngle at
        // partial tick 1 is 0.044.
        LapidaryWheelBlockEntity.clientTick(host.clientLevel, pos, spin.m_58900_(), spin);
        assertEquals(0.044f, spin.speed, 1e-6);
        assertEquals(0.044f, spin.renderAngle(1f), 1e-6);
        spin.setOperator(null, null);
        // Once released the spin eases by a factor of 0.97 per tick: 0.044 becomes 0.04268.
        LapidaryWheelBlockEntity.clientTick(host.clientLevel, pos, spin.m_58900_(), spin);
        assertEquals(0.044f * 0.97f, spin.speed, 1e-6);
        host.breakBlock(pos);
    }

    // ---- items ----

    @Test
    void jewelryEnchantabilityAndNames() {
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:ruby");
        ItemStack ring = host.player.m_21205_().m_41777_();
        JewelryData data = JewelryData.get(ring).orElseThrow();
        JewelryDefinitions defs = JewelryDefinitions.current();
        // Enchantability is the product of the form, metal and finish factors, rounded and at
        // least 1; a ring without data falls back to 1.
        float expected = defs.form(data.form()).enchantability() * defs.metal(data.metal()).enchantability()
                * defs.finish(data.finish()).enchantability();
        assertEquals(Math.max(1, Math.round(expected)), JewelryEnchanting.enchantability(ring));
        assertEquals(1, JewelryEnchanting.enchantability(new ItemStack(ModItems.RING.get())));
        assertTrue(ring.m_41720_().m_8120_(ring));
        // The same ring at a count of 2 fails the check, and a ring without data fails it as well.
        ring.m_41764_(2);
        assertFalse(ring.m_41720_().m_8120_(ring), "only a single piece is enchantable");
        assertFalse(ModItems.RING.get().m_8120_(new ItemStack(ModItems.RING.get())));

        // A stone's name comes from cut data only; a rough tag on the cut item keeps the plain name.
        ItemStack roughOnCut = CutGemItem.create(GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 0.8f, 0.1f));
        assertTrue(CutGemItem.data(roughOnCut).isEmpty());
        assertEquals("Rough Ruby", RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("ruby"), 1f, 0.8f, 0.1f))
                .m_41786_().getString());
        assertEquals("Design Sketch: Trilogy Ring",
                DesignSketchItem.create(ImmersiveJewelry.id("designs/trilogy_ring")).m_41786_().getString());
    }

    @Test
    void aKnownSketchIsKeptAndACreativePlayerKeepsHis() {
        ResourceLocation design = ImmersiveJewelry.id("designs/halo_amulet");
        // The design is forgotten first so the first use tests learning it.
        DesignKnowledge.forget(host.player, design);
        // The ability flag is set only around the first use and reset in finally so later uses and
        // tests run with it false.
        host.player.m_150110_().f_35937_ = true;
        try {
            host.hold(DesignSketchItem.create(design));
            host.useItem();
            assertFalse(host.player.m_21205_().m_41619_(), "instant build keeps the sketch");
        } finally {
            host.player.m_150110_().f_35937_ = false;
        }
        // The first use taught the design, so this use keeps the sketch and tells the player it is
        // already known.
        host.useItem();
        assertFalse(host.player.m_21205_().m_41619_(), "an already known design keeps the sketch");
        assertTrue(host.told.stream().anyMatch(l -> l.equals("You already know Halo Amulet.")), host.told::toString);
    }

    @Test
    void smithedBlankKeepsItsScoreWhenCrafted() {
        ItemStack smithed = blank(0.9f);
        // Called with the level and player, the item's hook must leave the stored smithing quality
        // of 0.9 unchanged.
        smithed.m_41720_().m_7836_(smithed, host.level, host.player);
        assertEquals(0.9f, BlankData.get(smithed).orElseThrow().smithingQuality(), 1e-6);
    }

    @Test
    void creativeTabListsEveryEntryOnce() {
        JewelryDefinitions defs = JewelryDefinitions.server();
        List<ItemStack> tab = new ArrayList<>();
        // The visibility argument is ignored; every stack filled in is collected in order.
        CreativeContents.fill(defs, (stack, visibility) -> tab.add(stack));
        long metals = defs.metals().stream().filter(m -> !m.generic()).count();
        long gems = defs.gems().stream().filter(g -> !g.auto()).count();
        var blanks = tab.stream().filter(s -> s.m_41720_() instanceof JewelryBlankItem).toList();
        // One blank per form for each non-generic metal, all at quality 0.75; one rough gem per
        // non-auto gem, and one cut gem per cut of such a gem.
        assertEquals(defs.forms().size() * metals, blanks.size());
        assertTrue(blanks.stream().allMatch(s -> BlankData.get(s).orElseThrow().smithingQuality() == 0.75f));
        assertEquals(gems, tab.stream().filter(s -> s.m_150930_(ModItems.ROUGH_GEM.get())).count());
        long cuts = defs.gems().stream().filter(g -> !g.auto()).mapToLong(g -> defs.cutsFor(g).size()).sum();
        assertEquals(cuts, tab.stream().filter(s -> s.m_150930_(ModItems.CUT_GEM.get())).count());
        List<JewelryData> pieces = tab.stream().map(JewelryData::get).filter(d -> d.isPresent()).map(d -> d.get()).toList();
        // Finished pieces number forms times non-auto gems, and all are gold.
        assertEquals(defs.forms().size() * gems, pieces.size());
        assertTrue(pieces.stream().allMatch(d -> d.metal().id().equals(new ResourceLocation("minecraft", "gold"))));
    }

    // ---- the command's branches ----

    @Test
    void commandFailuresAndQualityRewrites() {
        // Failures return 0 and most tell the reason: an unknown cut or form is named.
        assertEquals(0, host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:ruby immersive_jewelry:nope"));
        assertTrue(host.told.contains("Unknown cut: immersive_jewelry:nope"), host.told::toString);
        assertEquals(0, host.command("/immersivejewelry give @s immersive_jewelry:nope minecraft:gold immersive_jewelry:ruby"));
        assertTrue(host.told.contains("Unknown form: immersive_jewelry:nope"), host.told::toString);
        // An unknown cut for givegem, an unknown design for learn and setquality with an empty
        // hand also return 0.
        assertEquals(0, host.command("/immersivejewelry givegem @s immersive_jewelry:ruby immersive_jewelry:nope"));
        assertEquals(0, host.command("/immersivejewelry learn @s immersive_jewelry:designs/nope"));
        host.hold(ItemStack.f_41583_);
        assertEquals(0, host.command("/immersivejewelry setquality cut 0.5"));

        host.hold(blank(0.25f));
        host.told.clear();
        // inspect on a blank prints one line, with smithing and integrity to three places, the
        // rework count and the fallback as a translation key.
        assertEquals(1, host.command("/immersivejewelry inspect"));
        assertEquals(List.of("blank: minecraft:gold smithing 0.250 integrity 1.000 reworks 0 fallback gui.no"), host.told);

        // The ring is given with cut round, finish polished and quality 0.9; index 1 of the
        // inventory holds it afterwards.
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:ruby immersive_jewelry:round immersive_jewelry:polished 0.9");
        host.hold(host.player.m_150109_().m_8020_(1).m_41777_());
        // Changing cut quality recomputes workmanship with 0.5 in the middle place, giving
        // Workmanship.compute(0.9, 0.5, 0.9).
        assertEquals(1, host.command("/immersivejewelry setquality cut 0.5"));
        JewelryData data = JewelryData.get(host.player.m_21205_()).orElseThrow();
        assertEquals(0.5f, data.cutQuality(), 1e-6);
        assertEquals(Workmanship.compute(0.9f, 0.5f, 0.9f), data.workmanship(), 1e-6);
        // Integrity is stored as 0.25, while workmanship keeps its value.
        assertEquals(1, host.command("/immersivejewelry setquality integrity 0.25"));
        data = JewelryData.get(host.player.m_21205_()).orElseThrow();
        assertEquals(0.25f, data.integrity(), 1e-6);
        assertEquals(Workmanship.compute(0.9f, 0.5f, 0.9f), data.workmanship(), 1e-6, "integrity leaves workmanship");
    }
}
