/*
 * Drives a Host as a player at a workstation, with test time that only moves when asked. start
 * points the game's time source at an atomic clock, starts the host and hooks the level render to
 * record the camera. tick advances that clock 50 ms per host tick, and key, focus and pointAt send
 * input through the client thread. All state is static and shared: start writes host, the render
 * listener writes viewProjection and camera, and the input helpers read them. So start must run
 * first, and pointAt needs at least one frame to have reached the AFTER_SKY stage.
 */
package com.selradex.immersivejewelry;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivejewelry.client.workstation.scene.FocusController;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.client.workstation.scene.NodeView;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.host.Host;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Drives the workstation client as a player at a station: ticks on a test clock, keys, pointer. */
final class FocusDriver {
    /** The client's clock: each tick lets 50 ms pass, as the game does. */
    static final AtomicLong clock = new AtomicLong(System.nanoTime());
    /** The camera of the last level render, to aim the pointer at a scene node. */
    static final Matrix4f viewProjection = new Matrix4f();
    /**
     * Holds Vec3.f_82478_ until the first AFTER_SKY render replaces it; pointAt subtracts it from
     * node positions to match the space viewProjection was captured in.
     */
    static Vec3 camera = Vec3.f_82478_;
    /**
     * Set only by start; every helper dereferences it, so any call before start fails with a
     * NullPointerException.
     */
    static Host host;

    private FocusDriver() {
    }

    /** Starts the host on the test clock, once the test class has chosen its mods. */
    static Host start() {
        // The time source is swapped before Host.start, so the host reads test time from the very
        // first tick, and that time advances only through tick.
        Util.timeSource = clock::get;
        host = Host.start();
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            // Only AFTER_SKY is recorded, so viewProjection and camera are updated once per frame
            // from a single stage.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
            // JOML's mul(right, dest) writes the product of the projection and the pose matrix
            // into viewProjection and leaves the event's own matrix untouched; pointAt then needs
            // one transform from camera-relative space to clip space.
            e.getProjectionMatrix().mul(e.getPoseStack().m_85850_().m_252922_(), viewProjection);
            camera = e.getCamera().m_90583_();
        });
        return host;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // 50,000,000 ns is 50 ms. The clock moves before the host tick so that the tick
            // already sees the new time; n of 0 or less does nothing.
            clock.addAndGet(50_000_000L);
            host.tick(1);
        }
    }

    /** A key: 1 press, 2 repeat, 0 release; a press and a release when no action is given. */
    static void key(int key, int... actions) {
        long window = host.mc.m_91268_().m_85439_();
        // With no actions the key is tapped as press 1 then release 0. Otherwise the actions go
        // out in the given order, so key(k, 1, 2, 2, 0) is a press, two repeats and a release.
        for (int action : actions.length == 0 ? new int[] {1, 0} : actions) {
            // Each action is its own asClient call, so the events arrive one after another in the
            // order given.
            host.asClient(() -> host.mc.f_91068_.m_90893_(window, key, 0, action, 0));
        }
    }

    /** Opens a session at the station and waits for the camera to land. */
    static void focus(BlockPos pos) {
        host.hold(ItemStack.f_41583_);
        host.use(pos);
        // Using the station with an empty hand must open the FocusScreen at once.
        assertInstanceOf(FocusScreen.class, host.mc.f_91080_);
        // Allows up to 40 ticks, which is 2 s of test time, for the camera flight to finish; the
        // assert that follows fails the test if the controller never becomes interactive.
        for (int i = 0; i < 40 && !FocusController.get().interactive(); i++) tick(1);
        assertTrue(FocusController.get().interactive());
    }

    /** Moves the pointer onto a scene node, through the camera of the last frame. */
    static void pointAt(NodeView node) {
        Vec3 at = node.worldPosition();
        // w = 1 marks a point, so the translation part of viewProjection applies.
        Vector4f clip = viewProjection.transform(new Vector4f((float) (at.f_82479_ - camera.f_82479_),
                (float) (at.f_82480_ - camera.f_82480_), (float) (at.f_82481_ - camera.f_82481_), 1f));
        var window = host.mc.m_91268_();
        // The perspective divide gives NDC in [-1, 1], which is mapped onto 0..m_85443_(); for
        // example, NDC 0.5 on a 1280-wide value gives 960.
        double x = (clip.x / clip.w + 1) * 0.5 * window.m_85443_();
        // y is flipped because NDC y grows upward while pointer y grows downward: NDC 1 maps to 0
        // and NDC -1 to the full m_85444_().
        double y = (1 - clip.y / clip.w) * 0.5 * window.m_85444_();
        host.asClient(() -> host.mc.f_91067_.m_91561_(window.m_85439_(), x, y));
        // One tick lets the client pick the hovered node from the new pointer position before the
        // check, and the failure message names the node.
        tick(1);
        assertTrue(node.isHovered(), node.id());
    }
}
