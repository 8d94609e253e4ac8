/*
 * Client-side behaviour for the jeweler's bench station. It turns pointer strokes, clicks and keys
 * into tool state: the tool, plier or pusher travel, pusher angle, target socket and point,
 * finishing u/v and the stone held in the tweezers. That state is streamed as WorkSamples and
 * drawn through BenchPainter. While the player is operating, the shown work is a predicted copy.
 * rebase re-adopts the block entity's confirmed work whenever its client version changes and
 * replays the unacknowledged samples, and predict steps the copy with each new sample to fire
 * sounds, cues and bursts on its event bits. Item moves, the drawer and stage changes are sent as
 * WorkCommands. Open overlays (folio, drawer list, loupe inspection) take keys before the bench
 * does.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.api.jewelry.SettingDefect;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter;
import com.selradex.immersivejewelry.client.workstation.render.BenchPainter.Tool;
import com.selradex.immersivejewelry.client.workstation.render.DesignLayout;
import com.selradex.immersivejewelry.client.workstation.render.FrameRenderer;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.client.workstation.render.Hands;
import com.selradex.immersivejewelry.client.workstation.scene.SceneEvent;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.quality.WorkmanshipGrade;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.workstation.BenchOperations;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.order.BenchWork;
import com.selradex.immersivejewelry.workstation.sim.SettingSim;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.SurfaceParams;
import com.selradex.immersivejewelry.workstation.sim.SurfaceSim;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The jeweler's bench: seating stones with tweezers, closing settings with
 * pliers or a pusher, and finishing the surface, predicted locally while
 * operating.
 */
final class BenchBehavior extends WorkstationBehavior {

    /**
     * A full turn in radians. It is used to wrap angles into [0, TWO_PI) and to spread prong
     * points evenly around a socket.
     */
    private static final float TWO_PI = 6.2831855f;

    // --- tool use ------------------------------------------------------------
    private Tool tool = Tool.NONE;
    /** Tray slot of the stone held in the tweezers, or -1. */
    private int heldTray = -1;
    /** Turn of the held stone, radians. */
    private float heldTurn;
    /** Last pointer position on the piece, in piece coordinates. */
    @Nullable private Vector3f pointer;
    /** Scene point where the current press began. */
    @Nullable private Vector3f pressScene;
    /** True while the pointer presses the tool on the piece. */
    private boolean pressing;
    /** Pry rather than close (right button, Shift, or removal work). */
    private boolean prying;
    /** Prong plier travel, 0 open - 1 fully closed past contact. */
    private float travel;
    /** Pusher angle around the target socket, radians. */
    private float theta;
    /** Finishing coordinates on the piece. */
    private float u, v = 0.5f;
    /**
     * Drives u and v along an assisted path, but only while apply is held, no movement key is down
     * and ASSISTED_SWEEP is on. keys() resets it in every other case.
     */
    private final FinishingSweep finishingSweep = new FinishingSweep();
    /** Socket and point the target currently resolves to. */
    private int targetSocket, targetPoint;

    // --- keyboard input ------------------------------------------------------
    private boolean keyApply;
    /**
     * Used instead of keyApply when TOGGLE_TOOL_USE is on. Each apply press flips it, and it stays
     * set until the next press or releaseAll.
     */
    private boolean toggledApply;
    /**
     * Held movement keys, set in keyPressed and cleared in keyReleased or releaseAll. While any of
     * them is down, hover strokes leave the pointer alone.
     */
    private boolean keyLower, keyRaise, keyLeft, keyRight;

    // --- prediction ----------------------------------------------------------
    @Nullable private BenchWork predicted;
    /**
     * The block entity clientVersion that rebase last adopted. discardInput sets it back to -1, so
     * a later update compares against a fresh value.
     */
    private int seenVersion = -1;

    /**
     * Eased toward 1 while a finished JewelryItem sits in the clamp with no work, and toward 0
     * otherwise. It is passed to the painter.
     */
    private float relax;
    /**
     * Eased back toward 0 every frame at rate 2 and handed to the painter.
     */
    private float tilt;
    /**
     * The fractional particle count carried between frames, so that rates below one particle per
     * frame still spawn now and then.
     */
    private float particleCredit;

    /** Drag distance along screen-up for full plier travel. */
    private static final float TRAVEL_PX = 1.6F;

    /** Camera position and screen-up for the current view. */
    private final Vector3f camera = new Vector3f(8f, 27f, -5f);
    /**
     * Screen-up for the current camera, recomputed in cameraChanged. MOVE strokes project the
     * plier drag onto it.
     */
    private final Vector3f up = new Vector3f(0f, 1f, 0f);

    /** Drawer openness shown: 0 closed, 1 open. */
    private float drawer;

    /** Null until the drawer surfaces' visibility has been applied in this view. */
    @Nullable private Boolean slideShown;
    /** Scratch matrix for the slide. */
    private final Matrix4f slideMove = new Matrix4f();

    BenchBehavior(StationView view) {
        super(view);
    }

    @Nullable
    JewelersBenchBlockEntity bench() {
        // Looked up fresh on every call. The result is kept only if it is a
        // JewelersBenchBlockEntity, so every caller must handle null.
        return view.level().m_7702_(pos) instanceof JewelersBenchBlockEntity b ? b : null;
    }

    /** The work shown: predicted while acting, confirmed otherwise. */
    @Nullable
    private BenchWork shown() {
        // An observer who is not operating always sees the confirmed work. The operator sees the
        // prediction once rebase has built one.
        if (operating() && predicted != null) {
            return predicted;
        }
        JewelersBenchBlockEntity bench = bench();
        return bench == null ? null : bench.work();
    }

    @Override
    protected long workId() {
        // Reports 0 when nothing is being worked.
        BenchWork work = shown();
        return work == null ? 0L : work.id();
    }

    @Override
    protected ResourceLocation stationId() {
        return JewelryStations.BENCH_ID;
    }

