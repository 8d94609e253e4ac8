/*
 * Drives the jeweler's bench end to end on a started Host. Walk-up clicks place items, and
 * client-sent WorkCommandPacket and WorkInputPacket messages carry commands and tool samples. The
 * helpers share what those packets need: a clock pushed ahead by every send, sequence and step
 * counters kept above the client recorder's, the work id from the client copy of the bench, and
 * the lease token from WorkstationClient. Each test checks slots, work and stage, the messages
 * told to the player, and the posted events.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.event.JewelryCraftedEvent;
import com.selradex.immersivejewelry.api.event.JewelryReworkedEvent;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.util.Feedback;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 18-23: the jeweler's bench, worked through walk-up clicks and the client's work packets. */
class BenchTest {
    /** Milliseconds the host clock runs ahead: streamed input is paid for by time passing. */
    private static volatile long ahead;
    /** Packet numbers and steps past those the client's own recorder uses, which the server then follows. */
    private static int seq = 1 << 20;
    /**
     * Both counters start at 1 << 20, which is 1048576. send pre-increments seq, so its first
     * command is 1048577, while stream sends inputSeq before raising it, so the first input packet
     * is 1048576. Being static, both keep climbing across tests.
     */
    private static int inputSeq = 1 << 20;

    static {
        // Runs once when the class loads, before any Host starts. The clock reads real nanoseconds
        // plus ahead milliseconds times 1,000,000, so after three send calls it runs 150 ms fast.
        Util.timeSource = () -> System.nanoTime() + ahead * 1_000_000L;
    }

    /**
     * JUnit builds a new instance for each test by default. Each test therefore gets its own Host,
     * event lists and step counter, while the static clock offset and sequence counters carry
     * over.
     */
    private final Host host = Host.start();
    private final List<JewelryCraftedEvent> crafted = new ArrayList<>();
    private final List<JewelryReworkedEvent> reworked = new ArrayList<>();
    /**
     * stream gives each batch the current value as its first step and then adds the batch size, so
     * steps stay contiguous across packets.
     */
    private int step = 1 << 20;

    @BeforeEach
    void reset() {
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        host.told.clear();
        // These listeners join the global bus in every test, and each appends to its own
        // instance's list. Only events posted during this test therefore reach the lists it
        // asserts on.
        MinecraftForge.EVENT_BUS.addListener((JewelryCraftedEvent e) -> crafted.add(e));
        MinecraftForge.EVENT_BUS.addListener((JewelryReworkedEvent e) -> reworked.add(e));
    }

    // ---- the player's hands ----

