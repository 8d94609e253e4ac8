/*
 * Walks one lapidary wheel flow in a fixed order with a single host started in a static field:
 * mounting a lap and stones, opening a work session and grinding a planned cut to completion,
 * shattering a stone into dust, and releasing the session lease. The order matters because the
 * tests share the player, the inventory, event listeners and the session, and the last test reuses
 * the wheel that cutARoughStone placed at (0,1,2). Input batches go through send, which first
 * moves the clock installed as Util.timeSource forward by 200 ms, so the sampler sees time pass
 * without the test waiting.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.api.event.GemCutEvent;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.client.workstation.scene.FocusController;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.config.ServerConfig;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkCommandPacket;
import com.selradex.immersivejewelry.network.packet.WorkInputPacket;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.host.Host;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 13-17: the lapidary wheel, from mounting a stone to a finished cut. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WheelTest {
    /**
     * Started at class load, before the static block installs the clock.
     */
    static final Host host = Host.start();
    /** The sampler's clock: each batch of samples lets its own 200 ms pass. */
    static final AtomicLong clock = new AtomicLong(System.nanoTime());

    static {
        // From here on the game's time source only moves when send advances clock.
        Util.timeSource = clock::get;
    }

    static LapidaryWheelBlockEntity wheel(BlockPos pos) {
        // Places the wheel facing north and returns its block entity; each test picks its own
        // position, except the last, which reuses the wheel at (0,1,2).
        return (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
    }

    @Test
    @Order(1)
    void mountAndTake() {
        BlockPos pos = new BlockPos(2, 1, 2);
        LapidaryWheelBlockEntity wheel = wheel(pos);
        // Two laps in hand: one is mounted and one remains.
        host.hold(new ItemStack(ModItems.EMERY_LAP.get(), 2));
        host.use(pos);
        assertEquals(ModItems.EMERY_LAP.get(), wheel.lap().m_41720_());
        assertEquals(1, host.player.m_21205_().m_41613_());

        host.hold(new ItemStack(Items.f_42415_, 3)); // a diamond is appraised into a rough stone
        host.use(pos);
        assertEquals(ImmersiveJewelry.id("diamond"), RoughGemItem.data(wheel.stone()).orElseThrow().gem());
        // Of three diamonds one is taken into the wheel, so two remain.
        assertEquals(2, host.player.m_21205_().m_41613_());

        host.hold(ItemStack.f_41583_);
        // Sneaking with an empty hand takes the stone back into the hand; sneak is turned off at
        // once so later uses are plain.
        host.sneak(true);
        host.use(pos);
        host.sneak(false);
        assertFalse(wheel.hasStone());
        assertTrue(host.player.m_21205_().m_150930_(ModItems.ROUGH_GEM.get()));

        host.hold(new ItemStack(Items.f_42403_)); // not a stone: the interface opens
        host.use(pos);
        // A PLACE command for an item that is not a stone must be refused with the not_a_stone
        // message, leaving the wheel empty.
        command(pos, WorkCommand.PLACE, "From", host.player.m_150109_().f_35977_);
        assertFalse(wheel.hasStone());
        assertTrue(host.told.contains(message("not_a_stone")), host.told.toString());
        host.give(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("onyx"), 1.0f, 0.8f, 0.1f)));
        // The rough onyx is placed by the inventory index that slotOf finds for it.
        command(pos, WorkCommand.PLACE, "From", slotOf(ModItems.ROUGH_GEM.get()));
        assertEquals(ImmersiveJewelry.id("onyx"), RoughGemItem.data(wheel.stone()).orElseThrow().gem());
        command(pos, WorkCommand.PLAN_CUT, "Cut", "immersive_jewelry:round"); // onyx only takes a cabochon
        assertTrue(host.told.contains(message("cut_unsupported")), host.told.toString());
        // Planning an unsupported cut must create no work order.
        assertTrue(wheel.work().isEmpty());
        command(pos, WorkCommand.TAKE_STONE, "From", 0);
        assertFalse(wheel.hasStone());
    }

    @Test
    @Order(2)
    void cutARoughStone() {
        BlockPos pos = new BlockPos(0, 1, 2);
        LapidaryWheelBlockEntity wheel = wheel(pos);
        List<GemCutEvent> cuts = new ArrayList<>();
        // Collects cut events for this test, which expects exactly one by the end.
        MinecraftForge.EVENT_BUS.addListener((GemCutEvent e) -> cuts.add(e));

        host.hold(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1.0f, 0.9f, 0.05f)));
        host.use(pos);
        assertTrue(wheel.hasStone());
        host.use(pos); // empty hand: the session opens
        assertTrue(WorkSessionManager.lease(host.player).isPresent());
        assertInstanceOf(FocusScreen.class, host.mc.f_91080_);
        assertEquals(JewelryStations.WHEEL_ID, FocusController.get().station().type());

        command(pos, WorkCommand.PLAN_CUT, "Cut", "immersive_jewelry:round");
        CutWork work = wheel.work().orElseThrow();
        FacetSim sim = work.sim();
        // The client's token for this station goes into every input packet; seq rises by one per
        // batch and the time field is seq*10.
        int token = WorkstationClient.token(pos);
        int seq = 0;
        // Loops while the sim still recommends a facet, sending one full batch toward that facet
        // on each pass.
        while (sim.recommended() >= 0) {
            int next = sim.recommended();
            // Lift to turn to the next facet; otherwise grind at half force with a slow sweep.
            boolean lift = next != sim.region();
            List<WorkSample> batch = new ArrayList<>();
            for (int i = 0; i < WorkInputPacket.MAX_SAMPLES; i++) {
                // Sweep swings around 2048 by up to 1400, between 648 and 3448, its phase rising
                // 0.05 per sample across batches through seq*10+i.
                int sweep = 2048 + (int) (1400 * Math.sin((seq * 10 + i) * 0.05));
                batch.add(new WorkSample(sweep, lift ? 4095 : 1024, 0, next, 8, 0));
            }
            send(new WorkInputPacket(pos, token, work.id(), seq, seq * 10, batch));
            // The cap of 2000 batches turns a plan that never finishes into a failure instead of a
            // hang.
            assertTrue(++seq < 2000, "the plan never completes");
        }
        float heat = sim.heat();
        // A single sample with FLAG_DIP must break contact and lower heat; no chips may have
        // occurred during the whole plan.
        send(new WorkInputPacket(pos, token, work.id(), seq, seq * 10,
                List.of(new WorkSample(2048, 1024, 0, 0, 8, WorkSample.FLAG_DIP)))); // dip to cool
        assertTrue(!sim.contact() && sim.heat() < heat);
        assertEquals(0, sim.chips());

        // FINISH_CUT is sent from the client with command sequence 100; afterwards the wheel's
        // stone must be a cut gem of the round cut.
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkCommandPacket(pos, token, 100, work.id(), WorkCommand.FINISH_CUT, new CompoundTag())));
        GemData cut = CutGemItem.data(wheel.stone()).orElseThrow();
        assertEquals(ImmersiveJewelry.id("round"), cut.cut());
        assertTrue(cut.cutQuality() > 0.3f, "quality " + cut.cutQuality());
        assertEquals(1, cuts.size());
        // Finishing the cut must also award the first_facet advancement.
        assertTrue(host.player.m_8960_().m_135996_(host.server.m_129889_()
                .m_136041_(ImmersiveJewelry.id("first_facet"))).m_8193_());
    }

    @Test
    @Order(3)
    void aShatteredStoneLeavesAllItsDust() {
        BlockPos pos = new BlockPos(4, 1, 2);
        LapidaryWheelBlockEntity wheel = wheel(pos);
        // From here on every GemCutEvent adds 5 extra dust.
        MinecraftForge.EVENT_BUS.addListener((GemCutEvent e) -> e.addExtraDust(5));
        host.hold(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1.0f, 0.9f, 0.05f)));
        host.use(pos);
        host.use(pos);
        command(pos, WorkCommand.PLAN_CUT, "Cut", "immersive_jewelry:round");
        CutWork work = wheel.work().orElseThrow();
        int token = WorkstationClient.token(pos);
        // Grinds facet 0 with 0 in the force field, full force by the comment above, while the
        // sweep alternates between 2048 and 2348, until the sim reports three chips; 500 batches
        // is the cap.
        for (int seq = 0; work.sim().chips() < 3; seq++) { // full force on one facet until it chips three times
            List<WorkSample> batch = new ArrayList<>();
            for (int i = 0; i < WorkInputPacket.MAX_SAMPLES; i++) batch.add(new WorkSample(2048 + (i % 2) * 300, 0, 0, 0, 8, 0));
            send(new WorkInputPacket(pos, token, work.id(), seq, seq * 10, batch));
            assertTrue(seq < 500, "the stone never chips");
        }
        // Eight samples at 4095, the value used for lifting in the cut test, sent with a later seq
        // and time before finishing.
        send(new WorkInputPacket(pos, token, work.id(), 999, 9990, Collections.nCopies(8, new WorkSample(2048, 4095, 0, 0, 8, 0))));
        // Catastrophic failure is on only around this rough finish and switched off right after,
        // so later tests keep the default.
        ServerConfig.CATASTROPHIC_GEM_FAILURE.set(true);
        CompoundTag rough = new CompoundTag();
        rough.m_128379_("Rough", true);
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(
                new WorkCommandPacket(pos, token, 101, work.id(), WorkCommand.FINISH_CUT, rough)));
        ServerConfig.CATASTROPHIC_GEM_FAILURE.set(false);
        // The stone slot must now hold gem dust; the told log is shown on failure.
        assertTrue(wheel.stone().m_150930_(ModItems.GEM_DUST.get()), host.told::toString);
        host.asClient(WorkstationClient::leave);
        host.hold(ItemStack.f_41583_);
        host.use(pos); // a plain click hands the dust back
        int dust = Inventories.count(host.player, Ingredient.m_43929_(ModItems.GEM_DUST.get()));
        // Dust counted across the inventory must be 6 or 7: the 5 extra from the listener plus 1
        // or 2 more.
        assertTrue(dust == 6 || dust == 7, dust + " dust");
    }

    @Test
    @Order(4)
    void closeAndLogoutReleaseTheLease() {
        host.asClient(WorkstationClient::leave); // the client sends WorkClosePacket
        assertTrue(WorkSessionManager.lease(host.player).isEmpty());
        // The empty hand left by the previous test opens a new session on the wheel from
        // cutARoughStone.
        host.use(new BlockPos(0, 1, 2));
        assertTrue(WorkSessionManager.lease(host.player).isPresent());
        // Logging the player out through the server's player list must drop the lease just as
        // closing does.
        host.server.m_6846_().m_11286_(host.player);
        assertTrue(WorkSessionManager.lease(host.player).isEmpty());
    }

    /**
     * Puts a String or int value under key and sends the command from the client; any other value
     * type fails the Integer cast.
     */
    static void command(BlockPos pos, WorkCommand command, String key, Object value) {
        CompoundTag args = new CompoundTag();
        if (value instanceof String text) args.m_128359_(key, text);
        else args.m_128405_(key, (Integer) value);
        host.asClient(() -> WorkstationClient.sendCommand(pos, command, args));
    }

    /**
     * First inventory index holding the item, or -1 if there is none; a -1 would be sent as the
     * From slot.
     */
    static int slotOf(net.minecraft.world.item.Item item) {
        var items = host.player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_150930_(item)) return i;
        return -1;
    }

    static String message(String key) {
        return Component.m_237115_("message.immersive_jewelry." + key).getString();
    }

    /**
     * Advances the clock by 200 ms before every batch, then sends the packet from the client, so
     * each batch counts as its own stretch of time.
     */
    static void send(WorkInputPacket packet) {
        clock.addAndGet(200_000_000L);
        host.asClient(() -> ModNetwork.CHANNEL.sendToServer(packet));
    }
}
