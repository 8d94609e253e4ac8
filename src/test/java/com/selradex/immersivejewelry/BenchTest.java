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
    private static int inputSeq = 1 << 20;

    static {
        Util.timeSource = () -> System.nanoTime() + ahead * 1_000_000L;
    }

    private final Host host = Host.start();
    private final List<JewelryCraftedEvent> crafted = new ArrayList<>();
    private final List<JewelryReworkedEvent> reworked = new ArrayList<>();
    private int step = 1 << 20;

    @BeforeEach
    void reset() {
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        host.told.clear();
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

    /** Walks up with the stack in hand and clicks the bench. */
    private void useWith(BlockPos pos, ItemStack stack) {
        host.hold(stack);
        host.use(pos);
        host.hold(ItemStack.f_41583_);
    }

    /** A bench with the given piece clamped, pliers docked, polishing compound in the supplies; open at the player. */
    private JewelersBenchBlockEntity bench(BlockPos pos, ItemStack piece) {
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        useWith(pos, piece);
        useWith(pos, new ItemStack(ModItems.JEWELERS_PLIERS.get()));
        useWith(pos, new ItemStack(ModItems.POLISHING_COMPOUND.get(), 4));
        host.use(pos);
        assertNotEquals(0, WorkstationClient.token(pos), "the client holds the lease: " + host.told);
        return bench;
    }

    // ---- the client's packets ----

    private void send(BlockPos pos, WorkCommand command, Object... args) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < args.length; i += 2) {
            String key = (String) args[i];
            Object value = args[i + 1];
            if (value instanceof String s) tag.m_128359_(key, s);
            else if (value instanceof Integer n) tag.m_128405_(key, n);
            else if (value instanceof Float f) tag.m_128350_(key, f);
            else if (value instanceof Boolean b) tag.m_128379_(key, b);
            else tag.m_128385_(key, (int[]) value);
        }
        long workId = workId(pos);
        ahead += 50;
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkCommandPacket(pos, WorkstationClient.token(pos), ++seq, workId, command, tag)));
    }

    /** The work id as the client's copy of the bench shows it. */
    private long workId(BlockPos pos) {
        BenchWork work = ((JewelersBenchBlockEntity) host.clientLevel.m_7702_(pos)).work();
        return work == null ? 0L : work.id();
    }

    /** Streams samples ten to a packet, as fast as the clock allows. */
    private void stream(BlockPos pos, List<WorkSample> samples) {
        for (int i = 0; i < samples.size(); i += WorkInputPacket.MAX_SAMPLES) {
            List<WorkSample> batch = samples.subList(i, Math.min(samples.size(), i + WorkInputPacket.MAX_SAMPLES));
            long workId = workId(pos);
            int first = step;
            step += batch.size();
            ahead += 20L * batch.size();
            host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                    new WorkInputPacket(pos, WorkstationClient.token(pos), workId, inputSeq++, first, batch)));
            var w = ((JewelersBenchBlockEntity) host.level.m_7702_(pos)).work();
            System.out.println("DBG batch workId=" + workId + " server=" + (w == null ? 0 : w.id()) + " steps=" + (w == null || w.setting() == null ? -1 : w.setting().steps()) + " surf=" + (w == null || w.surface() == null ? "-" : w.surface().steps() + "/" + w.surface().progress()) + " now=" + Util.m_137550_());
        }
    }

    /** Pliers on one prong: closing to the travel given (or prying open), then let go. */
    private static void prong(List<WorkSample> out, int point, float travel, boolean pry) {
        for (int k = 1; k <= 20; k++) {
            float t = pry ? Math.min(travel, 0.045f * k) : travel;
            out.add(new WorkSample(SimIO.toUnit12(t), 0, 0, point, 1, 1 | (pry ? WorkSample.FLAG_PRY : 0)));
        }
        out.add(new WorkSample(0, 0, 0, point, 1, 0));
    }

    // ---- the jobs ----

    @Test
    void placeAndTake() {
    }

    @Test
    void planADesign() {
    }

    @Test
    void setStonesAndFinishARing() {
        BlockPos pos = new BlockPos(0, 1, 2);
        JewelersBenchBlockEntity bench = bench(pos, blank());
        GemData gem = CutGemItem.data(cutDiamond()).orElseThrow();
        useWith(pos, find(ModItems.CUT_GEM.get()));
        assertFalse(bench.tray(0).m_41619_());

        send(pos, WorkCommand.SELECT_DESIGN, "Design", "immersive_jewelry:designs/solitaire_ring");
        assertTrue(bench.work() != null, host.told::toString);
        send(pos, WorkCommand.SEAT, "Tray", 0, "Socket", 0, "Dx", 0f, "Dy", 0f, "Turn", 0f);
        assertFalse(bench.socket(0).m_41619_(), host.told::toString);

        List<WorkSample> setting = new ArrayList<>();
        for (int p = 0; p < 4; p++) prong(setting, p, 0.8f, false);
        stream(pos, setting);
        var dbg = bench.work().setting();
        System.out.println("DBG steps=" + dbg.steps() + " tol=" + dbg.params().tolerance() + " c=" + dbg.closure(0,0) + "," + dbg.closure(0,1) + "," + dbg.closure(0,2) + "," + dbg.closure(0,3) + " committed=" + bench.work().committed() + " stage=" + bench.work().stage());
        assertTrue(bench.work().setting().allSecured(), host.told::toString);
        send(pos, WorkCommand.FINISH_WORK);
        assertEquals(BenchWork.Stage.FINISHING, bench.work().stage(), host.told::toString);

        List<WorkSample> polish = new ArrayList<>();
        for (int row = 0; row < 6; row++) {
            for (int k = 0; k < 60; k++) {
                polish.add(new WorkSample(SimIO.toUnit12((k * 0.05f) % 1f), SimIO.toUnit12(row / 5f), 0x999, 0, 3, 1));
            }
        }
        stream(pos, polish);

        JewelryData ring = JewelryData.get(bench.clamp()).orElseThrow(() -> new AssertionError(host.told.toString()));
        assertTrue(bench.clamp().m_41720_() instanceof JewelryItem);
        assertEquals(gem.gem(), ring.gems().get(0).gem());
        assertEquals(ImmersiveJewelry.id("designs/solitaire_ring"), ring.design());
        assertEquals(ImmersiveJewelry.id("polished"), ring.finish());
        assertEquals(1, crafted.size());
        assertNull(bench.work());
    }

    @Test
    void reworkAPiece() {
    }

    @Test
    void packAndUnpack() {
    }
}