    private static ItemStack blank() {
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), 0.8f).apply(blank);
        return blank;
    }

    private ItemStack cutDiamond() {
        // The command puts the gem in the inventory. find then returns the first CUT_GEM stack it
        // meets, or EMPTY if none was given.
        host.command("/immersivejewelry givegem @s immersive_jewelry:diamond immersive_jewelry:round");
        return find(ModItems.CUT_GEM.get());
    }

    private ItemStack find(net.minecraft.world.item.Item item) {
        var inventory = host.player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(item)) return inventory.m_8020_(i);
        }
        return ItemStack.f_41583_;
    }

    private int slotOf(net.minecraft.world.item.Item item) {
        var inventory = host.player.m_150109_();
        // Unlike find, this walks only the f_35974_ list and returns an index. The -1 for an
        // absent item is how planADesign and packAndUnpack show that an item left the inventory.
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            if (inventory.f_35974_.get(i).m_150930_(item)) return i;
        }
        return -1;
    }

    private boolean advanced(String id) {
        var advancement = host.server.m_129889_().m_136041_(ImmersiveJewelry.id(id));
        return host.player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /** Walks up with the stack in hand and clicks the bench. */
    private void useWith(BlockPos pos, ItemStack stack) {
        // The hand is emptied afterwards, so the next use, such as the bare click in bench, starts
        // empty-handed.
        host.hold(stack);
        host.use(pos);
        host.hold(ItemStack.f_41583_);
    }

    /** A bench with the given piece clamped, pliers docked, polishing compound in the supplies; open at the player. */
    private JewelersBenchBlockEntity bench(BlockPos pos, ItemStack piece) {
        // Clicks in order: piece, pliers, four polishing compound, then a bare click to open the
        // bench. placeAndTake checks that each landed in the clamp, dock and supply 0.
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        useWith(pos, piece);
        useWith(pos, new ItemStack(ModItems.JEWELERS_PLIERS.get()));
        useWith(pos, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 4));
        host.use(pos);
        // Without the lease, later packets would carry token 0, the value that revokes a session.
        assertNotEquals(0, WorkstationClient.token(pos), "the client holds the lease: " + host.told);
        return bench;
    }

    // ---- the client's packets ----

    private void send(BlockPos pos, WorkCommand command, Object... args) {
        CompoundTag tag = new CompoundTag();
        // args alternate key and value. Integer, Float and String values become their tag types
        // and anything else is cast to Boolean, so a stray type throws ClassCastException.
        for (int i = 0; i < args.length; i += 2) {
            String key = (String) args[i];
            Object value = args[i + 1];
            if (value instanceof String s) tag.m_128359_(key, s);
            else if (value instanceof Integer n) tag.m_128405_(key, n);
            else if (value instanceof Float f) tag.m_128350_(key, f);
            else tag.m_128379_(key, (Boolean) value);
        }
        // The work id is read before the clock moves. Each command then costs 50 ms of host time
        // and goes out from the client with the current token and the next seq.
        long workId = workId(pos);
        ahead += 50;
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkCommandPacket(pos, WorkstationClient.token(pos), ++seq, workId, command, tag)));
    }

    /** The work id as the client's copy of the bench shows it. */
    private long workId(BlockPos pos) {
        // Reads the client level's copy of the block entity, so the id matches what the client
        // would send. It is 0 while no work exists, as before SELECT_DESIGN.
        BenchWork work = ((JewelersBenchBlockEntity) host.clientLevel.m_7702_(pos)).work();
        return work == null ? 0L : work.id();
    }

    /** Streams samples ten to a packet, as fast as the clock allows. */
    private void stream(BlockPos pos, List<WorkSample> samples) {
        // With ten samples to a packet, the 63 samples of three prongs go as six full packets and
        // one of three. Each sample adds 20 ms to the clock.
        for (int i = 0; i < samples.size(); i += WorkInputPacket.MAX_SAMPLES) {
            List<WorkSample> batch = samples.subList(i, Math.min(samples.size(), i + WorkInputPacket.MAX_SAMPLES));
            long workId = workId(pos);
            int first = step;
            step += batch.size();
            ahead += 20L * batch.size();
            host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                    new WorkInputPacket(pos, WorkstationClient.token(pos), workId, inputSeq++, first, batch)));
        }
    }

    /** Pliers on one prong: closing to the travel given, or prying it open gently enough not to strain the metal; then let go. */
    private static void prong(List<WorkSample> out, int point, float travel, boolean pry) {
        for (int k = 1; k <= 20; k++) {
            // Prying raises the travel by 0.045 per sample up to the target. With a target of 0.8
            // it reaches 0.765 at k = 17 and holds 0.8 from k = 18. Closing holds the target for
            // all 20 samples.
            float t = pry ? Math.min(travel, 0.045f * k) : travel;
            out.add(new WorkSample(SimIO.toUnit12(t), 0, 0, point, 1, 1 | (pry ? WorkSample.FLAG_PRY : 0)));
        }
        // A final sample with the flags cleared lets go, making 21 samples per prong.
        out.add(new WorkSample(0, 0, 0, point, 1, 0));
    }

    // ---- the jobs ----

    @Test
    void placeAndTake() {
        BlockPos pos = new BlockPos(2, 1, 0);
        JewelersBenchBlockEntity bench = bench(pos, blank());
        assertTrue(bench.clamp().m_150930_(ModItems.RING_BLANK.get()));
        assertTrue(bench.dock().m_150930_(ModItems.JEWELERS_PLIERS.get()));
        assertEquals(4, bench.supply(0).m_41613_());
        cutDiamond();

        // The gem goes from its inventory slot into tray slot 3, and TAKE brings it back out,
        // leaving the tray empty.
        send(pos, WorkCommand.PLACE, "From", slotOf(ModItems.CUT_GEM.get()), "Target", "tray", "Index", 3);
        assertTrue(bench.tray(3).m_150930_(ModItems.CUT_GEM.get()));
        send(pos, WorkCommand.TAKE, "Target", "tray", "Index", 3);
        assertTrue(bench.tray(3).m_41619_());
        // Staging needs the drawer out.
        send(pos, WorkCommand.STAGE_IN, "From", slotOf(ModItems.CUT_GEM.get()), "Count", 0);
        assertTrue(host.told.contains(Feedback.message("drawer_closed").getString()), host.told::toString);
        assertTrue(bench.staged(0).m_41619_());
        send(pos, WorkCommand.DRAWER, "Open", true);
        send(pos, WorkCommand.STAGE_IN, "From", slotOf(ModItems.CUT_GEM.get()), "Count", 0);
        assertTrue(bench.staged(0).m_150930_(ModItems.CUT_GEM.get()));
        // The pose is stored as sent: the turn of 30 reads back unchanged.
        send(pos, WorkCommand.STAGE_POSE, "Index", 0, "X", 6.3f, "Z", 2.9f, "Turn", 30f);
        assertEquals(30f, bench.stagedPose(0).turn());
        // Moving the staged gem to the work empties staged slot 0 and puts the gem in tray 0.
        send(pos, WorkCommand.MOVE_STAGED, "Index", 0, "Count", 0, "To", "work");
        assertTrue(bench.staged(0).m_41619_());
        assertTrue(bench.tray(0).m_150930_(ModItems.CUT_GEM.get()));

        // What the cursor carries goes into the drawer at a spot, or into a supply slot.
        host.player.f_36095_.m_142503_(new ItemStack(ModItems.JEWELERS_PLIERS.get()));
        // Staged slot 0 is free again after that move, so the pliers land there.
        send(pos, WorkCommand.STAGE_AT, "X", 8.65f, "Z", 1.8f, "Turn", 0f, "Count", 0);
        assertTrue(bench.staged(0).m_150930_(ModItems.JEWELERS_PLIERS.get()));
        host.player.f_36095_.m_142503_(new ItemStack(ModItems.POLISHING_COMPOUND.get(), 2));
        send(pos, WorkCommand.SLOT, "Group", "supply", "Index", 0, "Kind", "pickup", "Button", 0);
        assertEquals(6, bench.supply(0).m_41613_());

        // Sneaking with an empty hand takes the idle blank back.
        host.sneak(true);
        host.use(pos);
        host.sneak(false);
        assertTrue(bench.clamp().m_41619_());
        assertTrue(slotOf(ModItems.RING_BLANK.get()) >= 0);
        // A gold nugget is a supply by Forge's nuggets tag, with no piece clamped.
        useWith(pos, new ItemStack(Items.f_42587_));
        assertTrue(bench.supply(1).m_150930_(Items.f_42587_), host.told::toString);
    }

    @Test
    void planADesign() {
        BlockPos pos = new BlockPos(-2, 1, 0);
        JewelersBenchBlockEntity bench = bench(pos, blank());
        cutDiamond();

        // The trilogy ring is a sketch this player never learned.
        send(pos, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/trilogy_ring");
        assertNull(bench.work());
        assertTrue(host.told.contains(Feedback.message("design_unavailable").getString()), host.told::toString);

        send(pos, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/solitaire_ring");
        assertEquals(ImmersiveJewelry.id("designs/solitaire_ring"), bench.work().design());
        // Burnished is selected only here; setStonesAndFinishARing never selects a finish and
        // still ends with polished.
        send(pos, WorkCommand.SELECT_FINISH, "Finish", "immersive_jewelry:burnished");
        assertEquals(ImmersiveJewelry.id("burnished"), bench.work().finish());
        // PREPARE pulls the gem the design needs from the inventory into tray 0, so slotOf then
        // finds none.
        send(pos, WorkCommand.PREPARE, "Design", "immersive_jewelry:designs/solitaire_ring");
        assertTrue(bench.tray(0).m_150930_(ModItems.CUT_GEM.get()), host.told::toString);
        assertEquals(-1, slotOf(ModItems.CUT_GEM.get()));
        send(pos, WorkCommand.SEAT, "Tray", 0, "Socket", 0, "Dx", 0f, "Dy", 0f, "Turn", 0f);
        assertFalse(bench.socket(0).m_41619_());

        // With no prong touched yet, cancelling clears the work and returns the seated gem from
        // socket 0 to tray 0.
        send(pos, WorkCommand.CANCEL_PLAN);
        assertNull(bench.work());
        assertTrue(bench.socket(0).m_41619_());
        assertTrue(bench.tray(0).m_150930_(ModItems.CUT_GEM.get()));
    }

    @Test
    void setStonesAndFinishARing() {
        BlockPos pos = new BlockPos(0, 1, 2);
        // Read before the work, so the last check can see the experience rise.
        int xp = host.player.f_36079_;
        JewelersBenchBlockEntity bench = bench(pos, blank());
        // The gem's data is read before useWith hands that same stack to the bench, so it can be
        // compared with the finished ring.
        GemData gem = CutGemItem.data(cutDiamond()).orElseThrow();
        useWith(pos, find(ModItems.CUT_GEM.get()));
        send(pos, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/solitaire_ring");
        send(pos, WorkCommand.SEAT, "Tray", 0, "Socket", 0, "Dx", 0f, "Dy", 0f, "Turn", 0f);

        // The first touch of the pliers commits the plan; one prong set is not yet the stone secured.
        List<WorkSample> setting = new ArrayList<>();
        prong(setting, 0, 0.8f, false);
        stream(pos, setting);
        send(pos, WorkCommand.FINISH_WORK);
        assertTrue(host.told.contains(Feedback.message("stones_not_secured").getString()), host.told::toString);
        setting.clear();
        // Prongs 1 to 3 add 63 samples to the first prong's 21. With all four set, FINISH_WORK
        // moves the work to FINISHING.
        for (int p = 1; p < 4; p++) prong(setting, p, 0.8f, false);
        stream(pos, setting);
        send(pos, WorkCommand.FINISH_WORK);
        assertEquals(BenchWork.Stage.FINISHING, bench.work().stage(), host.told::toString);

        // Polishing cloth over every row of the ring, until the surface is done.
        List<WorkSample> polish = new ArrayList<>();
        // Six rows of 60 samples make 360 in all, sent as 36 packets that push the clock 7,200 ms
        // ahead. Before toUnit12, the first value cycles from 0 to 0.95 three times per row, and
        // the row value steps 0, 0.2 and so on up to 1.0.
        for (int row = 0; row < 6; row++) {
            for (int k = 0; k < 60; k++) {
                polish.add(new WorkSample(SimIO.toUnit12((k * 0.05f) % 1f), SimIO.toUnit12(row / 5f), 0x999, 0, 3, 1));
            }
        }
        stream(pos, polish);

        // No FINISH_WORK follows the polishing: the streamed samples alone are expected to
        // complete the ring.
        assertTrue(bench.clamp().m_41720_() instanceof JewelryItem, host.told::toString);
        JewelryData ring = JewelryData.get(bench.clamp()).orElseThrow();
        assertEquals(gem.gem(), ring.gems().get(0).gem());
        assertEquals(ImmersiveJewelry.id("designs/solitaire_ring"), ring.design());
        assertEquals(ImmersiveJewelry.id("polished"), ring.finish());
        assertEquals(1, crafted.size());
        assertEquals(3, bench.supply(0).m_41613_(), "the finish took its polishing compound");
        assertTrue(advanced("set_in_stone"));
        host.tick(5);
        assertTrue(host.player.f_36079_ > xp, "the experience orb reached the player");
    }

    @Test
    void reworkAPiece() {
        BlockPos pos = new BlockPos(0, 1, -2);
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        JewelersBenchBlockEntity bench = bench(pos, find(ModItems.RING.get()).m_41777_());
        host.player.m_150109_().m_6211_();

        // Retighten starts first, and a second BEGIN while it is open is refused with
        // work_in_progress. FINISH_WORK then closes the retighten with no samples streamed.
        send(pos, WorkCommand.BEGIN, "Kind", "retighten");
        send(pos, WorkCommand.BEGIN, "Kind", "remove");
        assertTrue(host.told.contains(Feedback.message("work_in_progress").getString()), host.told::toString);
        send(pos, WorkCommand.FINISH_WORK);
        assertNull(bench.work());
        assertEquals(JewelryReworkedEvent.Action.RETIGHTENED, reworked.get(0).getAction());

        // Removal: pry every prong open, then lift the stone out.
        send(pos, WorkCommand.BEGIN, "Kind", "remove");
        List<WorkSample> pry = new ArrayList<>();
        // All four prongs are pried with prong's ramp, 84 samples in all, before the stone is
        // lifted from socket 0.
        for (int p = 0; p < 4; p++) prong(pry, p, 0.8f, true);
        stream(pos, pry);
        send(pos, WorkCommand.LIFT, "Socket", 0);
        GemData stone = CutGemItem.data(bench.tray(0)).orElseThrow(() -> new AssertionError(host.told.toString()));
        assertEquals(ImmersiveJewelry.id("diamond"), stone.gem());
        assertTrue(bench.clamp().m_150930_(ModItems.RING_BLANK.get()));
        assertEquals(JewelryReworkedEvent.Action.STONES_REMOVED, reworked.get(1).getAction());
        assertTrue(advanced("recovered_stone"));
    }

    @Test
    void packAndUnpack() {
        BlockPos pos = new BlockPos(2, 1, 2);
        JewelersBenchBlockEntity bench = bench(pos, blank());
        useWith(pos, cutDiamond());
        // PACK before any design or prong is refused, and the blank stays clamped.
        send(pos, WorkCommand.PACK);
        assertTrue(host.told.contains(Feedback.message("nothing_to_pack").getString()), host.told::toString);
        assertFalse(bench.clamp().m_41619_());

        send(pos, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/solitaire_ring");
        send(pos, WorkCommand.SEAT, "Tray", 0, "Socket", 0, "Dx", 0f, "Dy", 0f, "Turn", 0f);
        List<WorkSample> touch = new ArrayList<>();
        // One touch of the pliers commits the plan, as the check below confirms.
        prong(touch, 0, 0.5f, false);
        stream(pos, touch);
        assertTrue(bench.committed());

        // Packing clears the clamp, the socket and the work, and leaves an UNFINISHED_JEWELRY
        // carrier in the inventory.
        send(pos, WorkCommand.PACK);
        assertTrue(bench.clamp().m_41619_() && bench.socket(0).m_41619_() && bench.work() == null);
        ItemStack carrier = find(ModItems.UNFINISHED_JEWELRY.get());
        assertFalse(carrier.m_41619_(), host.told::toString);

        // Clicking with the carrier restores the blank, the gem, the commit and the design, and
        // the carrier leaves the inventory.
        useWith(pos, carrier);
        assertTrue(bench.clamp().m_150930_(ModItems.RING_BLANK.get()));
        assertTrue(bench.socket(0).m_150930_(ModItems.CUT_GEM.get()));
        assertTrue(bench.committed());
        assertEquals(ImmersiveJewelry.id("designs/solitaire_ring"), bench.work().design());
        assertEquals(-1, slotOf(ModItems.UNFINISHED_JEWELRY.get()));
    }
}
