/*
 * JUnit tests that run the workstation client inside one Host, started once for the class through
 * FocusDriver.start. The first tests are pure checks of scene parsing and loading, camera math,
 * design layouts, surface mapping, stone geometry and gem progress. The later ones run whole
 * sessions: they place a station, focus it, and drive keys, mouse and pointer until the station's
 * block entity changes. All tests share the host, the player and the static client config, so
 * leave runs after each one to reset carried and held stacks, the screen and host.told. Each
 * session test also places its station at its own position.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static com.selradex.immersivejewelry.FocusDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.MetalRef;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.client.workstation.SceneLoader;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.client.workstation.render.DesignLayout;
import com.selradex.immersivejewelry.client.workstation.render.FrameRenderer;
import com.selradex.immersivejewelry.client.workstation.render.GemGeometry;
import com.selradex.immersivejewelry.client.workstation.render.GemProgress;
import com.selradex.immersivejewelry.client.workstation.render.Polyhedron;
import com.selradex.immersivejewelry.client.workstation.render.WheelPainter;
import com.selradex.immersivejewelry.client.workstation.scene.CameraMath;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.client.workstation.scene.FocusController;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.client.workstation.scene.SceneDefinition;
import com.selradex.immersivejewelry.client.workstation.scene.ScreenOverlay;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModBlocks;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.host.Host;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules under the workstation client: scenes, the camera rig, layouts and geometry, and input as it becomes packets. */
class FocusRulesTest {
    /**
     * A static initialiser runs once, before any test, and also installs FocusDriver's clock and
     * render hook.
     */
    static final Host host = FocusDriver.start();
    static final ResourceLocation WHEEL = JewelryStations.WHEEL_ID;
    static final ResourceLocation BENCH = JewelryStations.BENCH_ID;

    @AfterEach
    void leave() {
        // The cursor stack is cleared on both sides first, so nothing carried in one test reaches
        // the next.
        carry(ItemStack.f_41583_);
        host.asClient(() -> host.mc.m_91152_(null));
        // Ten ticks let the client and server settle after the screen call, before the player's
        // items are reset.
        tick(10);
        host.player.m_150109_().m_6211_();
        host.hold(ItemStack.f_41583_);
        // Tests print host.told as their failure message, so clearing it keeps each message
        // limited to what one test produced.
        host.told.clear();
    }

    static void mouse(int button, int action) {
        // Runs on the client thread for the current window; the tests pass action 1 for a press
        // and 0 for a release, as key does.
        host.asClient(() -> host.mc.f_91067_.m_91530_(host.mc.m_91268_().m_85439_(), button, action, 0));
    }

    static void useWith(BlockPos pos, ItemStack stack) {
        host.hold(stack);
        host.use(pos);
        // The hand is emptied right after the use, so a later focus or use starts with nothing
        // held.
        host.hold(ItemStack.f_41583_);
    }

