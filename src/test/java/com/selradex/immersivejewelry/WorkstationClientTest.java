/*
 * Drives the mod's client side through one shared host: it places a station, focuses it, sends key
 * presses and mouse drags, then checks the work state on the station, the operator's pose, the
 * focus overlays, the JEI and Patchouli lookups and how worn jewelry is drawn. The static block
 * sets the mod list before FocusDriver.start(), so the host comes up with those integrations
 * loaded. Every test reuses the same host, so leave() runs after each one to bring the player back
 * to a common starting point.
 */
package com.selradex.immersivejewelry;

import static com.selradex.immersivejewelry.FocusDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.ClientSetup;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.presentation.anim.JewelerPoses;
import com.selradex.immersivejewelry.client.screen.JewelrySlotsScreen;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.client.workstation.scene.FocusController;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkLeasePacket;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;


import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.host.Host;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import vazkii.patchouli.api.PatchouliAPI;

/** Jobs 39, 42, 43 and 47 (and the station side of 44 and 45), with the built-in slots: Curios left out. */
class WorkstationClientTest {
    /**
     * One host serves every test in the class and is built once in the static block below. State a
     * test leaves behind carries into the next test unless leave() undoes it.
     */
    static final Host host;

    static {
        // The mod list is set ahead of FocusDriver.start(), so it is in place when the host
        // starts. JEI, Patchouli and playeranimator, which the tests below call into, are all on
        // it.
        System.setProperty("immersivejewelry.mods", "jei,jade,patchouli,ponder,geckolib,playeranimator,immersive_smithing");
        host = FocusDriver.start();
    }

    /**
     * Runs after every test, whether it passed or failed. The client call and ten ticks come
     * first, and the following steps reset the player's state. host.told is cleared last, so
     * nothing said during teardown shows up in the next test's assertions.
     */
    @AfterEach
    void leave() {
        host.asClient(() -> host.mc.m_91152_(null));
        tick(10);
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        host.told.clear();
    }

    @Test
    void wheelKeysAndStrokesBecomeWorkPackets() {
        BlockPos pos = new BlockPos(3, 1, 3);
        var wheel = (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
        host.hold(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1.0f, 0.9f, 0.05f)));
        host.use(pos);
        focus(pos);

        key(GLFW.GLFW_KEY_T); // the tool key plans the first cut on the tray: PLAN_CUT
        // host.told::toString is only evaluated when the assertion fails, and then it prints
        // everything the server told the player, which shows why no work was planned.
        assertTrue(wheel.work().isPresent(), host.told::toString);

        // A drag down on the handle lowers the stone onto the lap: WorkInputPackets start the cut.
        var view = WorkstationClient.focusedView().orElseThrow();
        pointAt(view.node("handle").orElseThrow());
        var mouse = host.mc.f_91067_;
        // The window handle and the cursor position that pointAt left are read once, so the drag
        // below starts from the handle.
        long window = host.mc.m_91268_().m_85439_();
        double x = mouse.m_91589_();
        double y = mouse.m_91594_();
        host.asClient(() -> mouse.m_91530_(window, 0, 1, 0));
        // Each pass moves 6 further from the start, 120 in all, with a tick between moves so each
        // position is seen on its own tick. dy is a fresh local on each pass because the lambda
        // needs an effectively final value.
        for (int i = 1; i <= 20; i++) {
            double dy = y + i * 6;
            host.asClient(() -> mouse.m_91561_(window, x, dy));
            tick(1);
        }
        host.asClient(() -> mouse.m_91530_(window, 0, 0, 0));
        // Two ticks after the release give the resulting packets time to reach the wheel before
        // started() is read.
        tick(2);
        assertTrue(wheel.work().orElseThrow().started());
        // The operator is posed at the wheel.
        assertTrue(JewelerPoses.posing(host.localPlayer));
        assertTrue(PlayerAnimationAccess.getPlayerAssociatedData(host.localPlayer).get(JewelerPoses.LAYER).isActive());

        key(GLFW.GLFW_KEY_F); // the loupe's inspection overlay, and the same key closes it
        assertTrue(FocusScreen.covered());
        key(GLFW.GLFW_KEY_F);
        assertFalse(FocusScreen.covered());

        host.command("/jewelryfocus"); // a client command: the scenes and the live focus
        assertTrue(host.told.contains("immersive_jewelry:lapidary_wheel ready"), host.told::toString);
        assertTrue(host.told.stream().anyMatch(s -> s.startsWith("FOCUSED") && s.contains("lease held")));

        // JEI's show-uses key over the stone looks it up.
        pointAt(view.node("stone").orElseThrow());
        key(GLFW.GLFW_KEY_U);
        // lastRequest() is the most recent lookup JEI received. Its first focus having the INPUT
        // role shows that the key asked for uses of the stone rather than recipes that make it.
        var request = host.jeiRuntime.getRecipesGui().lastRequest();
        assertEquals(RecipeIngredientRole.INPUT, request.focuses().get(0).getRole());
        assertTrue(WorkstationClient.atStation()); // JEI's screen is a child of the station's