    @Override
    public void onSceneReady(StationView view) {
        super.onSceneReady(view);
        JewelersBenchBlockEntity bench = bench();
        // On scene load the drawer snaps to the stored open state instead of animating. Clearing
        // slideShown makes applyDrawer re-send the surface visibility to the new scene.
        drawer = bench != null && bench.drawerOpen() ? 1f : 0f;
        slideShown = null;
        applyDrawer();
        // Seed each movable node at its resting position.
        place("piece", BenchPainter.PIECE);
        place("folio", BenchPainter.FOLIO);
        place("pouch", BenchPainter.POUCH);
        place("dock", BenchPainter.DOCK);
        place("loupe", new Vector3f(3.6f, 14.6f, 13.6f));
        // Tray nodes are named tray_0, tray_1 and so on. click and Target.of parse that numeric
        // suffix back out.
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
            place("tray_" + i, BenchPainter.tray(i));
        }
        for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) {
            // When the model has its own jar slots, supply nodes rest at those slots. Target.of
            // and click then do not treat them as supply targets.
            place("supply_" + i, jarSlots() ? BenchPainter.supplySlot(i) : BenchPainter.supply(i));
        }
        place("lamp", BenchPainter.LAMP_HEAD);
        // Tool nodes are named "tool_" plus the lower-case enum name, which click turns back with
        // toUpperCase and Tool.valueOf. PLIERS is not in this list and is reached from the dock
        // node.
        for (Tool t : new Tool[] {Tool.TWEEZERS, Tool.PUSHER, Tool.BURNISHER, Tool.BRUSH, Tool.CLOTH}) {
            place("tool_" + t.name().toLowerCase(Locale.ROOT), t.rest());
        }
    }

    private void place(String node, Vector3f at) {
        // A node missing from the loaded model is skipped, because the lookup returns an Optional.
        view.node(node).ifPresent(n -> n.moveTo(at.x, at.y, at.z, 0f));
    }

    @Override
    protected void cameraChanged() {
        // The array holds the camera position in its first three entries and the look-at point in
        // the next three. With no camera data, the previous camera and up stay in place.
        float[] cam = SceneLoader.INSTANCE.camera(JewelryStations.BENCH_ID, mirror);
        if (cam == null) return;
        camera.set(cam[0], cam[1], cam[2]);
        // Screen-up for this view: right = look x world-up, then up = right x look.
        Vector3f look = new Vector3f(cam[3] - cam[0], cam[4] - cam[1], cam[5] - cam[2]).normalize();
        Vector3f right = new Vector3f(look).cross(0f, 1f, 0f).normalize();
        up.set(right).cross(look).normalize();
    }

    /** Pose the drawer surfaces and handle to the drawer's openness. */
    private void applyDrawer() {
        // Only a model with its own placing nodes slides and hides its drawer surfaces.
        if (physicalDrawer()) {
            // Worked example: with drawer at 0.25 the slide sits 0.75 × DRAWER_TRAVEL back along
            // z. At 1 (fully open) it has no offset.
            float shut = (1f - drawer) * BenchPainter.DRAWER_TRAVEL;
            slideMove.identity().translate(0f, 0f, shut);
            // The drawer surfaces count as hidden until the drawer is more than 2% open.
            boolean shown = drawer > 0.02f;
            for (int i = 0; i < BenchPainter.DRAWER_SURFACES; i++) {
                // The slide transform is pushed on every call, while visibility is sent only when
                // it changes (see below).
                view.setSurfaceTransform(i, slideMove);
            }
            // slideShown is null after a scene load, which forces the first call to send
            // visibility even if it matches.
            if (slideShown == null || slideShown != shown) {
                for (int i = 0; i < BenchPainter.DRAWER_SURFACES; i++) {
                    view.setSurfaceVisible(i, shown);
                }
                slideShown = shown;
            }
            view.setPlacingVisible(shown);
        }
        // The handle node moves on every model, including those without a physical drawer.
        Vector3f handle = BenchPainter.drawerHandle(drawer);
        view.node("drawer").ifPresent(n -> n.moveTo(handle.x, handle.y, handle.z, 0f));
    }

    /** Does the loaded bench model carry its own stow nodes? */
    boolean physicalDrawer() {
        return SceneLoader.INSTANCE.hasPlacing(JewelryStations.BENCH_ID);
    }

    /** Does the loaded bench model carry its own supply jars? */
    boolean jarSlots() {
        return SceneLoader.INSTANCE.hasJarSlots(JewelryStations.BENCH_ID);
    }

    /** Slide shown: 0 closed, 1 open. */
    float drawerShown() {
        return drawer;
    }

    void toggleDrawer() {
        // The command asks for the opposite of the confirmed state. drawerOpen flips only once the
        // block entity updates, and update then animates drawer toward it.
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) return;
        CompoundTag args = new CompoundTag();
        args.m_128379_("Open", !bench.drawerOpen());
        command(WorkCommand.DRAWER, args);
        // The pitch is chosen from the state before toggling: 0.7 when closing an open drawer, 0.8
        // when opening.
        sound(ModSounds.BENCH_PLACE.get(), "drawer", 0.35f,
                bench.drawerOpen() ? 0.7f : 0.8f);
    }

    /**
     * The drawer list overlay while it is open. Its close callback sets this back to null.
     */
    @Nullable private DrawerOverlay drawerList;

    void openDrawerList() {
        if (bench() == null) return;
        // The folio is closed first, so only one of the two overlays is shown at a time.
        closeFolio();
        drawerList = new DrawerOverlay(this, () -> drawerList = null);
        showOverlay(drawerList);
    }

    void closeDrawerList() {
        // showOverlay(null) runs only when this list is open, so another overlay on screen is not
        // closed by mistake.
        if (drawerList != null) showOverlay(null);
        drawerList = null;
    }

    void moveStaged(int index, boolean toWork) {
        JewelersBenchBlockEntity bench = bench();
        // Empty staging slots are ignored. The generation read for this staging index travels with
        // the command.
        if (bench == null || bench.staged(index).m_41619_()) return;
        CompoundTag args = new CompoundTag();
        args.m_128405_("Index", index);
        args.m_128405_("Count", 0);
        args.m_128359_("To", toWork ? "work" : "inventory");
        args.m_128405_("Gen", bench.generation("staging", index));
        command(WorkCommand.MOVE_STAGED, args);
    }

    @Override
    protected void draw(Geo geo, float partialTick) {
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) return;
        // The painter draws hands for the bench's operator. The finally block clears it even if
        // drawing throws, so the operator never leaks into other draws.
        Hands.operator(bench.operator());
        try {
            BenchPainter.draw(geo, state(bench), view.age());
            // Where a drag would put the carried piece - the same answer the
            // click acts on, so the outline can never disagree with the drop.
            Target place = placement(bench);
            // A hint is drawn only when placement finds a target that accepts the carried stack.
            if (place != null) {
                BenchPainter.placeHint(geo, place.group(), place.index(), hintColor());
            }
        } finally {
            Hands.operator(null);
        }
    }

    BenchPainter.State state(JewelersBenchBlockEntity bench) {
        // Builds a snapshot for the painter. The socket, tray and supply stacks are gathered into
        // fresh arrays sized by the bench constants.
        BenchWork work = shown();
        ItemStack[] sockets = new ItemStack[JewelersBenchBlockEntity.SOCKETS];
        ItemStack[] tray = new ItemStack[JewelersBenchBlockEntity.TRAY];
        ItemStack[] supplies = new ItemStack[JewelersBenchBlockEntity.SUPPLIES];
        for (int i = 0; i < sockets.length; i++) {
            sockets[i] = bench.socket(i);
        }
        for (int i = 0; i < tray.length; i++) {
            tray[i] = bench.tray(i);
        }
        for (int i = 0; i < supplies.length; i++) {
            supplies[i] = bench.supply(i);
        }
        DesignLayout layout = layout(bench, work);
        SettingSim sim = work != null ? work.setting() : null;
        // Style and point count fall back in order: the live simulation's params, then the design
        // recipe, then PRONG with 4 points.
        SettingStyle style = sim != null ? sim.params().style()
                : design(bench, work) != null ? design(bench, work).style() : SettingStyle.PRONG;
        int points = sim != null ? sim.params().points()
                : design(bench, work) != null ? design(bench, work).pointsPerStone() : 4;
        // Without a simulation, a default tolerance of 0.10 is shown.
        float tolerance = sim != null ? sim.params().tolerance() : 0.10f;
        // Anyone not operating gets no tool, no tool position, no held stone and no guide line.
        // The apply flag merges the pointer press with both apply keys.
        boolean mine = operating();
        return new BenchPainter.State(bench.clamp(), sockets, tray, supplies, bench.dock(),
                work, layout, style, points, tolerance,
                mine ? tool : Tool.NONE, mine ? toolAt() : null, travel, pressing || keyApply || toggledApply,
                targetSocket, targetPoint, mine ? heldTray : -1, heldTurn, mine ? guide(bench) : null,
                ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES),
                mine && tool != Tool.NONE,
                relax, tilt, drawer);
    }

    @Nullable
    private JewelryDesignRecipe design(JewelersBenchBlockEntity bench, @Nullable BenchWork work) {
        // Delegates to StationStates, so the bench and its overlays resolve the same design.
        return StationStates.design(bench, work);
    }

    @Nullable
    DesignLayout layout(JewelersBenchBlockEntity bench, @Nullable BenchWork work) {
        // Delegates to StationStates. Every socket lookup in this class goes through this layout.
        return StationStates.layout(bench, work);
    }

    // --- per frame -----------------------------------------------------------

    @Override
    protected void update(float dt, long now) {
        // Per-frame order matters. rebase runs first so that keys, sounds and particles all read
        // the newest prediction.
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) {
            return;
        }
        rebase(bench);

        float wanted = bench.drawerOpen() ? 1f : 0f;
        // Worked example: reduced motion or instant transitions snap to the target. Otherwise a
        // gap under 0.01 snaps, and anything larger eases with smooth at rate 9.
        boolean instant = ClientConfig.get(ClientConfig.REDUCED_MOTION) || ClientConfig.get(ClientConfig.INSTANT_TRANSITIONS);
        drawer = instant ? wanted : Math.abs(wanted - drawer) < 0.01f ? wanted : smooth(drawer, wanted, 9f, dt);
        applyDrawer();

        if (operating()) {
            // Held keys move the tool only for the operator.
            keys(dt, bench);
        }

        // A finished piece relaxes in the clamp; tilt settles back to level.
        BenchWork work = shown();
        // A piece counts as finished when there is no work and the clamp holds a JewelryItem.
        boolean finished = work == null && bench.clamp().m_41720_() instanceof JewelryItem;
        relax = smooth(relax, finished ? 1f : 0f, 3f, dt);
        tilt = smooth(tilt, 0f, 2f, dt);

        // The piece tooltip is reset to an empty component every frame.
        view.node("piece").ifPresent(n -> n.setTooltip(Component.m_237119_()));
        // Sounds: re-evaluated each frame.
        sounds(work);
        particles(work, dt);
    }

    /** Adopt the confirmed work and replay the unacknowledged inputs on top of it. */
    private void rebase(JewelersBenchBlockEntity bench) {
        // rebase does nothing until the bench's client version changes, so replay costs nothing on
        // quiet frames.
        if (bench.clientVersion() == seenVersion) {
            return;
        }
        seenVersion = bench.clientVersion();
        BenchWork confirmed = bench.work();
        if (operating() && confirmed != null) {
            // The confirmed work is copied before replay, so stepping the prediction never alters
            // the block entity's work.
            BenchWork copy = confirmed.copy();
            recorder.replay(bench.ackStep(), s -> step(copy, s));
            predicted = copy;
            // If the confirmed tray slot no longer holds cut-gem data, the stone in the tweezers
            // is dropped from the hand.
            if (heldTray >= 0 && CutGemItem.data(bench.tray(heldTray)).isEmpty()) {
                heldTray = -1;
            }
        } else {
            // With no confirmed work, or while not operating, there is nothing to predict on.
            predicted = null;
        }
    }

    /**
     * Advance the work by one sample and report the event bits: surface events
     * in the high half, setting events in the low half.
     */
    private static int step(BenchWork work, WorkSample s) {
        // Finishing work with a surface reports only surface bits. Example: a surface event value
        // of 2 is returned as 0x20000, and predict recovers it with >>> 16. The split assumes
        // setting events fit in the low 16 bits.
        if (work.stage() == BenchWork.Stage.FINISHING && work.surface() != null) {
            return work.surface().step(s) << 16;
        }
        // Assembly work only steps its setting once committed.
        return work.setting() != null && (work.committed() || work.kind() != BenchWork.Kind.ASSEMBLE)
                ? work.setting().step(s) : 0;
    }

    /** Sticky loops for what the piece and hand are doing. */
    private void sounds(@Nullable BenchWork work) {
        // One sticky "work" channel, chosen by priority: a surface loop while the surface is in
        // contact, then the squeeze while closing, else silence.
        SurfaceSim surface = work != null ? work.surface() : null;
        if (surface != null && surface.contact()) {
            // The sound follows the surface mode and phase, not the tool actually held.
            int id = surface.params().mode().tool(surface.phase());
            SoundEvent sound = id == SurfaceParams.TOOL_CLOTH ? ModSounds.BENCH_CLOTH.get()
                    : id == SurfaceParams.TOOL_BURNISHER ? ModSounds.BENCH_BURNISH.get()
                    : ModSounds.BENCH_BRUSH.get();
            loop("work", sound, 0.35f, 1f);
            return;
        }
        // Squeezing needs pliers or a pusher, applied, on a setting, with travel above 0.02.
        boolean closing = (tool == Tool.PLIERS || tool == Tool.PUSHER) && (pressing || keyApply || toggledApply)
                && work != null && work.setting() != null && travel > 0.02f;
        if (closing) {
            float pitch = tool == Tool.PUSHER ? 0.7f : 0.85f;
            // Worked example: pliers at travel 0.5 give volume 0.12 + 0.125 = 0.245 and pitch 0.85
            // + 0.175 = 1.025.
            loop("work", ModSounds.BENCH_SQUEEZE.get(), 0.12f + 0.25f * travel,
                    pitch + 0.35f * travel);
            return;
        }
        // A null sound stops the loop.
        loop("work", null, 0f, 1f);
    }

    /** Metal flecks while abrading. */
    private void particles(@Nullable BenchWork work, float dt) {
        // Particles spawn only while a surface is in contact.
        if (work == null || work.surface() == null || !work.surface().contact()) {
            return;
        }
        // Example with a factor of 1 from particles(): at dt 0.05 each frame adds 0.6. The second
        // frame reaches 1.2, spawns one fleck and keeps 0.2.
        particleCredit += dt * 12f * particles();
        if (particleCredit < 1f) {
            return;
        }
        int n = (int) particleCredit;
        particleCredit -= n;
        Vector3f at = toolAt();
        // The credit is already spent here, so flecks that find no tool position are dropped, not
        // carried over.
        if (at == null) {
            return;
        }
        // Phase 0 of a patina finish uses the first colour, and every other case uses the second.
        int color = work.surface().params().mode() == SurfaceParams.Mode.PATINA
                && work.surface().phase() == 0 ? 0xC03A3A3E : 0xC0E8E0D0;
        view.spawnParticles(WorkEffects.FLECK, at,
                new Vector3f(0f, 1.5f, 0f), 0.3f, n, color);
    }

    // --- conversion: scene -> piece coordinates ------------------------------

    /** Where a stroke falls on the piece's plane, in piece coordinates. */
    @Nullable
    private Vector3f onPiece(Vector3f strokePoint) {
        // Extend the view ray through the stroke point to the piece's plane.
        Vector3f dir = new Vector3f(strokePoint).sub(camera).normalize();
        // The piece's plane passes through BenchPainter.PIECE with normal -z. The ray hits it at t
        // = ((PIECE − camera)·n) / (dir·n).
        Vector3f normal = new Vector3f(0f, 0f, -1f);
        float denom = dir.dot(normal);
        // A ray running almost parallel to the plane has no usable hit, so the stroke is ignored.
        if (Math.abs(denom) < 0.0001f) {
            return null;
        }
        float t = new Vector3f(BenchPainter.PIECE).sub(camera).dot(normal) / denom;
        Vector3f hit = new Vector3f(camera).add(new Vector3f(dir).mul(t));
        return BenchPainter.toPiece(hit);
    }

    /** Retarget to the nearest socket or point within reach. */
    private void target(JewelersBenchBlockEntity bench, Vector3f local) {
        // The first candidate within reach beats Float.MAX_VALUE. If nothing is in reach,
        // targetSocket and targetPoint keep their old values.
        BenchWork work = shown();
        DesignLayout layout = layout(bench, work);
        if (layout == null) {
            return;
        }
        float scale = (float) ClientConfig.get(ClientConfig.TARGET_SCALE);
        SettingSim sim = work != null ? work.setting() : null;
        int points = sim != null ? sim.params().points() : 4;
        SettingStyle style = sim != null ? sim.params().style() : SettingStyle.PRONG;

        float best = Float.MAX_VALUE;
        for (int s = 0; s < layout.sockets().size(); s++) {
            DesignLayout.Socket socket = layout.socket(s);
            // Pliers on a prong setting aim at individual prong points. Every other tool aims at
            // whole sockets.
            if (tool == Tool.PLIERS && style == SettingStyle.PRONG) {
                // Nearest POINT, by point position.
                for (int q = 0; q < points; q++) {
                    // Points sit at π/points + q × TWO_PI/points + turn. Example: 4 points with
                    // turn 0 put them at 45°, 135°, 225° and 315°, 0.10 outside the rim.
                    float a = (float) Math.PI / points + q * TWO_PI / points + socket.turn();
                    float px = socket.x() + Mth.m_14089_(a) * (socket.radius() + 0.10f);
                    float py = socket.y() + Mth.m_14031_(a) * (socket.radius() + 0.10f);
                    float d = Mth.m_14116_((local.x - px) * (local.x - px) + (local.y - py) * (local.y - py));
                    if (d < best && d < 0.9f * scale) {
                        best = d;
                        targetSocket = s;
                        targetPoint = q;
                    }
                }
            } else {
                float d = Mth.m_14116_((local.x - socket.x()) * (local.x - socket.x())
                        + (local.y - socket.y()) * (local.y - socket.y()));
                // Socket reach is the radius plus 1.3, scaled by TARGET_SCALE. The angle to the
                // pointer also becomes the pusher's theta.
                if (d < best && d < (socket.radius() + 1.3f) * scale) {
                    best = d;
                    targetSocket = s;
                    float a = (float) Math.atan2(local.y - socket.y(), local.x - socket.x());
                    if (a < 0) a += TWO_PI;
                    theta = a;
                    // Worked example: 4 points and a at 350° gives 0.972 × 4 = 3.89. That rounds
                    // to 4, and floorMod wraps it to point 0.
                    targetPoint = Math.floorMod(Math.round(a / TWO_PI * points), points);
                }
            }
        }
    }

    /** Where the held tool acts in the scene. */
    @Nullable
    private Vector3f toolAt() {
        // Returns the scene point where the held tool acts, or null with no bench or no tool.
        JewelersBenchBlockEntity bench = bench();
        if (bench == null || tool == Tool.NONE) {
            return null;
        }
        BenchWork work = shown();
        DesignLayout layout = layout(bench, work);
        // The bound check keeps a stale targetSocket from indexing past a smaller layout.
        if (tool == Tool.PLIERS && layout != null && targetSocket < layout.sockets().size()) {
            DesignLayout.Socket socket = layout.socket(targetSocket);
            int points = work != null && work.setting() != null ? work.setting().params().points() : 4;
            float a = (float) Math.PI / points + targetPoint * TWO_PI / points + socket.turn();
            // Pliers act 0.25 outside the rim at the chosen point's angle, at depth 0.75.
            float r = socket.radius() + 0.25f;
            return BenchPainter.toScene(socket.x() + Mth.m_14089_(a) * r, socket.y() + Mth.m_14031_(a) * r, 0.75f);
        }
        if (tool == Tool.PUSHER && layout != null && targetSocket < layout.sockets().size()) {
            DesignLayout.Socket socket = layout.socket(targetSocket);
            // The pusher closes inward as it travels. Example: at travel 1 it sits at radius +
            // 0.20 − 0.35, which is 0.15 inside the rim.
            float r = socket.radius() + 0.20f - travel * 0.35f;
            return BenchPainter.toScene(socket.x() + Mth.m_14089_(theta) * r,
                    socket.y() + Mth.m_14031_(theta) * r, 0.7f);
        }
        if (pointer != null) {
            // Other tools follow the pointer. Tweezers are held higher, at 1.2.
            return BenchPainter.toScene(pointer.x, pointer.y, tool == Tool.TWEEZERS ? 1.2f : 0.75f);
        }
        // With no pointer yet, the tool shows at its rest position.
        return tool.rest();
    }

    /** One line to the seat a carried stone would land in. */
    @Nullable
    private Vector3f guide(JewelersBenchBlockEntity bench) {
        // A guide is drawn only while the tweezers carry a stone and the pointer is on the piece.
        if (tool != Tool.TWEEZERS || heldTray < 0 || pointer == null) {
            return null;
        }
        int socket = nearestFreeSocket(bench, pointer);
        if (socket < 0) {
            return null;
        }
        // The socket index comes from nearestFreeSocket, using the same layout lookup.
        DesignLayout.Socket s = layout(bench, shown()).socket(socket);
        return BenchPainter.toScene(s.x(), s.y(), 0.9f);
    }

    /** Nearest empty socket within snap range of a grab. */
    private int nearestFreeSocket(JewelersBenchBlockEntity bench, Vector3f local) {
        // Returns -1 when there is no layout or no empty socket is within capture range.
        BenchWork work = shown();
        DesignLayout layout = layout(bench, work);
        if (layout == null) {
            return -1;
        }
        float scale = (float) ClientConfig.get(ClientConfig.TARGET_SCALE);
        int best = -1;
        float bestD = Float.MAX_VALUE;
        for (int i = 0; i < layout.sockets().size(); i++) {
            // Layout socket i is assumed to match bench socket i. Only empty bench sockets are
            // candidates.
            if (bench.socket(i).m_41619_()) {
                DesignLayout.Socket s = layout.socket(i);
                // Example: radius 1 at TARGET_SCALE 1 captures within 1.6.
                float capture = s.radius() * 1.6f * scale;
                float d = Mth.m_14116_((local.x - s.x()) * (local.x - s.x())
                        + (local.y - s.y()) * (local.y - s.y()));
                if (d < capture && d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
        }
        return best;
    }

    // --- streaming -----------------------------------------------------------

    @Override
    protected WorkSample sample() {
        // Encodes the current tool state as one WorkSample. Pointer presses and both apply keys
        // all count as held.
        boolean held = pressing || keyApply || toggledApply;
        switch (tool) {
            case PLIERS -> {
                int flags = (held ? WorkSample.FLAG_CONTACT : 0) | (prying ? WorkSample.FLAG_PRY : 0);
                // Travel is sent only while held, otherwise 0. The target packs as socket × 16 +
                // point; example: socket 2, point 3 gives 35. This assumes fewer than 16 points.
                return new WorkSample(SimIO.toUnit12(held ? travel : 0f), 0, 0,
                        targetSocket * 16 + targetPoint, SettingSim.TOOL_PLIERS, flags);
            }
            case PUSHER -> {
                int flags = (held ? WorkSample.FLAG_CONTACT : 0) | (prying ? WorkSample.FLAG_PRY : 0);
                // theta goes out as a fraction of a full turn, and the point field is left at 0.
                return new WorkSample(SimIO.toUnit12(held ? travel : 0f),
                        SimIO.toUnit12(theta / TWO_PI), 0, targetSocket * 16, SettingSim.TOOL_PUSHER, flags);
            }
            case CLOTH, BURNISHER, BRUSH -> {
                int id = tool == Tool.CLOTH ? SurfaceParams.TOOL_CLOTH
                        : tool == Tool.BURNISHER ? SurfaceParams.TOOL_BURNISHER
                        : SurfaceParams.TOOL_BRUSH;
                // Finishing tools send their u/v position, with contact only while held.
                return new WorkSample(SimIO.toUnit12(u), SimIO.toUnit12(v),
                        held ? 0x999 : 0, 0, id, held ? WorkSample.FLAG_CONTACT : 0);
            }
            default -> {
                // Tweezers and no tool stream an empty sample.
                return new WorkSample(0, 0, 0, 0, 0, 0);
            }
        }
    }

    @Override
    protected boolean active() {
        // The station counts as active while any input is held or travel has not returned to zero.
        return pressing || keyApply || toggledApply || keyLower || keyRaise || keyLeft || keyRight
                || travel > 0.001f;
    }

    @Override
    protected void predict(WorkSample sample) {
        // Steps the prediction with the same sample that is streamed. The bits are tested
        // independently, so several cues can fire in one sample.
        if (predicted == null) {
            return;
        }
        int events = step(predicted, sample);
        if (events == 0) {
            return;
        }
        // Unpacks the two halves built by step.
        int surface = events >>> 16;
        int setting = events & 0xFFFF;

        // The same transitions, the same words, at the same edge - live.
        if ((setting & SettingSim.EVENT_CONTACT) != 0) {
            sound(ModSounds.BENCH_PRONG.get(), "piece", 0.5f, 1.2f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.secure")
                    .m_130940_(ChatFormatting.GREEN));
        }
        if ((setting & SettingSim.EVENT_SECURED) != 0) {
            cueSound(ModSounds.UI_CUE.get(), "piece", 0.5f, 1.4f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.stone_secured")
                    .m_130940_(ChatFormatting.GREEN));
            // The glint bursts at the socket being gripped, from settingAt.
            burst(WorkEffects.GLINT, settingAt(), new Vector3f(0f, 1f, -0.5f), 0.25f, 3, 0xFFFFE5AF);
        }
        if ((setting & SettingSim.EVENT_OVER) != 0) {
            sound(ModSounds.BENCH_BEND.get(), "piece", 0.6f, 0.9f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.overbent").m_130940_(ChatFormatting.GOLD));
        }
        if ((setting & SettingSim.EVENT_CHIP) != 0) {
            sound(ModSounds.WHEEL_CHIP.get(), "piece", 0.7f, 1.4f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.chip").m_130940_(ChatFormatting.RED));
            burst(WorkEffects.CHIP, settingAt(), new Vector3f(0f, 3f, -2f), 0.40f, 4, 0xFFD1D8D8);
        }
        if ((setting & SettingSim.EVENT_OPENED) != 0) {
            sound(ModSounds.BENCH_PRONG.get(), "piece", 0.5f, 0.8f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.opened"));
        }
        if ((setting & SettingSim.EVENT_GRIP) != 0) {
            sound(ModSounds.BENCH_BEND.get(), "piece", 0.2f, 1.8f);
        }
        if ((surface & SurfaceSim.EVENT_PHASE) != 0) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.patina_wipe"));
        }
        // Finishing-done glints over the whole piece, not a socket.
        if ((surface & SurfaceSim.EVENT_DONE) != 0) {
            sound(ModSounds.BENCH_FINISH.get(), "piece", 0.6f, 1.1f);
            burst(WorkEffects.GLINT, BenchPainter.PIECE, new Vector3f(0f, 1.5f, 0f),
                    1.4f, 8, 0xFFFFE5AF);
        }
    }

    /** Where a setting cue shows: the gripped socket, else the piece. */
    private Vector3f settingAt() {
        JewelersBenchBlockEntity bench = bench();
        // Uses the gripped socket of the predicted setting. A negative or out-of-range socket
        // falls back to the piece.
        DesignLayout layout = bench != null ? layout(bench, predicted) : null;
        int socket = predicted != null && predicted.setting() != null
                ? predicted.setting().gripSocket() : -1;
        if (layout != null && socket >= 0 && socket < layout.sockets().size()) {
            DesignLayout.Socket at = layout.socket(socket);
            // The cue is raised off the seat by 0.4 of the socket radius.
            return BenchPainter.toScene(at.x(), at.y(), at.radius() * 0.4f);
        }
        // A copy is returned, so callers cannot change the shared PIECE constant.
        return new Vector3f(BenchPainter.PIECE);
    }

    // --- input ---------------------------------------------------------------

    @Override
    public void onEvent(StationView view, SceneEvent event) {
        // Hover is tracked even for non-operators, because placement reads it while drawing.
        if (event instanceof SceneEvent.Hover h) {
            hovered = h.node();
            return;
        }
        if (!operating()) {
            return;
        }
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) {
            return;
        }
        // Only strokes on the "piece" node are handled. Clicks go to click for any node.
        if (event instanceof SceneEvent.Stroke s && "piece".equals(s.node())) {
            stroke(bench, s);
        } else if (event instanceof SceneEvent.Click c) {
            click(bench, c.node(), c.button());
        }
    }

    private void stroke(JewelersBenchBlockEntity bench, SceneEvent.Stroke stroke) {
        Vector3f point = new Vector3f(stroke.point());
        // A stroke that never meets the piece's plane is dropped.
        Vector3f local = onPiece(point);
        if (local == null) {
            return;
        }
        BenchWork work = shown();
        switch (stroke.phase()) {
            case HOVER -> {
                // While a movement key is held, the keys own the pointer and hover is ignored.
                if (keyLeft || keyRight || keyLower || keyRaise) {
                    return;
                }
                // The keys own the tool while apply is held, except for a
                // surface tool swept by hand (assisted sweep off).
                if ((keyApply || toggledApply)
                        && (tool.ordinal() < Tool.CLOTH.ordinal()
                        || ClientConfig.get(ClientConfig.ASSISTED_SWEEP))) {
                    return;
                }
                // This point is reached only when the keys do not own the tool.
                pointer = local;
                if (!pressing) {
                    // Retarget only while nothing is pressed.
                    target(bench, local);
                }
                // Surface tools are those at or after CLOTH in the Tool order. Hovering also
                // slides their u/v.
                if (tool.ordinal() >= Tool.CLOTH.ordinal()) {
                    surface(bench, work, local);
                }
            }
            case START -> {
                pointer = local;
                // Records the press anchor that MOVE measures plier travel from.
                pressScene = point;
                // Tweezers act on the press itself and never enter the pressing state.
                if (tool == Tool.TWEEZERS) {
                    tweezers(bench, work, local);
                    return;
                }
                if (tool == Tool.NONE) {
                    return;
                }
                target(bench, local);
                // Button 1 (the right button), Shift, or removal work makes this press pry rather
                // than close.
                prying = stroke.button() == 1 || Screen.m_96638_()
                        || work != null && work.kind() == BenchWork.Kind.REMOVE;
                pressing = true;
                // Each new press starts from zero travel.
                travel = 0f;
                if (tool.ordinal() >= Tool.CLOTH.ordinal()) {
                    surface(bench, work, local);
                }
            }
            case MOVE -> {
                pointer = local;
                if (!pressing || pressScene == null) {
                    return;
                }
                // Plier travel is the drag's screen-down distance from where
                // the press began.
                float sensitivity = (float) ClientConfig.get(ClientConfig.POINTER_SENSITIVITY);
                if (tool == Tool.PLIERS) {
                    // Worked example: a drag of 0.8 scene units down the screen at sensitivity 1
                    // gives 0.8 / 1.6 = 0.5 travel. Dragging upward clamps to 0.
                    float down = new Vector3f(pressScene).sub(point).dot(up);
                    travel = Mth.m_14036_(down / TRAVEL_PX * sensitivity, 0f, 1f);
                } else if (tool == Tool.PUSHER) {
                    DesignLayout layout = layout(bench, work);
                    if (layout != null && targetSocket < layout.sockets().size()) {
                        DesignLayout.Socket s = layout.socket(targetSocket);
                        float dx = local.x - s.x(), dy = local.y - s.y();
                        float a = (float) Math.atan2(dy, dx);
                        theta = a < 0 ? a + TWO_PI : a;
                        // Pusher travel grows as the pointer nears the centre. Example: radius 1
                        // gives a rim of 1.15, so distance 1.15 is travel 0 and distance 0.345 is
                        // (1.15 − 0.345) / 0.805 = 1.
                        float rim = s.radius() + 0.15f;
                        travel = Mth.m_14036_((rim - Mth.m_14116_(dx * dx + dy * dy)) / (rim * 0.7f)
                                * sensitivity, 0f, 1f);
                    }
                } else {
                    // Any other pressed tool here is a surface tool, so it keeps sliding u/v.
                    surface(bench, work, local);
                }
            }
            case END -> {
                // Ending a press always drops the press, the travel and the anchor.
                pressing = false;
                travel = 0f;
                pressScene = null;
            }
            default -> {
            }
        }
    }

    private void surface(JewelersBenchBlockEntity bench, @Nullable BenchWork work, Vector3f local) {
        DesignLayout layout = layout(bench, work);
        if (layout == null) {
            return;
        }
        // Maps a piece point to finishing u/v on the design body's face, or null off the face.
        float[] uv = FrameRenderer.surfaceAt(layout.body(), local.x, local.y);
        if (uv == null) {
            // Off the face (on an arm, or past the rim) - poise, don't sand.
            if (pressing) {
                pressing = false;
            }
            return;
        }
        // Off-face strokes leave u and v at their last on-face values.
        u = uv[0];
        v = uv[1];
    }

    /** Seat the held stone near the click, or lift a seated stone. */
    private void tweezers(JewelersBenchBlockEntity bench, @Nullable BenchWork work, Vector3f local) {
        // No layout means nothing to seat or lift.
        DesignLayout layout = layout(bench, work);
        if (layout == null) {
            return;
        }
        if (heldTray >= 0) {
            // Carrying a stone: seat it in the nearest free socket, with the
            // offset of the drop against the capture range.
            int socket = nearestFreeSocket(bench, local);
            if (socket < 0) {
                cue(Component.m_237115_("workstation.immersive_jewelry.cue.no_socket"));
                return;
            }
            DesignLayout.Socket s = layout.socket(socket);
            // Worked example: capture 1.6 with a drop 0.8 right of centre sends dx 0.5, dy 0.
            float capture = s.radius() * 1.6f * (float) ClientConfig.get(ClientConfig.TARGET_SCALE);
            seat(socket, (local.x - s.x()) / capture, (local.y - s.y()) / capture);
            return;
        }
        // Not carrying: lift the stone from the first socket the click landed on.
        for (int i = 0; i < layout.sockets().size(); i++) {
            DesignLayout.Socket s = layout.socket(i);
            float d = Mth.m_14116_((local.x - s.x()) * (local.x - s.x())
                    + (local.y - s.y()) * (local.y - s.y()));
            // The lift radius is 1.2 × radius and is not scaled by TARGET_SCALE. The first socket
            // in index order wins, not the nearest. Nothing here checks that the socket holds a
            // stone.
            if (d < s.radius() * 1.2f) {
                CompoundTag args = new CompoundTag();
                args.m_128405_("Socket", i);
                args.m_128405_("Gen", bench.generation("socket", i));
                command(WorkCommand.LIFT, args);
                sound(ModSounds.BENCH_SEAT.get(), "piece", 0.4f, 1.6f);
                return;
            }
        }
    }

    /**
     * Place the carried stone at a finished drag. {@code dx, dy} are where the
     * drop landed against the seat rim, in [-1, 1] each axis. A still click
     * seats dead centre.
     */
    private void seat(int socket, float dx, float dy) {
        // Builds the SEAT command for the stone in the tweezers.
        CompoundTag args = new CompoundTag();
        args.m_128405_("Tray", heldTray);
        args.m_128405_("Socket", socket);
        JewelersBenchBlockEntity bench = bench();
        if (bench != null) {
            // A generation is added only when the bench is still present.
            args.m_128405_("Gen", bench.generation("tray", heldTray));
        }
        // Offsets are clamped to [-1, 1], so a drop at the edge of capture range sends at most ±1.
        args.m_128350_("Dx", Mth.m_14036_(dx, -1f, 1f));
        args.m_128350_("Dy", Mth.m_14036_(dy, -1f, 1f));
        // Degrees off axis; ±90 is a full lean.
        float turn = Mth.m_14177_(heldTurn * 57.295776f) / 90f;
        args.m_128350_("Turn", Mth.m_14036_(turn, -1f, 1f));
        command(WorkCommand.SEAT, args);
        // The stone leaves the hand as soon as the command is sent, without waiting for
        // confirmation.
        heldTray = -1;
        heldTurn = 0f;
        sound(ModSounds.BENCH_SEAT.get(), "piece", 0.6f, 1.25f);
    }

    private void click(JewelersBenchBlockEntity bench, String node, int button) {
        // With tweezers, tray clicks only pick up or put down a stone in the hand, with no
        // command. Only slots with cut-gem data can be picked. Other tools take the tray item.
        if (node.startsWith("tray_")) {
            int i = Integer.parseInt(node.substring(5));
            if (tool == Tool.TWEEZERS) {
                if (heldTray == i) {
                    heldTray = -1;
                } else if (!CutGemItem.data(bench.tray(i)).isEmpty()) {
                    heldTray = i;
                    sound(ModSounds.BENCH_SEAT.get(), "tray_" + i, 0.35f, 1.8f);
                }
            } else if (!bench.tray(i).m_41619_()) {
                take("tray", i);
            }
            return;
        }
        // Supply nodes are clickable only when the model has no jar slots.
        if (node.startsWith("supply_") && !jarSlots()) {
            take("supply", Integer.parseInt(node.substring(7)));
            return;
        }
        if (node.startsWith("tool_")) {
            // The node suffix is upper-cased back to a Tool constant.
            pick(Tool.valueOf(node.substring(5).toUpperCase(Locale.ROOT)));
            return;
        }
        switch (node) {
            case "dock" -> {
                // An empty dock only gives a cue. Right-click takes the dock item, and any other
                // button picks up the pliers.
                if (bench.dock().m_41619_()) {
                    cue(Component.m_237115_("workstation.immersive_jewelry.cue.dock_pliers"));
                } else if (button == 1) {
                    take("dock", 0);
                } else {
                    pick(Tool.PLIERS);
                }
            }
            case "folio" -> openFolio();
            case "drawer" -> {
                if (button == 1) {
                    openDrawerList();
                } else {
                    toggleDrawer();
                }
            }
            case "pouch" -> pack();
            case "loupe" -> inspect(bench);
            case "piece" -> {
                // A finished piece is taken back only with no tool in hand and no work under way.
                if (tool == Tool.NONE && shown() == null
                        && bench.clamp().m_41720_() instanceof JewelryItem) {
                    take("clamp", 0);
                }
            }
            default -> {
            }
        }
    }

    /** Stow the clamped piece; the server refuses unless it is idle. */
    void pack() {
        // The clamp generation is added only when the bench is present.
        JewelersBenchBlockEntity bench = bench();
        CompoundTag args = new CompoundTag();
        if (bench != null) {
            args.m_128405_("Gen", bench.generation("clamp", 0));
        }
        command(WorkCommand.PACK, args);
    }

    private void take(String target, int index) {
        // The generation is read for the same group and index that the command names.
        JewelersBenchBlockEntity bench = bench();
        CompoundTag args = new CompoundTag();
        args.m_128359_("Target", target);
        args.m_128405_("Index", index);
        if (bench != null) {
            args.m_128405_("Gen", bench.generation(target, index));
        }
        command(WorkCommand.TAKE, args);
    }

    private void pick(Tool picked) {
        // Any pick ends the current press and its travel.
        pressing = false;
        travel = 0f;
        BenchWork work = shown();
        // Picking any surface tool once every stone of an assembly is secured also sends
        // FINISH_WORK. The tool is still picked afterwards.
        if (picked.ordinal() >= Tool.CLOTH.ordinal() && work != null
                && work.kind() == BenchWork.Kind.ASSEMBLE
                && work.stage() == BenchWork.Stage.SETTING && work.setting() != null
                && work.setting().allSecured()) {
            // Picking up a finishing tool means "to the finish".
            command(WorkCommand.FINISH_WORK);
        }
        // Picking the tool already in hand puts it down. Changing tools always empties the
        // tweezers.
        if (tool == picked) {
            tool = Tool.NONE;
            heldTray = -1;
            sound(ModSounds.BENCH_PLACE.get(), "piece", 0.3f, 1.6f);
            return;
        }
        tool = picked;
        heldTray = -1;
        sound(ModSounds.BENCH_PLACE.get(), "piece", 0.3f, 1.4f);
    }

    @Override
    public boolean onItemClick(StationView view, String node, ItemStack stack, int button, boolean shift) {
        // Only the operator can place, and only a non-empty stack.
        if (!operating() || stack.m_41619_()) {
            return false;
        }
        // A node that is not a bench place lets the click fall through (returns false).
        Target target = Target.of(node, jarSlots());
        if (target == null) {
            return false;
        }
        CompoundTag args = new CompoundTag();
        // From is -1 here, whereas shift-clicks send the inventory slot.
        args.m_128405_("From", -1);
        args.m_128359_("Target", target.group());
        args.m_128405_("Index", target.index());
        command(WorkCommand.PLACE, args);
        return true;
    }

    @Override
    public boolean onInventoryShiftClick(StationView view, int slot, ItemStack stack) {
        // While operating, every shift-click is consumed, even when it only produces a cue.
        if (!operating()) {
            return false;
        }
        JewelersBenchBlockEntity bench = bench();
        // Stacks the work area accepts, or that cannot be staged, go through PLACE. So does
        // everything when the bench is missing.
        if (bench == null || workAreaTakes(bench, stack) || !BenchOperations.isStageable(stack)) {
            CompoundTag args = new CompoundTag();
            args.m_128405_("From", slot);
            args.m_128359_("Target", "");
            args.m_128405_("Index", -1); // PLACE resolves the work area itself
            command(WorkCommand.PLACE, args);
            return true;
        }
        // Anything else stows in the open box - only while the box is out.
        if (!bench.drawerOpen() || drawer < 0.98f) {
            cue(Component.m_237110_("workstation.immersive_jewelry.cue.open_drawer",
                    key(WorkstationKeys.DRAWER)));
            return true;
        }
        if (!roomFor(stack)) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.drawer_no_room"));
            return true;
        }
        CompoundTag args = new CompoundTag();
        args.m_128405_("From", slot);
        args.m_128405_("Count", 0);
        command(WorkCommand.STAGE_IN, args);
        return true;
    }

    /** Would the drawer take this stack? */
    private boolean roomFor(ItemStack stack) {
        // Delegates the room check to the view.
        return view.hasRoomFor(stack);
    }

    /** Will the work area take this stack before the drawer does? */
    private static boolean workAreaTakes(JewelersBenchBlockEntity bench, ItemStack stack) {
        // The groups are checked in this order with index -1. Any acceptance sends the stack to
        // the work area.
        for (String target : new String[] {"clamp", "dock", "tray", "supply"}) {
            if (BenchOperations.accepts(bench, stack, target, -1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches work-item checks per Item for as long as the bench's clientVersion stays the same.
     */
    private final Map<Item, Boolean> usableItems = new HashMap<>();
    private int usableVersion = Integer.MIN_VALUE;

    @Override
    protected boolean usable(ItemStack stack) {
        JewelersBenchBlockEntity bench = bench();
        // A missing bench counts as version -1, so losing or regaining it also clears the cache.
        int version = bench == null ? -1 : bench.clientVersion();
        if (version != usableVersion) {
            usableItems.clear();
            usableVersion = version;
        }
        // These stacks skip the cache and are checked every time.
        if (stack.m_41782_()) {
            return BenchOperations.isWorkItem(stack, bench);
        }
        // The first stack seen for an Item decides the cached answer for all stacks of that Item.
        return usableItems.computeIfAbsent(stack.m_41720_(), item -> BenchOperations.isWorkItem(stack, bench));
    }

    @Override
    protected ItemStack shownStack(String node) {
        // Returns the stack held at a node's bench place.
        JewelersBenchBlockEntity bench = bench();
        Target target = Target.of(node, jarSlots());
        // An empty stack is returned for nodes that are not bench places, or when there is no
        // bench.
        if (bench == null || target == null) {
            return ItemStack.f_41583_;
        }
        return switch (target.group()) {
            case "tray" -> bench.tray(target.index());
            case "supply" -> bench.supply(target.index());
            case "dock" -> bench.dock();
            // The only remaining group is the clamp.
            default -> bench.clamp();
        };
    }

    /** One place on the bench - its container group and index - or none. */
    record Target(String group, int index) {
        /**
         * Where a named node is, or null off the bench. Supply nodes resolve
         * only when the model has no jar slots.
         */
        @Nullable
        static Target of(String node, boolean jarSlots) {
            // The index is the numeric suffix after "tray_" or "supply_".
            if (node.startsWith("tray_")) {
                return new Target("tray", Integer.parseInt(node.substring(5)));
            }
            if (!jarSlots && node.startsWith("supply_")) {
                return new Target("supply", Integer.parseInt(node.substring(7)));
            }
            if (node.equals("dock")) {
                return new Target("dock", 0);
            }
            // The piece node stands for the clamp.
            if (node.equals("piece")) {
                return new Target("clamp", 0);
            }
            return null;
        }
    }

    /**
     * Where a drag of what the player carries would land - the same target a
     * click at the pointer resolves, so the outline and the drop cannot
     * disagree. Null when nothing is carried or there is nowhere it would go.
     */
    @Nullable
    Target placement(JewelersBenchBlockEntity bench) {
        ItemStack stack = carried();
        // Nothing is placed unless something is carried over a hovered node.
        if (stack.m_41619_() || hovered == null) {
            return null;
        }
        Target target = Target.of(hovered, jarSlots());
        // Acceptance is checked with the real index, so an occupied or unsuitable slot shows no
        // hint.
        return target != null && BenchOperations.accepts(bench, stack, target.group(), target.index())
                ? target : null;
    }

    /**
     * The open folio overlay. Its close callback clears it.
     */
    @Nullable private FolioOverlay folio;

    void openFolio() {
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) {
            return;
        }
        // Releasing input first stops a held key or press from acting unseen under the folio.
        releaseAll();
        // The drawer list field is cleared directly before the folio is shown.
        drawerList = null;
        folio = new FolioOverlay(this, () -> folio = null);
        showOverlay(folio);
    }

    void closeFolio() {
        // showOverlay(null) runs only when the folio is the one open.
        if (folio != null) {
            showOverlay(null);
        }
        folio = null;
    }

    void send(WorkCommand command, CompoundTag args) {
        // A package-visible pass-through to command.
        command(command, args);
    }

    // --- the loupe -----------------------------------------------------------
    //
    // Inspecting glances at the loupe and lists what it shows; closing the
    // overlay glances back.
    private boolean inspecting;

    private void inspect(JewelersBenchBlockEntity bench) {
        // The inspection overlay's close callback clears inspecting and turns the view back from
        // the loupe.
        view.glance("loupe");
        // The folio and drawer list fields are cleared, so overlayOpen and overlayKey treat the
        // inspection as the open overlay.
        folio = null;
        drawerList = null;
        inspecting = true;
        showOverlay(new InspectionOverlay(observations(bench), () -> {
            inspecting = false;
            view.glanceBack();
        }));
    }

    @Override
    boolean overlayOpen() {
        // True while any of the three overlays is open.
        return folio != null || drawerList != null || inspecting;
    }

    @Override
    boolean textInputActive() {
        // Only the folio takes text, and only while it reports typing.
        return folio != null && folio.typing();
    }

    /**
     * While an overlay is open, keys go to the topmost one; the inspection
     * closes on its own key. Unowned keys fall through.
     */
    @Override
    boolean overlayKey(int key, int scan, int modifiers, boolean repeat) {
        // The order is folio, then drawer list, then inspection. The inspection closes only on a
        // fresh, non-repeat press of its own key.
        if (!operating()) {
            return false;
        }
        if (folio != null) {
            return folio.key(key, scan, modifiers, repeat);
        }
        if (drawerList != null) {
            return drawerList.key(key, scan, repeat);
        }
        if (inspecting && !repeat && is(WorkstationKeys.INSPECT, key, scan)) {
            showOverlay(null);
            return true;
        }
        return false;
    }

    @Override
    boolean overlayChar(int codePoint, int modifiers) {
        // Characters go only to an open folio.
        return folio != null && folio.typed(codePoint, modifiers);
    }

    /** Everything worth noticing, in the order a looking-glass finds it. */
    private List<Component> observations(JewelersBenchBlockEntity bench) {
        // Lists, in order: per-socket findings, surface progress, then the grade and defects of a
        // finished piece.
        List<Component> out = new ArrayList<>();
        BenchWork work = shown();
        JewelryData finished = JewelryData.get(bench.clamp()).orElse(null);
        SettingSim sim = work != null ? work.setting() : null;
        if (sim != null) {
            for (int s = 0; s < sim.params().sockets(); s++) {
                // Sockets are shown numbered from 1.
                if (!sim.seated(s)) {
                    out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.socket_empty", s + 1));
                    continue;
                }
                int loose = 0, bent = 0;
                for (int q = 0; q < sim.params().points(); q++) {
                    float c = sim.closure(s, q);
                    // Worked example: with tolerance 0.10, closure 0.85 is loose, 1.05 is secure
                    // and 1.2 is bent. Any loose point outranks bent ones in the summary.
                    if (c < 1f - sim.params().tolerance()) loose++;
                    else if (c > 1f + sim.params().tolerance()) bent++;
                }
                Component state = loose > 0
                        ? Component.m_237110_("workstation.immersive_jewelry.loupe.points_loose", loose)
                        : bent > 0
                        ? Component.m_237110_("workstation.immersive_jewelry.loupe.points_bent", bent)
                        : Component.m_237115_("workstation.immersive_jewelry.loupe.points_secure");
                // A seat under 0.6 reads as off, and alignment under 0.7 reads as tilted.
                Component seat = sim.seat(s) < 0.6f
                        ? Component.m_237115_("workstation.immersive_jewelry.loupe.seat_off")
                        : Component.m_237115_("workstation.immersive_jewelry.loupe.seat_good");
                Component level = sim.alignment(s) < 0.7f
                        ? Component.m_237115_("workstation.immersive_jewelry.loupe.tilted")
                        : Component.m_237115_("workstation.immersive_jewelry.loupe.level");
                out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.socket", s + 1, state, seat, level));
                if (sim.chipped(s)) {
                    out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.socket_chipped", s + 1)
                            .m_130940_(ChatFormatting.RED));
                }
            }
        }
        // Progress and evenness are shown as whole percentages.
        if (work != null && work.surface() != null) {
            out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.surface",
                    Math.round(work.surface().progress() * 100f),
                    Math.round(work.surface().evenness() * 100f)));
        }
        // The grade and defects are shown only when no work is in progress.
        if (finished != null && work == null) {
            out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.finished",
                    WorkmanshipGrade.of(finished.workmanship()).displayName()));
            for (SettingDefect defect : finished.defects()) {
                out.add(defect.displayName());
            }
        }
        // An empty list still shows one "nothing" line.
        if (out.isEmpty()) {
            out.add(Component.m_237115_("workstation.immersive_jewelry.loupe.nothing"));
        }
        return out;
    }

    // --- keyboard ------------------------------------------------------------

    private void keys(float dt, JewelersBenchBlockEntity bench) {
        // Travel moves at 0.60 per second, so a full close from 0 takes about 1.67 s of held key.
        float rate = 0.60f;
        if (tool.ordinal() < Tool.CLOTH.ordinal()) {
            // The sweep path is dropped for every non-surface tool.
            finishingSweep.reset();
        }
        if (tool == Tool.PLIERS || tool == Tool.PUSHER) {
            if (keyLower) travel = Mth.m_14036_(travel + rate * dt, 0f, 1f);
            if (keyRaise) travel = Mth.m_14036_(travel - rate * dt, 0f, 1f);
            if (tool == Tool.PUSHER) {
                // The pusher turns 0.9 radians per second and wraps within one turn. Adding TWO_PI
                // keeps the other direction positive.
                if (keyLeft) theta = (theta + 0.9f * dt) % TWO_PI;
                if (keyRight) theta = (theta - 0.9f * dt + TWO_PI) % TWO_PI;
            }
        } else if (tool.ordinal() >= Tool.CLOTH.ordinal()) {
            // Manual surface travel always wins; the assisted sweep only drives
            // it while apply is held and no movement key is down.
            boolean moving = keyLeft || keyRight || keyLower || keyRaise;
            // u wraps around at 0.25 per second, while v clamps to [0, 1] at 0.5 per second.
            if (keyLeft) u = (u + 0.25f * dt) % 1f;
            if (keyRight) u = (u - 0.25f * dt + 1f) % 1f;
            if (keyRaise) v = Mth.m_14036_(v + 0.5f * dt, 0f, 1f);
            if (keyLower) v = Mth.m_14036_(v - 0.5f * dt, 0f, 1f);
            if ((keyApply || toggledApply) && !moving
                    && ClientConfig.get(ClientConfig.ASSISTED_SWEEP)) {
                FinishingSweep.Point point = finishingSweep.step(u, v, dt);
                u = point.u();
                v = point.v();
            } else {
                finishingSweep.reset();
            }
            DesignLayout layout = layout(bench, shown());
            if (layout != null) {
                // The pointer is moved onto the face so that toolAt and the painter follow the
                // keys.
                pointer = surfacePoint(layout, u, v);
            }
        }
    }

    /** Map the finishing (u, v) onto the body's face. */
    @Nullable
    private static Vector3f surfacePoint(DesignLayout layout, float u, float v) {
        // Spans the face's arc from a0 to a1 by u. The point is placed around (cx, cy) and scaled
        // per axis by sx and sy, with r taken from v between rIn and rOut.
        FrameRenderer.Surface s = FrameRenderer.surface(layout.body());
        float a = s.a0() + (s.a1() - s.a0()) * u;
        float r = Mth.m_14179_(v, s.rIn(), s.rOut());
        return new Vector3f(s.cx() + Mth.m_14089_(a) * r * s.sx(), s.cy() + Mth.m_14031_(a) * r * s.sy(), 0f);
    }

    @Override
    boolean keyPressed(int key, int scan, int modifiers) {
        // Keys count only for the operator with a bench present. The first matching key wins.
        if (!operating()) {
            return false;
        }
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) {
            return false;
        }
        // Movement keys only set flags. keys() applies them every frame.
        if (is(WorkstationKeys.LOWER, key, scan)) { keyLower = true; return true; }
        if (is(WorkstationKeys.RAISE, key, scan)) { keyRaise = true; return true; }
        if (is(WorkstationKeys.LEFT, key, scan)) { keyLeft = true; return true; }
        if (is(WorkstationKeys.RIGHT, key, scan)) { keyRight = true; return true; }
        if (is(WorkstationKeys.APPLY, key, scan)) {
            // Toggle mode flips the latch. Otherwise apply works as hold-to-use.
            if (ClientConfig.get(ClientConfig.TOGGLE_TOOL_USE)) {
                toggledApply = !toggledApply;
            } else {
                keyApply = true;
            }
            if (toggledApply || keyApply) {
                // Prying is fixed when apply starts, from Shift or removal work. It has no button
                // test, unlike a pointer press.
                prying = Screen.m_96638_()
                        || shown() != null && shown().kind() == BenchWork.Kind.REMOVE;
            }
            return true;
        }
        if (is(WorkstationKeys.TOOL, key, scan)) {
            cycleTool(bench);
            return true;
        }
        if (is(WorkstationKeys.NEXT, key, scan) || is(WorkstationKeys.PREVIOUS, key, scan)) {
            cycleTarget(bench, is(WorkstationKeys.NEXT, key, scan) ? 1 : -1);
            return true;
        }
        // The turn key only acts while the tweezers hold a stone.
        if (is(WorkstationKeys.TURN, key, scan) && tool == Tool.TWEEZERS && heldTray >= 0) {
            heldTurn = (heldTurn + 0.2617994f) % TWO_PI; // 15° per tap
            return true;
        }
        if (is(WorkstationKeys.CONFIRM, key, scan)) {
            confirm(bench);
            return true;
        }
        if (is(WorkstationKeys.FOLIO, key, scan)) {
            openFolio();
            return true;
        }
        if (is(WorkstationKeys.INSPECT, key, scan)) {
            inspect(bench);
            return true;
        }
        if (is(WorkstationKeys.DRAWER, key, scan)) {
            openDrawerList();
            return true;
        }
        return false;
    }

    @Override
    boolean keyReleased(int key, int scan) {
        if (is(WorkstationKeys.LOWER, key, scan)) keyLower = false;
        else if (is(WorkstationKeys.RAISE, key, scan)) keyRaise = false;
        else if (is(WorkstationKeys.LEFT, key, scan)) keyLeft = false;
        else if (is(WorkstationKeys.RIGHT, key, scan)) keyRight = false;
        else if (is(WorkstationKeys.APPLY, key, scan)) {
            keyApply = false;
            // In toggle mode, releasing apply keeps the travel.
            if (!toggledApply) travel = 0f;
        } else {
            return false;
        }
        return true;
    }

    @Override
    boolean scrolled(@Nullable String node, double amount) {
        // Scroll turns the held stone by 15° a notch.
        if (tool != Tool.TWEEZERS || heldTray < 0 || amount == 0) {
            return false;
        }
        // Worked example: heldTurn 0 with a downward scroll gives (−π/12 + TWO_PI) % TWO_PI =
        // 23π/12, which is 345°.
        heldTurn = (heldTurn + ((amount > 0) ? 1 : -1) * (float) Math.PI / 12f + TWO_PI) % TWO_PI;
        return true;
    }

    private void cycleTool(JewelersBenchBlockEntity bench) {
        // Builds the tools valid for the stage and steps to the one after the current tool. A tool
        // not in the list gives indexOf -1, which lands on the first entry.
        BenchWork work = shown();
        List<Tool> tools = new ArrayList<>();

        if (work == null || work.stage() == BenchWork.Stage.PLAN
                || work.kind() == BenchWork.Kind.REMOVE) {
            // Tweezers are offered before work begins, at planning, or for removal.
            tools.add(Tool.TWEEZERS);
        }
        if (work != null
                && (work.stage() == BenchWork.Stage.PLAN || work.stage() == BenchWork.Stage.SETTING)) {
            SettingSim sim = work.setting();
            // Non-prong settings use the pusher. Prong settings offer pliers only while the dock
            // holds something.
            if (sim != null && sim.params().style() != SettingStyle.PRONG) {
                tools.add(Tool.PUSHER);
            } else if (!bench.dock().m_41619_()) {
                tools.add(Tool.PLIERS);
            }
        }
        if (work != null && work.kind() == BenchWork.Kind.ASSEMBLE
                && work.stage() == BenchWork.Stage.SETTING && work.setting() != null
                && work.setting().allSecured()) {
            // Cloth becomes available once every stone of an assembly is secured.
            tools.add(Tool.CLOTH);
        }
        if (work != null && work.stage() == BenchWork.Stage.FINISHING && work.surface() != null) {
            // During finishing, only the tool the surface's current phase calls for is offered.
            int id = work.surface().params().mode().tool(work.surface().phase());
            tools.add(id == SurfaceParams.TOOL_CLOTH ? Tool.CLOTH
                    : id == SurfaceParams.TOOL_BURNISHER ? Tool.BURNISHER : Tool.BRUSH);
        }
        // NONE is always last, so cycling wraps through having empty hands. Example: [PLIERS,
        // CLOTH, NONE] goes from NONE at 2 to (2+1) % 3 = 0, which is PLIERS.
        tools.add(Tool.NONE);
        int at = tools.indexOf(tool);
        Tool next = tools.get(Math.floorMod(at + 1, tools.size()));
        if (next == Tool.NONE) {
            tool = Tool.NONE;
            heldTray = -1;
        } else {
            pick(next);
        }
        // The cue names the tool held after the change.
        cue(Component.m_237115_("workstation.immersive_jewelry.tool."
                + tool.name().toLowerCase(Locale.ROOT)));
    }

    private void cycleTarget(JewelersBenchBlockEntity bench, int by) {
        BenchWork work = shown();
        DesignLayout layout = layout(bench, work);
        if (layout == null) {
            return;
        }
        int sockets = layout.sockets().size();
        // Tweezers without a stone walk the tray slots. Example: from heldTray -1 with by 1, the
        // first slot tried is 0. While carrying, they step through the sockets instead.
        if (tool == Tool.TWEEZERS) {
            if (heldTray < 0) {
                // Step through the occupied tray slots so the keyboard player can
                // pick up a stone: next/prev walks the tray, skipping empties.
                for (int n = 1; n <= JewelersBenchBlockEntity.TRAY; n++) {
                    int i = Math.floorMod(heldTray + by * n, JewelersBenchBlockEntity.TRAY);
                    if (!CutGemItem.data(bench.tray(i)).isEmpty()) {
                        heldTray = i;
                        break;
                    }
                }
            } else {
                targetSocket = Math.floorMod(targetSocket + by, sockets);
                // The pointer jumps to the new socket's centre, so the guide line follows.
                pointer = new Vector3f(layout.socket(targetSocket).x(),
                        layout.socket(targetSocket).y(), 0f);
            }
        } else {
            int points = work != null && work.setting() != null ? work.setting().params().points() : 4;
            if (tool == Tool.PLIERS) {
                // Socket and point flatten into one index that wraps across all of them. Example:
                // 3 sockets of 4 points, socket 2 point 3 plus 1 gives 12 mod 12 = 0, which is
                // socket 0 point 0.
                int flat = targetSocket * points + targetPoint + by;
                flat = Math.floorMod(flat, sockets * points);
                targetSocket = flat / points;
                targetPoint = flat % points;
            } else {
                targetSocket = Math.floorMod(targetSocket + by, sockets);
            }
        }
    }

    private void confirm(JewelersBenchBlockEntity bench) {
        // Three cases: seat the carried stone, finish the setting work, or lift a stone from an
        // opened socket during removal.
        BenchWork work = shown();
        if (tool == Tool.TWEEZERS && heldTray >= 0) {
            DesignLayout layout = layout(bench, work);
            // A keyboard seat goes only to the targeted socket, and only while it is empty.
            if (layout != null && targetSocket < layout.sockets().size()
                    && bench.socket(targetSocket).m_41619_()) {
                seat(targetSocket, 0f, 0f); // a keyboard seat drops it dead centre
            }
        } else if (work != null && (work.kind() == BenchWork.Kind.RETIGHTEN
                || (work.kind() == BenchWork.Kind.ASSEMBLE
                && work.stage() == BenchWork.Stage.SETTING))) {
            // Release all held input first: keyboard apply has no pointer-up.
            releaseAll();
            command(WorkCommand.FINISH_WORK);
        } else if (work != null && work.kind() == BenchWork.Kind.REMOVE
                && work.setting() != null && work.setting().opened(targetSocket)) {
            // This keyboard lift carries no generation, unlike the pointer lift.
            CompoundTag args = new CompoundTag();
            args.m_128405_("Socket", targetSocket);
            command(WorkCommand.LIFT, args);
        }
    }

    // --- pointer lifecycle ---------------------------------------------------

    @Override
    void releaseAll() {
        // Keyboard and pointer travel both vanish.
        pressing = false;
        // Tool, held stone and target are left untouched. Only input and travel are cleared.
        travel = 0f;
        keyRight = keyLeft = keyRaise = keyLower = false;
        toggledApply = false;
        keyApply = false;
        pressScene = null;
    }

    @Override
    void discardInput() {
        // A full reset. The prediction is dropped, seenVersion -1 forces a fresh adoption, the
        // tool is put down and the overlay fields are forgotten without calling showOverlay.
        super.discardInput();
        predicted = null;
        seenVersion = -1;
        tool = Tool.NONE;
        heldTray = -1;
        folio = null;
        drawerList = null;
        inspecting = false;
    }

    @Override
    protected Component hint() {
        // The checks run in order: no bench, empty clamp, no work, then a hint by stage.
        JewelersBenchBlockEntity bench = bench();
        if (bench == null) {
            return Component.m_237119_();
        }
        BenchWork work = shown();
        ItemStack frame = bench.clamp();
        if (frame.m_41619_()) {
            return Component.m_237115_("workstation.immersive_jewelry.hint.bench.frame");
        }
        if (work == null) {
            if (frame.m_41720_() instanceof JewelryItem) {
                return Component.m_237110_("workstation.immersive_jewelry.hint.bench.finished",
                        key(WorkstationKeys.FOLIO));
            }
            return Component.m_237110_("workstation.immersive_jewelry.hint.bench.design",
                    key(WorkstationKeys.FOLIO));
        }
        return switch (work.stage()) {
            case PLAN -> {
                // Without a setting simulation the plan expects one stone.
                int stones = work.setting() != null ? work.setting().params().sockets() : 1;
                if (bench.seatedCount() < stones) {
                    // Tweezers get the seat or pick hint depending on whether a stone is held.
                    // Otherwise the player is told to cycle to the tweezers.
                    yield tool == Tool.TWEEZERS
                            ? Component.m_237110_(heldTray >= 0
                            ? "workstation.immersive_jewelry.hint.bench.seat"
                            : "workstation.immersive_jewelry.hint.bench.pick",
                            key(WorkstationKeys.CONFIRM))
                            : Component.m_237110_("workstation.immersive_jewelry.hint.bench.tweezers",
                            key(WorkstationKeys.TOOL));
                }
                yield Component.m_237110_((work.setting() != null
                                && work.setting().params().style() == SettingStyle.BEZEL)
                                ? "workstation.immersive_jewelry.hint.bench.close_bezel"
                                : "workstation.immersive_jewelry.hint.bench.close_prong",
                        key(WorkstationKeys.TOOL));
            }
            case SETTING -> {
                if (work.kind() == BenchWork.Kind.REMOVE) {
                    yield Component.m_237115_("workstation.immersive_jewelry.hint.bench.remove");
                }
                if (work.kind() == BenchWork.Kind.RETIGHTEN) {
                    yield Component.m_237110_("workstation.immersive_jewelry.hint.bench.retighten",
                            key(WorkstationKeys.CONFIRM));
                }
                // Confirming is suggested only once every stone is secured and the grip is
                // released.
                if (work.setting() != null && work.setting().allSecured() && !work.setting().gripping()) {
                    // All secured and released: confirm to finish the work.
                    yield Component.m_237110_("workstation.immersive_jewelry.hint.bench.secured",
                            key(WorkstationKeys.CONFIRM));
                }
                yield Component.m_237110_((work.setting() != null
                                && work.setting().params().style() == SettingStyle.BEZEL)
                                ? "workstation.immersive_jewelry.hint.bench.bezel_work"
                                : "workstation.immersive_jewelry.hint.bench.prong_work",
                        key(WorkstationKeys.APPLY));
            }
            case FINISHING -> {
                SurfaceSim surface = work.surface();
                if (surface == null) {
                    yield Component.m_237119_();
                }
                String mode = surface.params().mode().name().toLowerCase(Locale.ROOT);
                // The key is built from the mode name plus "_wipe" after phase 0. Example: patina
                // in phase 1 at progress 0.42 gives "finish_patina_wipe" with 42.
                yield Component.m_237110_("workstation.immersive_jewelry.hint.bench.finish_" + mode
                        + (surface.phase() > 0 ? "_wipe" : ""),
                        Math.round(surface.progress() * 100f));
            }
        };
    }

    JewelryDefinitions definitions() {
        // Definitions are always the client-side set.
        return JewelryDefinitions.client();
    }

    @Nullable
    BenchWork work() {
        // Exposes the same predicted-or-confirmed work that the bench itself draws.
        return shown();
    }
}