    static int slotOf(Item item) {
        var items = host.player.m_150109_().f_35974_;
        // Linear scan for the first stack of the item. Returns -1 when there is none, and a caller
        // that passes that on as a slot gets no item back.
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_150930_(item)) return i;
        return -1;
    }

    /** The cursor stack on both sides (the host syncs the inventory, not the cursor). */
    static void carry(ItemStack stack) {
        host.player.f_36095_.m_142503_(stack.m_41777_());
        host.localPlayer.f_36095_.m_142503_(stack.m_41777_());
    }

    static ItemStack cutDiamond() {
        // Gives the player a round-cut diamond through the mod's command; the returned stack is
        // the first cut gem in the inventory, which is the new one only if no other cut gem is
        // held.
        host.command("/immersivejewelry givegem @s immersive_jewelry:diamond immersive_jewelry:round");
        return host.player.m_150109_().m_8020_(slotOf(ModItems.CUT_GEM.get()));
    }

    // ---- scenes ----

    static SceneDefinition scene(String nodes, String rest) {
        // Every test scene has a work node first, and extra nodes must begin with a comma to
        // follow it. The camera uses fov 200 and transition Infinity, out-of-range values the
        // parse test expects to come back as 170 and 0.
        return SceneDefinition.parse(JsonParser.parseString("{\"camera\": {\"position\": [8, 20, -6], \"target\": [8, 14, 7],"
                + " \"fov\": 200, \"transition\": \"Infinity\", \"glances\": [{\"id\": \"g\", \"position\": [1, 2, 3], \"target\": [4, 5, 6]}]},"
                + " \"nodes\": [{\"id\": \"work\"}" + nodes + "]" + rest + "}").getAsJsonObject());
    }

    static String failure(String json) {
        // Fails the test if parsing succeeds or throws anything other than
        // IllegalArgumentException, and otherwise returns the message so its wording can be
        // checked.
        return assertThrows(IllegalArgumentException.class,
                () -> SceneDefinition.parse(JsonParser.parseString(json).getAsJsonObject())).getMessage();
    }

    @Test
    void scenesParseLenientlyAndFailOnlyOnStructure() {
        // The camera is checked first, then the nodes one by one, then the work node.
        assertEquals("missing workstation camera position or target", failure("{\"camera\": {\"position\": [0, 0, 0]}}"));
        // A valid camera with an open nodes array; each case appends its nodes and closes the
        // array and the object.
        String camera = "{\"camera\": {\"position\": [0, 0, 0], \"target\": [0, 0, 1]}, \"nodes\": [";
        // The camera is valid and the node has an id, so the only fault left is the lack of a node
        // called work.
        assertEquals("missing workstation work node", failure(camera + "{\"id\": \"lap\"}]}"));
        assertEquals("a node without an id", failure(camera + "{\"pickable\": true}]}"));
        // A position with two numbers fails the shape check before any node is read.
        assertEquals("position is not [x, y, z]", failure("{\"camera\": {\"position\": [0, 0], \"target\": [0, 0, 1]}}"));
        assertEquals("target is out of range", failure("{\"camera\": {\"position\": [0, 0, 0], \"target\": [0, 300, 1]}}"));
        // A slot reference must be a group name, then brackets, then a number: a bare index, no
        // brackets, reversed brackets and a word index all fail. Only the end of the message is
        // checked, because the start names the reference.
        for (String ref : List.of("[2]", "supply", "supply]2[", "supply[two]")) {
            assertTrue(failure(camera + "{\"id\": \"work\"}, {\"id\": \"s\", \"slot\": {\"slot\": \"" + ref + "\"}}]}")
                    .endsWith("is not group[index]"), ref);
        }

        // The lenient side is tested in one scene: a duplicate id, a collider with its corners
        // reversed, spaces inside a slot index, a light level above range and colours in odd forms
        // all parse.
        SceneDefinition s = scene(", {\"id\": \"box\", \"collider\": {\"from\": [2, 0, 5], \"to\": [0, 3, 1]}, \"tooltip\": \"first\"},"
                        + " {\"id\": \"box\", \"tooltip\": \"second\"},"
                        + " {\"id\": \"jar\", \"slot\": {\"slot\": \"supplies[ 2 ]\", \"counts\": \"hover\"}},"
                        + " {\"id\": \"lamp\", \"light\": {\"level\": 20}}",
                ", \"inventory_drawer\": {\"side\": \"right\", \"align\": 3, \"background\": \"#80FF0000\", \"slot_color\": \"#FFF\"},"
                        + " \"captions\": {\"edge\": \"top\", \"color\": \"#FF0000\", \"background\": \"not a colour\"},"
                        + " \"placing\": {\"physics\": false, \"counts\": \"never\", \"turn_step\": 0}");
        // An fov of 200 is clamped down to 170.
        assertEquals(170f, s.camera().fov());
        assertEquals(0f, s.camera().transition()); // an infinite value takes the lower bound
        // A glance given without a time gets 0.35.
        assertEquals(0.35f, s.camera().glance("g").time());
        assertNull(s.camera().glance("h"));
        SceneDefinition.Box box = s.node("box").collider();
        // The collider's corners are sorted per axis: from (2, 0, 5) and to (0, 3, 1) become (0,
        // 0, 1) and (2, 3, 5).
        assertEquals(new Vector3f(0, 0, 1), box.from());
        assertEquals(new Vector3f(2, 3, 5), box.to());
        assertEquals("first", s.node("box").tooltip()); // the first of two same ids wins
        // The slot text "supplies[ 2 ]" yields the group "supply" and index 2 with the inner
        // spaces ignored; the values 1.3 and 0.9 were never given in the JSON.
        assertEquals(new SceneDefinition.Slot("supply", 2, 1.3f, 0.9f, false), s.node("jar").slot());
        assertTrue(s.node("jar").pickZone());
        // A light level of 20 is clamped to 15.
        assertEquals(15, s.node("lamp").light().level());
        assertFalse(s.node("lamp").pickZone()); // pickable, but nothing to pick
        // align 3 is clamped to 1, and "#FFF" is read as the hex number 0x000FFF with full alpha,
        // giving 0xFF000FFF rather than white. Fields that were not given keep the values listed
        // here.
        assertEquals(new SceneDefinition.Drawer(SceneDefinition.Edge.RIGHT, 1f, 0x80FF0000, 0xFF000FFF,
                10f, 0.08f, 0.35f, 0.18f, 4f), s.drawer());
        // edge "top" turns the first flag on, the six-digit "#FF0000" gains full alpha, and the
        // unreadable background falls back to the default background alone.
        assertEquals(new SceneDefinition.Captions(true, 0xFFFF0000, SceneDefinition.Captions.DEFAULT.background()), s.captions());
        assertEquals(new SceneDefinition.Placing(1.05f, 1f, true, false), s.placing());

        // Empty blocks read as their defaults, and an unknown edge is the bottom.
        SceneDefinition plain = scene("", ", \"inventory_drawer\": {}, \"captions\": {\"edge\": \"left\"}, \"hud\": {}, \"interface\": {}");
        assertEquals(SceneDefinition.Drawer.DEFAULT, plain.drawer());
        assertEquals(SceneDefinition.Captions.DEFAULT, plain.captions());
        assertEquals(SceneDefinition.Hud.DEFAULT, plain.hud());
        assertEquals(SceneDefinition.Ui.DEFAULT, plain.ui());
        // Unlike the drawer, captions, hud and interface blocks, an absent placing block stays
        // null instead of taking a default.
        assertNull(plain.placing());
        assertEquals(SceneDefinition.Edge.BOTTOM, scene("", ", \"inventory_drawer\": {\"side\": \"sideways\"}").drawer().side());
    }

    /** A resource manager that serves the given scene texts; a null text is a missing file. */
    static ResourceManager scenes(Map<String, String> files) {
        // Only the single-resource lookup serves content, keyed by the resource path, and the
        // other lookups return nothing. Map.of rejects null values, so a caller marks a file as
        // missing by leaving its key out, as the empty map in shippedScenesAndTheirProblems does.
        return new ResourceManager() {
            @Override public Optional<Resource> m_213713_(ResourceLocation id) {
                String text = files.get(id.m_135815_());
                return text == null ? Optional.empty() : Optional.of(new Resource("test",
                        () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
            }
            @Override public Set<String> m_7187_() { return Set.of(); }
            @Override public List<Resource> m_213829_(ResourceLocation id) { return List.of(); }
            @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
            @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
        };
    }

    @Test
    void shippedScenesAndTheirProblems() {
        SceneLoader loader = SceneLoader.INSTANCE;
        assertEquals("", loader.problem(WHEEL));
        // Of the two shipped scenes, only the bench has a placing block and jar slots.
        assertTrue(loader.hasPlacing(BENCH) && !loader.hasPlacing(WHEEL));
        assertTrue(loader.hasJarSlots(BENCH) && !loader.hasJarSlots(WHEEL));
        assertFalse(loader.refresh()); // the switches have not moved
        // Position then target, x y z each, exactly as authored; NaN as the mirror plane means no
        // mirroring.
        float[] authored = {8, 26.5f, -7.5f, 8.5f, 12.3f, 7.5f};
        assertArrayEquals(authored, loader.camera(WHEEL, Float.NaN));
        // Mirrored about x = 5: only the x of the position and the target turn.
        assertArrayEquals(new float[] {2, 26.5f, -7.5f, 1.5f, 12.3f, 7.5f}, loader.camera(WHEEL, 5f));
        // The one-argument form returns the authored values while mirrorPlane() is NaN, which is
        // checked next. With the plane at x = 5, each x maps to 10 - x, so 8 becomes 2 and 8.5
        // becomes 1.5.
        assertArrayEquals(authored, loader.camera(WHEEL));
        assertTrue(Float.isNaN(SceneLoader.mirrorPlane()));
        // Setting the shared config to LEFT moves the plane to x = 8, and clearCache returns it to
        // NaN for the tests that follow.
        ClientConfig.WORKING_SIDE.set(ClientConfig.WorkingSide.LEFT);
        assertEquals(8f, SceneLoader.mirrorPlane());
        ClientConfig.WORKING_SIDE.clearCache();

        // A broken scene only costs its own station, and says why.
        try {
            // A full reload against the fake manager: the wheel file is not JSON, and the bench
            // scene has a camera but no nodes.
            PreparableReloadListener.runNow(loader, scenes(Map.of("workstations/lapidary_wheel.json", "{ not json",
                    "workstations/jewelers_bench.json", "{\"camera\": {\"position\": [0, 0, 0], \"target\": [0, 0, 1]}}")));
            // A file that cannot be read is named in the problem, while a structural fault reports
            // the parser's own message.
            assertEquals("unreadable immersive_jewelry:workstations/lapidary_wheel.json", loader.problem(WHEEL));
            assertEquals("missing workstation work node", loader.problem(BENCH));
            assertFalse(loader.hasScene(WHEEL) || loader.hasScene(BENCH));
            // A failed scene is also withdrawn from ClientStations, and camera returns null
            // instead of mirrored numbers.
            assertNull(ClientStations.get().scene(BENCH));
            assertNull(loader.camera(WHEEL, 5f));
            PreparableReloadListener.runNow(loader, scenes(Map.of()));
            assertEquals("missing immersive_jewelry:workstations/jewelers_bench.json", loader.problem(BENCH));
        } finally {
            // Reloading from the classpath assets in finally restores the shipped scenes even when
            // an assert above fails, so the other tests still find them.
            PreparableReloadListener.runNow(loader, new ClasspathResourceManager("assets"));
        }
        assertTrue(loader.hasScene(WHEEL) && loader.hasScene(BENCH));
        assertNotNull(ClientStations.get().scene(BENCH));
    }

    // ---- the camera rig ----

    @Test
    void cameraFlightZoomAndBow() {
        // flight clamps t to [0, 1] at both ends.
        assertEquals(0f, CameraMath.flight(-1f), 1e-6f); // clamped
        assertEquals(1f, CameraMath.flight(2f), 1e-6f);
        float last = 0f;
        // Steps of 0.1 inside (0, 1): each value must be larger than the one before, and
        // flightInverse must give t back within 1e-4.
        for (float t = 0.1f; t < 1f; t += 0.1f) {
            float at = CameraMath.flight(t);
            assertTrue(at > last, "the flight only moves forward");
            assertEquals(t, CameraMath.flightInverse(at), 1e-4f);
            last = at;
        }
        assertTrue(CameraMath.flight(0.5f) > 0.75f, "eases out: most of the way by half time");

        // Halfway from 70 to 30 degrees: tan 35° = 0.700 and tan 15° = 0.268 have a geometric mean
        // of 0.433, whose angle 23.4° doubled gives 46.8, not the linear 50.
        assertEquals(46.8, CameraMath.zoom(0.5f, 70, 30), 0.1); // the frustum heights blend geometrically
        assertEquals(70, CameraMath.zoom(0f, 70, 30), 1e-9);
        assertEquals(30, CameraMath.zoom(1f, 70, 30), 1e-9);
        // The vertical fov is widened so the width seen at aspect 16/9 still fits at aspect 1: tan
        // 35° × 16/9 = 1.245, atan gives 51.2°, and doubled that is 102.4.
        assertEquals(102.4, CameraMath.keepWidth(70, 16f / 9f, 1.0), 0.1);
        assertEquals(70, CameraMath.keepWidth(70, 16f / 9f, 2.0)); // wide enough already
        assertEquals(70, CameraMath.keepWidth(70, 0f, 1.0)); // nothing to keep
        // From 160 at aspect 4 to 0.5, the widened angle would pass 170, so it is clamped to 170.
        assertEquals(170, CameraMath.keepWidth(160, 4f, 0.5));

        // A horizontal move of 5 bows the path up by 0.5, a short move of 0.5 by 0.12, and a
        // purely vertical move not at all.
        assertEquals(new Vec3(0, 0.5, 0), CameraMath.bow(new Vec3(5, 0, 0)));
        assertEquals(0.12, CameraMath.bow(new Vec3(0, 0, 0.5)).f_82480_, 1e-9);
        assertEquals(Vec3.f_82478_, CameraMath.bow(new Vec3(0, 3, 0)));
        // yaw 0 faces +z and -x is 90; looking straight up is pitch -90.
        assertEquals(0f, CameraMath.yaw(new Vec3(0, 0, 1)), 1e-6f);
        assertEquals(90f, CameraMath.yaw(new Vec3(-1, 0, 0)));
        assertEquals(-90f, CameraMath.pitch(new Vec3(0, 1, 0)));

        // spring holds position then velocity; smoothDamp updates both in place and returns the
        // new position, with the goal, smoothing time and step as arguments.
        float[] spring = {0f, 0f};
        assertEquals(1f, CameraMath.smoothDamp(spring, 1f, 0f, 0.05f)); // no smoothing time: there at once
        // Only the position is reset, and velocity keeps what the first call left. The loop then
        // takes up to 200 steps of 0.02 s with 0.1 s of smoothing and stops when the position is
        // exactly 1.
        spring[0] = 0f;
        for (int i = 0; i < 200 && spring[0] != 1f; i++) {
            assertTrue(CameraMath.smoothDamp(spring, 1f, 0.1f, 0.02f) <= 1f, "critically damped: no overshoot");
        }
        assertArrayEquals(new float[] {1f, 0f}, spring); // and it comes to rest exactly on the goal
    }

    // ---- layouts and geometry ----

    @Test
    void layoutsAndTheWorkedSurface() {
        ResourceLocation ring = ImmersiveJewelry.id("ring");
        // This mod's trilogy design with three prong stones uses its authored socket table, and
        // socket 1 is compared as a whole record.
        DesignLayout trilogy = DesignLayout.of(ring, ImmersiveJewelry.id("designs/trilogy_ring"), 3, SettingStyle.PRONG);
        assertEquals(new DesignLayout.Socket(-2.55f, 4.0f, 0.95f, -0.35f), trilogy.socket(1));
        // An authored layout needs the same stone count, and only this mod's designs are authored.
        DesignLayout single = DesignLayout.of(ring, ImmersiveJewelry.id("designs/trilogy_ring"), 1, SettingStyle.PRONG);
        assertEquals(1, single.sockets().size());
        assertEquals(1.46f, single.socket(0).radius(), 1e-6f);
        assertEquals(4.6f, single.socket(0).y(), 1e-6f);
        // The same path under another namespace is not authored, so socket 2 comes from the
        // generic table with radius 1.18.
        assertEquals(1.18f, DesignLayout.of(ring, new ResourceLocation("other", "designs/trilogy_ring"), 3,
                SettingStyle.PRONG).socket(2).radius(), 1e-6f);
        DesignLayout three = DesignLayout.generic(ring, 3, SettingStyle.PRONG);
        // In the generic ring layout the side stones are turned ±0.55 around the centre stone.
        assertEquals(0f, three.socket(0).turn()); // the centre stone first
        assertEquals(0.55f, Math.abs(three.socket(1).turn()), 1e-6f);
        assertEquals(new DesignLayout.Socket(0f, -0.6f, 1.9f, 0f), DesignLayout.generic(ImmersiveJewelry.id("amulet"), 1,
                SettingStyle.BEZEL).socket(0));
        // A count of 0 still yields one socket.
        assertEquals(1, DesignLayout.generic(ring, 0, SettingStyle.PRONG).sockets().size());
        DesignLayout many = DesignLayout.generic(ring, 12, SettingStyle.PRONG);
        // A request for 12 stones is capped at 8 sockets, and socket indexes clamp into range: 99
        // gives the last socket and -1 the first, the very same objects.
        assertEquals(8, many.sockets().size());
        assertEquals(0.6f, many.socket(3).radius());
        assertSame(many.sockets().get(7), many.socket(99));
        assertSame(many.sockets().get(0), many.socket(-1));

        // A point on the piece maps to the band's (u, v), with a 0.6 margin round the band.
        assertArrayEquals(new float[] {0.25f, 0.5f}, FrameRenderer.surfaceAt(DesignLayout.Body.RING, 0f, 3.85f), 1e-4f);
        assertArrayEquals(new float[] {0f, 0f}, FrameRenderer.surfaceAt(DesignLayout.Body.RING, 2.8f, 0f), 1e-4f);
        assertNull(FrameRenderer.surfaceAt(DesignLayout.Body.RING, 2.6f, 0f));
        assertNull(FrameRenderer.surfaceAt(DesignLayout.Body.RING, 0f, 5.1f));
        // On the cuff, a point 4 below the centre height of 1.8 maps to u 0.5, v 1/1.7; the same
        // radius turned 0.1 rad up is off the surface.
        assertArrayEquals(new float[] {0.5f, 1f / 1.7f}, FrameRenderer.surfaceAt(DesignLayout.Body.CUFF, 0f, 1.8f - 4f), 1e-4f);
        assertNull(FrameRenderer.surfaceAt(DesignLayout.Body.CUFF, 4f * (float) Math.cos(0.1), 1.8f + 4f * (float) Math.sin(0.1)));
        assertArrayEquals(new float[] {0.25f, 0.5f}, FrameRenderer.surfaceAt(DesignLayout.Body.PENDANT, 0f, 1.05f), 1e-4f);

        // The piece's model space and the bench scene are each other's inverse.
        assertEquals(7f, BenchPainter.toScene(2f, 0f, 0f).x);
        assertEquals(0f, BenchPainter.toPiece(BenchPainter.toScene(2f, -1f, 0.5f)).distance(2f, -1f, 0.5f), 1e-5f);
        assertEquals(new Vector3f(13.4f, 14.3f, 3.0f).distance(BenchPainter.tray(5)), 0f, 1e-5f);
        assertEquals(3.32f, BenchPainter.drawerHandle(0f).z, 1e-5f);

        // The wheel's quill: lift above half height, a dip that lands over the cup.
        assertEquals(1.5f, WheelPainter.stoneAt(0f, 0.75f, 0f).y - WheelPainter.stoneAt(0f, 0.5f, 0f).y, 1e-5f);
        // At the end of a full dip the stone sits 0.4 directly above WheelPainter.CUP.
        assertEquals(0f, new Vector3f(WheelPainter.CUP).add(0, 0.4f, 0).distance(WheelPainter.stoneAt(0.6f, 1f, 1f)), 1e-5f);
        // The spring travels 0.45 at 0.25 and nothing at 0.8; a null stone counts as size 1.
        assertEquals(0.45f, WheelPainter.springTravel(0.25f), 1e-6f);
        assertEquals(0f, WheelPainter.springTravel(0.8f));
        assertEquals(1f, WheelPainter.stoneSize(null));
    }

    @Test
    void stoneShapesAndTheirProgress() {
        // The box reaches 1 along +x, and along the xy diagonal its surface lies at √2, which is
        // the edge.
        Polyhedron box = Polyhedron.box(1f, 1f, 1f, Polyhedron.ROUGH);
        assertEquals(1f, box.support(new Vector3f(1, 0, 0)));
        assertEquals(1.4142f, box.surfaceRadius(new Vector3f(0.7071f, 0.7071f, 0f)), 1e-3f);
        // clip returns the very same object when the plane lies beyond the box.
        assertSame(box, box.clip(new Vector3f(1, 0, 0), 2f, 7)); // a plane that misses changes nothing
        // The normal (2, 0, 0) is not unit length, yet the cut lands at x = 0.5 rather than 0.25,
        // so clip scales the offset by a normalised normal; the new cap face carries tag 7.
        Polyhedron cut = box.clip(new Vector3f(2, 0, 0), 0.5f, 7);
        assertEquals(0.5f, cut.support(new Vector3f(1, 0, 0)), 1e-6f);
        assertEquals(6, cut.faces().size()); // the +x face is gone, the cap is new
        Polyhedron.Face cap = cut.faces().stream().filter(f -> f.tag() == 7).findFirst().orElseThrow();
        assertEquals(new Vector3f(1, 0, 0), cap.normal());
        // The cross product of the edges from point 0 to points 1 and 2 must point along +x, the
        // cap's outward normal, so the cap is wound counter-clockwise when seen from outside.
        Vector3f winding = new Vector3f(cap.points().get(1)).sub(cap.points().get(0))
                .cross(new Vector3f(cap.points().get(2)).sub(cap.points().get(0)));
        assertTrue(winding.x > 0, "the cap faces outward");
        // scaled stretches each axis on its own: doubling x doubles the reach along +x.
        assertEquals(2f, box.scaled(2f, 1f, 1f).support(new Vector3f(1, 0, 0)));

        assertEquals(GemGeometry.Profile.EMERALD, GemGeometry.Profile.of("step"));
        assertEquals(GemGeometry.Profile.ROUND, GemGeometry.Profile.of("rough"));
        // Shapes are cached by their quantised inputs: 0.4 of 0.8 is the same stone as 0.5 of 1.
        Polyhedron half = GemGeometry.shape(GemGeometry.Profile.BRILLIANT, 5L, new float[] {0.4f, 0.4f},
                new float[] {0.8f, 0.8f}, 0, 0.5f);
        // assertSame shows the cache hands back one object, because 0.4 of 0.8 and 0.5 of 1
        // quantise to the same key.
        assertSame(half, GemGeometry.shape(GemGeometry.Profile.BRILLIANT, 5L, new float[] {0.5f, 0.5f},
                new float[] {1f, 1f}, 0, 0.5f));
        Polyhedron rough = GemGeometry.rough(5L);
        assertTrue(half.support(new Vector3f(0, 1, 0)) < rough.support(new Vector3f(0, 1, 0)), "cutting takes stone away");
        // The same stone with 1 instead of 0 in the fifth argument has at least one CHIP-tagged
        // face.
        assertTrue(GemGeometry.shape(GemGeometry.Profile.BRILLIANT, 5L, new float[] {0.4f, 0.4f}, new float[] {0.8f, 0.8f}, 1, 0.5f)
                .faces().stream().anyMatch(f -> f.tag() == Polyhedron.CHIP));

        GemProgress progress = new GemProgress();
        // Nothing is shown before the first update.
        assertNull(progress.snapshot());
        progress.update(1L, new float[] {0.2f, 0.4f}, 0.3f, 1, 0b01, 0.05f);
        GemProgress.Snapshot first = progress.snapshot();
        assertArrayEquals(new float[] {0.2f, 0.4f}, first.ratios()); // new work snaps
        // These inputs give an index angle of exactly π.
        assertEquals((float) Math.PI, first.indexAngle(), 1e-6f);
        progress.update(1L, new float[] {0.1f, 0.8f}, 0.2f, 1, 0b10, 0.05f);
        GemProgress.Snapshot next = progress.snapshot();
        // Depths are kept per ratio: the lower 0.1 leaves 0.2 in place, while the higher 0.8 is
        // approached gradually from 0.4. The chip masks 0b01 and 0b10 accumulate to 0b11.
        assertEquals(0.2f, next.ratios()[0], 1e-6f); // a lower confirmed depth never shrinks the stone
        assertTrue(next.ratios()[1] > 0.4f && next.ratios()[1] < 0.8f, "eases toward the new depth");
        assertEquals(0b11, next.chips());
        // A new first argument, 2, starts new work, so its lower ratios snap into place instead of
        // being held at the old depth.
        progress.update(2L, new float[] {0.1f, 0.1f}, 0f, 0, 0, 0.05f);
        assertArrayEquals(new float[] {0.1f, 0.1f}, progress.snapshot().ratios());
        // finish(0.1) moves the ratios up from 0.1 toward completion.
        progress.finish(0.1f);
        assertTrue(progress.snapshot().ratios()[0] > 0.1f);
        progress.clear();
        assertNull(progress.snapshot());
    }

    // ---- the session and its prompts ----

    static LapidaryWheelBlockEntity wheel(BlockPos pos) {
        // Places a north-facing lapidary wheel and casts its block entity; the cast fails if
        // another entity type comes back.
        return (LapidaryWheelBlockEntity) host.place(ModBlocks.LAPIDARY_WHEEL.get(), pos, Direction.NORTH);
    }

    static int lastCommand() {
        // Reads the count from the player's server-side lease; orElseThrow fails the test when no
        // lease exists.
        return WorkSessionManager.lease(host.player).orElseThrow().lastCommand();
    }

    @Test
    void leasesNumberCommandsAndEndQuietly() {
        BlockPos pos = new BlockPos(4, 1, -3);
        wheel(pos);
        focus(pos);
        FocusController focus = FocusController.get();
        // A token other than 0 marks a leased station, and the block above, which has no station,
        // reads 0.
        int token = WorkstationClient.token(pos);
        assertTrue(token != 0);
        assertEquals(1f, focus.hudAway()); // the HUD has slid away while the camera flew
        assertEquals(0, WorkstationClient.token(pos.m_7494_()));
        CompoundTag none = new CompoundTag();
        host.asClient(() -> WorkstationClient.sendCommand(pos, WorkCommand.TAKE_STONE, none));
        assertEquals(1, lastCommand()); // a new lease counts its commands from 1
        // Another grant for the engaged station only swaps the lease: no new flight, the count goes on.
        host.asClient(() -> WorkstationClient.onLease(pos, token));
        assertTrue(focus.interactive());
        host.asClient(() -> WorkstationClient.sendCommand(pos, WorkCommand.TAKE_STONE, none));
        assertEquals(2, lastCommand());

        // A lease ending elsewhere changes nothing; ending here flies back without telling the server.
        host.asClient(() -> focus.leaseEnded(pos.m_7494_()));
        assertTrue(focus.engaged());
        // Token 0 ends the session on the client alone: the controller stops being engaged but
        // stays active while it flies back. Because nothing is sent, the server lease is still
        // present.
        host.asClient(() -> WorkstationClient.onLease(pos, 0));
        assertFalse(focus.engaged());
        assertTrue(focus.active());
        assertEquals(0, focus.token(pos));
        assertTrue(WorkSessionManager.lease(host.player).isPresent());
        // Twenty ticks, 1 s of test time, bring the camera home; the status then records the
        // leave.
        tick(20);
        assertTrue(focus.status().startsWith("idle; last: left "), focus.status());
        assertEquals(0f, focus.hudAway()); // and came home with it

        // A fresh lease numbers from 1 again; a failure leaves, tells the server and shows the code.
        focus(pos);
        host.asClient(() -> WorkstationClient.sendCommand(pos, WorkCommand.TAKE_STONE, none));
        assertEquals(1, lastCommand());
        // fail ends the session, shows the recovered notice and, unlike a token of 0, makes the
        // server drop the lease.
        host.asClient(() -> focus.fail("IJ-T1"));
        assertTrue(StationNotices.showing("workstation.immersive_jewelry.recovered"));
        assertTrue(WorkSessionManager.lease(host.player).isEmpty());
    }

    /** A prompt that counts how often it is closed and answers clicks as told. */
    static final class Prompt implements ScreenOverlay {
        int closed;
        boolean takes = true;
        @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return takes; }
        @Override public void onClosed() { closed++; }
    }

    @Test
    void promptsCoverTheSceneUntilDismissed() {
        BlockPos pos = new BlockPos(-3, 1, -3);
        wheel(pos);
        focus(pos);
        // The view of the focused station; orElseThrow fails if focus produced none.
        StationView view = WorkstationClient.focusedView().orElseThrow();
        // A change of working side, with no work running, mirrors the camera at once.
        ClientConfig.WORKING_SIDE.set(ClientConfig.WorkingSide.LEFT);
        // One tick is enough for the config change to reach the view's mirror at x = 8, and after
        // clearCache one more tick brings back NaN.
        tick(1);
        assertEquals(8f, view.cameraMirror());
        ClientConfig.WORKING_SIDE.clearCache();
        tick(1);
        assertTrue(Float.isNaN(view.cameraMirror()));
        Prompt first = new Prompt();
        Prompt second = new Prompt();
        host.asClient(() -> view.showOverlay(first));
        host.asClient(() -> view.showOverlay(first)); // the same prompt again is no close
        assertEquals(0, first.closed);
        host.asClient(() -> view.showOverlay(second));
        // Showing a different prompt closes the first one exactly once.
        assertEquals(1, first.closed);
        key(GLFW.GLFW_KEY_X); // any key but escape is swallowed
        mouse(0, 1);
        mouse(0, 0);
        // The prompt took the click, so it stays up and nothing under it is hovered.
        assertTrue(FocusScreen.covered());
        assertEquals(0, second.closed);
        assertTrue(FocusScreen.hoveredStack().m_41619_());
        second.takes = false; // a click the prompt does not take dismisses it, and the session stays
        mouse(0, 1);
        mouse(0, 0);
        assertFalse(FocusScreen.covered());
        assertEquals(1, second.closed);
        host.asClient(() -> view.showOverlay(first));
        key(GLFW.GLFW_KEY_ESCAPE);
        // Escape dismisses the prompt but, as the next check shows, not the session.
        assertFalse(FocusScreen.covered());
        assertTrue(FocusController.get().interactive());

        // Unfocused, a prompt can be taken down but never put up.
        host.asClient(WorkstationClient::leave);
        // Ten ticks let the session end fully before a prompt is offered again.
        tick(10);
        host.asClient(() -> view.showOverlay(first));
        assertFalse(FocusScreen.covered());
    }

    // ---- keys and pointer into work ----

    @Test
    void wheelKeysIndexTrimAndFinishRough() {
        BlockPos pos = new BlockPos(-4, 1, 3);
        LapidaryWheelBlockEntity wheel = wheel(pos);
        // A rough diamond is loaded into the wheel before focusing, so the tray key has a stone to
        // plan a cut on.
        useWith(pos, RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1.0f, 0.9f, 0.05f)));
        focus(pos);
        key(GLFW.GLFW_KEY_T); // plans the first cut on the tray
        CutWork work = wheel.work().orElseThrow();
        int regions = work.params().regions();
        // regions is the number of faces and start is the current one. floorMod keeps the expected
        // index in [0, regions): with start 0 and 16 regions, floorMod(-1, 16) is 15.
        int start = work.sim().region();
        key(GLFW.GLFW_KEY_Z); // the collar turns back, wrapping past the first face
        // Ticks come before each check so the key's command has reached the wheel's work.
        tick(4);
        assertEquals(Math.floorMod(start - 1, regions), work.sim().region());
        key(GLFW.GLFW_KEY_X, 1, 2, 2, 0); // a held key is one press: repeats do not turn it again
        tick(4);
        assertEquals(start, work.sim().region());
        // Six taps are more steps than the cap allows, so the result proves the clamp.
        for (int i = 0; i < 6; i++) key(GLFW.GLFW_KEY_C);
        tick(4);
        assertEquals(4, work.sim().trim()); // trim stops at +4

        // Action 1 alone leaves the key held through the next ten ticks, until action 0 releases
        // it later.
        key(GLFW.GLFW_KEY_SPACE, 1); // apply, held: the stone goes down onto the lap
        tick(10);
        assertTrue(work.sim().contact() && work.started());
        key(GLFW.GLFW_KEY_X); // no indexing while grinding
        tick(2);
        assertEquals(start, work.sim().region());
        key(GLFW.GLFW_KEY_SPACE, 0);
        tick(10);
        assertFalse(work.sim().contact());
        // An unready cut needs the confirm key twice to be finished rough.
        key(GLFW.GLFW_KEY_ENTER);
        assertTrue(wheel.work().isPresent());
        key(GLFW.GLFW_KEY_ENTER);
        assertTrue(wheel.work().isEmpty(), host.told::toString);
        assertTrue(CutGemItem.data(wheel.stone()).isPresent());
    }

    @Test
    void benchKeysChooseAFinishSeatAStoneAndWorkTheDrawer() {
        BlockPos pos = new BlockPos(3, 1, 3);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        ItemStack blank = new ItemStack(ModItems.RING_BLANK.get());
        BlankData.of(MetalRef.of(new ResourceLocation("minecraft", "gold")), 0.8f).apply(blank);
        // The ring blank and then the cut diamond are put in by using the bench with each in hand.
        useWith(pos, blank);
        useWith(pos, cutDiamond().m_41777_());
        host.player.m_150109_().m_6211_();
        focus(pos);

        // Folio: the finish key steps back from "none picked" to the last finish; confirm uses the design with it.
        key(GLFW.GLFW_KEY_B);
        key(GLFW.GLFW_KEY_LEFT);
        key(GLFW.GLFW_KEY_ENTER);
        key(GLFW.GLFW_KEY_B);
        assertNotNull(bench.work(), host.told::toString);
        // The expected finish is worked out from the client definitions that the design allows.
        // More than one must exist, or the last and the first would be the same finish and the
        // check could not show the step went backward.
        JewelryDesignRecipe design = (JewelryDesignRecipe) host.level.m_7465_().m_44043_(bench.work().design()).orElseThrow();
        List<FinishDefinition> allowed = JewelryDefinitions.client().finishes().stream()
                .filter(f -> design.allowsFinish(f.id())).toList();
        assertTrue(allowed.size() > 1);
        assertEquals(allowed.get(allowed.size() - 1).id(), bench.work().finish());

        // Tweezers from the tool key, the next key walks to the stone on the tray, confirm seats it.
        key(GLFW.GLFW_KEY_T);
        key(GLFW.GLFW_KEY_X);
        key(GLFW.GLFW_KEY_ENTER);
        assertTrue(CutGemItem.data(bench.socket(0)).isPresent(), host.told::toString);
        assertTrue(bench.tray(0).m_41619_());

        // The drawer list: its tool key opens the drawer; the selection stops at the top row.
        key(GLFW.GLFW_KEY_N);
        key(GLFW.GLFW_KEY_T);
        assertTrue(bench.drawerOpen());
        CompoundTag stage = new CompoundTag();
        // A second diamond is given and staged into the drawer by a direct STAGE_IN command with
        // its inventory slot as From.
        cutDiamond();
        stage.m_128405_("From", slotOf(ModItems.CUT_GEM.get()));
        stage.m_128405_("Count", 0);
        host.asClient(() -> WorkstationClient.sendCommand(pos, WorkCommand.STAGE_IN, stage));
        assertFalse(bench.staged(0).m_41619_(), host.told::toString);
        // The extra UP past the top keeps the selection on the first row, so the confirm takes
        // staged slot 0 back to tray slot 0.
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_DOWN);
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_ENTER, 1, 2, 0);
        assertTrue(bench.staged(0).m_41619_());
        assertTrue(CutGemItem.data(bench.tray(0)).isPresent());
        // Pressing N again leaves the scene uncovered.
        key(GLFW.GLFW_KEY_N);
        assertFalse(FocusScreen.covered());
    }

    @Test
    void jarSlotsTakeSpreadsClicksAndNotches() {
        BlockPos pos = new BlockPos(0, 1, 4);
        JewelersBenchBlockEntity bench = (JewelersBenchBlockEntity) host.place(ModBlocks.JEWELERS_BENCH.get(), pos, Direction.NORTH);
        focus(pos);
        StationView view = WorkstationClient.focusedView().orElseThrow();
        // A left drag claims one jar per carried item: two items claim only the first two jars, and
        // the server, finding the first full, puts both in the second.
        ItemStack full = new ItemStack(ModItems.POLISHING_COMPOUND.get());
        // Jar 0 holds the stack the test calls full, so the server passes over it.
        bench.setSupply(0, full.m_255036_(full.m_41741_()));
        carry(new ItemStack(ModItems.POLISHING_COMPOUND.get(), 2));
        // Press on supply_0, drag over supply_1 and supply_2, then release: with two items
        // carried, only the first two jars are claimed.
        pointAt(view.node("supply_0").orElseThrow());
        mouse(0, 1);
        pointAt(view.node("supply_1").orElseThrow());
        pointAt(view.node("supply_2").orElseThrow());
        mouse(0, 0);
        assertEquals(2, bench.supply(1).m_41613_());
        assertTrue(bench.supply(2).m_41619_());

        // A right click lays one; a notch up takes one back, a notch down lays one again.
        carry(new ItemStack(ModItems.POLISHING_COMPOUND.get(), 3));
        // A right click lays one item in jar 2, taking the cursor stack from 3 to 2.
        mouse(1, 1);
        mouse(1, 0);
        assertEquals(1, bench.supply(2).m_41613_());
        assertEquals(2, host.player.f_36095_.m_142621_().m_41613_());
        host.asClient(() -> host.mc.f_91067_.m_91526_(host.mc.m_91268_().m_85439_(), 0, 2.5));
        assertTrue(bench.supply(2).m_41619_());
        // Even a scroll of -0.5 counts as a notch down and lays the item again, restoring jar 1
        // and cursor 2.
        host.asClient(() -> host.mc.f_91067_.m_91526_(host.mc.m_91268_().m_85439_(), 0, -0.5));
        assertEquals(1, bench.supply(2).m_41613_());
        assertEquals(2, host.player.f_36095_.m_142621_().m_41613_());
    }

    /** Moves the pointer to a point in GUI pixels. */
    static void moveTo(double x, double y) {
        var window = host.mc.m_91268_();
        // GUI pixels are scaled by m_85443_ over m_85445_ and m_85444_ over m_85446_; for example,
        // GUI x 100 at a ratio of 2 becomes 200.
        host.asClient(() -> host.mc.f_91067_.m_91561_(window.m_85439_(),
                x * window.m_85443_() / window.m_85445_(), y * window.m_85444_() / window.m_85446_()));
    }

    @Test
    void theInventoryStripListsWhatTheStationUsesAndRoutesClicks() {
        BlockPos pos = new BlockPos(-4, 1, 0);
        LapidaryWheelBlockEntity wheel = wheel(pos);
        // Two plain items and two rough gems are given, so the strip must leave the plain ones
        // out.
        host.give(new ItemStack(Items.f_42403_));
        host.give(new ItemStack(Items.f_42127_));
        host.give(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("diamond"), 1.0f, 0.9f, 0.05f)));
        host.give(RoughGemItem.create(GemData.rough(ImmersiveJewelry.id("ruby"), 1.0f, 0.9f, 0.05f)));
        focus(pos);
        int w = host.mc.m_91268_().m_85445_();
        int h = host.mc.m_91268_().m_85446_();
        // A point 2 px above the bottom lies in the edge zone, and eight ticks cover the slide-out
        // delay.
        moveTo(w / 2.0, h - 2); // the bottom edge: the strip slides out after its delay
        tick(8);
        // Only the stones are listed: two slots, 42 wide, centred, 4 px above the bottom edge.
        int left = Math.round((w - 42) * 0.5f);
        moveTo(left + 12, h - 28 + 12);
        tick(1);
        // Shift is held only around this click, so the plain click that follows is not a
        // shift-click.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, 1); // shift-click: the wheel's own placing takes the diamond
        mouse(0, 1);
        mouse(0, 0);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        assertEquals(ImmersiveJewelry.id("diamond"), RoughGemItem.data(wheel.stone()).orElseThrow().gem());
        moveTo(left + 30, h - 28 + 12); // a plain click is a vanilla pickup of inventory slot 3
        tick(1);
        mouse(0, 1);
        mouse(0, 0);
        assertEquals(ImmersiveJewelry.id("ruby"), RoughGemItem.data(host.player.f_36095_.m_142621_()).orElseThrow().gem());
        assertTrue(host.player.m_150109_().m_8020_(3).m_41619_());
    }

    @Test
    void aFailingViewIsIsolatedUntilTheScenesReload() {
        BlockPos pos = new BlockPos(6, 1, 6);
        wheel(pos);
        StationView[] found = new StationView[1];
        // viewAt runs on the client thread, and the array carries its result out of the lambda,
        // which can only capture effectively final locals.
        host.asClient(() -> found[0] = ClientStations.get().viewAt(pos));
        StationView view = found[0];
        assertTrue(view.painted());
        // The painter changes the pose stack and then throws, so paint must both catch the
        // exception and put the stack back.
        view.node("work").orElseThrow().setPainter((pose, buffers, light) -> {
            pose.m_85836_();
            pose.m_85836_();
            throw new IllegalStateException("a painter that breaks");
        });
        PoseStack pose = new PoseStack();
        pose.m_85836_();
        // The top Pose is remembered so that afterwards assertSame can show paint restored the
        // stack to that exact entry.
        PoseStack.Pose top = pose.m_85850_();
        view.paint(pose, MultiBufferSource.m_109898_(new BufferBuilder(256)), 0xF000F0);
        assertSame(top, pose.m_85850_()); // the stack is unwound to where the caller left it
        assertTrue(view.broken() && !view.painted());
        // No session opens on a broken view: the player is told.
        host.asClient(() -> WorkstationClient.onLease(pos, 5));
        assertTrue(StationNotices.showing("workstation.immersive_jewelry.scene_unavailable"));
        assertFalse(FocusController.get().active());
        // Registering the wheel's own scene again clears the broken flag, and the view paints once
        // more.
        host.asClient(() -> ClientStations.get().registerScene(WHEEL, ClientStations.get().scene(WHEEL)));
        assertFalse(view.broken());
        assertTrue(view.painted());
    }
}