        // The handbook key asks for help: the player leaves the wheel and the entry for the cut opens.
        host.asClient(() -> host.mc.m_91152_(null));
        // The wheel is focused again before H, so the handbook request comes from the station.
        focus(pos);
        key(GLFW.GLFW_KEY_H);
        tick(10);
        // The ten ticks let the leave reach the server. The missing lease shows that asking for
        // help ended the work session.
        assertFalse(WorkSessionManager.lease(host.player).isPresent());
        assertEquals(ImmersiveJewelry.id("wheel/cutting"), PatchouliAPI.INSTANCE.getOpenEntry());
        // The book is closed here so it is not still open when the next test starts.
        PatchouliAPI.INSTANCE.closeBookGUI();
    }

    @Test
    void benchOverlays() {
        BlockPos pos = new BlockPos(-2, 1, 1);
        var bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), 0.8f).apply(blank);
        host.hold(blank);
        host.use(pos);
        focus(pos);

        key(GLFW.GLFW_KEY_B); // the folio; its confirm key selects the design shown: SELECT_DESIGN
        assertTrue(FocusScreen.covered());
        key(GLFW.GLFW_KEY_ENTER);
        assertNotNull(bench.work(), host.told::toString);
        assertTrue(JewelerPoses.posing(host.localPlayer)); // the operator is posed at the bench too
        key(GLFW.GLFW_KEY_B);
        assertFalse(FocusScreen.covered());
        key(GLFW.GLFW_KEY_N); // the drawer list, closed by escape
        assertTrue(FocusScreen.covered());
        key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(FocusScreen.covered());
        key(GLFW.GLFW_KEY_F); // the inspection
        assertTrue(FocusScreen.covered());
        key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(FocusScreen.covered());
        // With no overlay open, this escape leaves the bench itself, and after ten ticks the lease
        // is gone.
        key(GLFW.GLFW_KEY_ESCAPE);
        tick(10);
        assertFalse(WorkSessionManager.lease(host.player).isPresent());

        // A lease for a place with no station scene is handed back, and the player is told.
        BlockPos nowhere = new BlockPos(9, 1, 9);
        // Nothing was placed at nowhere, so the client has no scene for that position. It hands
        // the lease back, shows the notice and never activates the focus controller.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), new WorkLeasePacket(nowhere, 7));
        assertTrue(StationNotices.showing("workstation.immersive_jewelry.scene_unavailable"));
        assertFalse(FocusController.get().active());
    }

    @Test
    void wornJewelryAndTheSlotsScreen() {
        host.command("/immersivejewelry give @s immersive_jewelry:ring minecraft:gold immersive_jewelry:diamond");
        var inventory = host.player.m_150109_();
        int slot = 0;
        while (!inventory.m_8020_(slot).m_150930_(ModItems.RING.get())) slot++;
        ItemStack ring = inventory.m_8020_(slot).m_41777_();
        inventory.m_6836_(slot, ItemStack.f_41583_);
        host.hold(ring);
        host.useItem(); // worn in a built-in slot; the server sends the wearer's appearance
        tick(1);

        // The list is cleared before each render call, so its size counts only what that one call
        // drew.
        var drawn = host.mc.m_91291_().drawnOnEntities();
        drawn.clear();
        host.playerRenderers.get("default").m_7392_(host.localPlayer, 0f, 1f, new PoseStack(),
                host.mc.m_91269_().m_110104_(), 0xF000F0);
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0).stack().m_150930_(ModItems.RING.get()));
        // An invisible wearer shows nothing.
        drawn.clear();
        host.localPlayer.m_6842_(true);
        // The slim renderer is used for the invisible case, so both player renderers are
        // exercised.
        host.playerRenderers.get("slim").m_7392_(host.localPlayer, 0f, 1f, new PoseStack(),
                host.mc.m_91269_().m_110104_(), 0xF000F0);
        host.localPlayer.m_6842_(false);
        assertTrue(drawn.isEmpty());

        assertTrue(host.keyMappings.contains(ClientSetup.OPEN_SLOTS));
        key(GLFW.GLFW_KEY_J);
        var screen = assertInstanceOf(JewelrySlotsScreen.class, host.mc.f_91080_);
        var worn = screen.m_6262_().m_38853_(0);
        assertTrue(worn.m_7993_().m_150930_(ModItems.RING.get()));
        // The handbook key over the worn ring opens its help topic.
        var window = host.mc.m_91268_();
        // scale, the ratio of the two window measures, turns the GUI-space slot position into
        // cursor coordinates. Adding 8 puts the cursor inside the slot rather than on its corner.
        double scale = (double) window.m_85443_() / window.m_85445_();
        host.asClient(() -> host.mc.f_91067_.m_91561_(window.m_85439_(),
                (screen.getGuiLeft() + worn.f_40220_ + 8) * scale, (screen.getGuiTop() + worn.f_40221_ + 8) * scale));
        key(GLFW.GLFW_KEY_H);
        assertEquals(ImmersiveJewelry.id("wearing/effects"), PatchouliAPI.INSTANCE.getOpenEntry());
        PatchouliAPI.INSTANCE.closeBookGUI();
    }
}
