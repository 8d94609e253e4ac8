package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.StationNotices;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.WorkClosePacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Owns the camera rig while the player works at a station.
 *
 * <p>The player never moves. The world camera flies along a bowed path
 * between the player's eye and the station's rig pose, and that one eased
 * blend drives the camera position, the view direction and the FOV. Leaving
 * plays the flight backwards, from wherever the rig was when the exit began.
 *
 * <p>While the camera is out at the station, the player's own overlays ease
 * away by edge (hotbar and health slide down, the crosshair hides, chat slides
 * left) and return together with the camera.
 */
public final class FocusController {
    private static final FocusController INSTANCE = new FocusController();

    private enum Phase { IDLE, ENTERING, FOCUSED, EXITING }

    /** A camera pose: where the eye is and where it points. */
    private record Pose(Vec3 position, float yaw, float pitch) {}

    private Phase phase = Phase.IDLE;
    @Nullable private StationView station;
    private int token;

    /** Flight progress 0→1; the rendered amount is {@link #blend()}. */
    private float progress;
    /**
     * Reset in enter(), so the first step after entering does not count time spent idle.
     */
    private long lastFrame = Util.m_137569_();

    /** View direction when the current flight began. */
    private float startYaw, startPitch;
    /** Latest vanilla view (the pose to blend toward when retaking the eye). */
    private float eyeYaw, eyePitch;
    /** Latest computed pose, becomes the exit flight's start. */
    @Nullable private Pose lastPose;
    /** The rig pose the current exit flies back from, captured once at exit. */
    @Nullable private Pose exitFrom;
    /** FOV at the moment the current exit began. */
    private double exitFromFov;
    /** Latest FOV computed outside an exit. */
    private double lastFov;

    /** The glance shot being shown or easing away; glance[0] is how far it is in. */
    @Nullable private SceneDefinition.Glance glanceShot;
    @Nullable private SceneDefinition.Glance glanceNext;
    private boolean glanceOut;
    private final float[] glance = new float[2];

    /** 0 while the HUD is home, 1 while it is fully away. */
    private float hud;
    private float hudTarget;
    private float hudSeconds = 0.30f;
    /** Overlays currently translated, to be popped in the matching post event. */
    private final Set<ResourceLocation> slid = new HashSet<>();

    private final Matrix4f viewProjection = new Matrix4f();
    private final Matrix4f inverse = new Matrix4f();
    private Vec3 cameraPos = Vec3.f_82478_;
    private boolean matrices;

    /** The last entry or exit, for {@link #status()}. */
    private String lastOutcome = "idle";
    private int visits;

    public static FocusController get() {
        return INSTANCE;
    }

    /** Registers the client-bus handlers. */
    public static void init() {
        var bus = MinecraftForge.EVENT_BUS;
        bus.addListener((TickEvent.ClientTickEvent e) -> {
            if (e.phase == TickEvent.Phase.START) {
                // Advancement runs once per client tick at START. It is timed by the clock rather
                // than by counting ticks, and render-time handlers read the values it leaves.
                INSTANCE.frame();
            }
        });
        // LOW priority runs after normal-priority listeners, so the rig's camera and FOV are
        // applied over theirs.
        bus.addListener(EventPriority.LOW, INSTANCE::onFov);
        bus.addListener(EventPriority.LOW, INSTANCE::onCamera);
        bus.addListener(INSTANCE::onHand);
        bus.addListener(INSTANCE::onHighlight);
        bus.addListener(INSTANCE::onMovement);
        // The push in Pre and the pop in Post are both at LOWEST, so a translate happens only for
        // overlays no earlier listener has cancelled.
        bus.addListener(EventPriority.LOWEST, INSTANCE::onOverlayPre);
        bus.addListener(EventPriority.LOWEST, INSTANCE::onOverlayPost);
        bus.addListener(INSTANCE::onStage);
    }

    /** The station in view, or null when idle. */
    @Nullable
    public StationView station() {
        return phase == Phase.IDLE ? null : station;
    }

    /** True while entering or focused; false once the exit flight begins. */
    public boolean engaged() {
        return phase == Phase.ENTERING || phase == Phase.FOCUSED;
    }

    /** True once the flight has landed. */
    public boolean interactive() {
        return phase == Phase.FOCUSED;
    }

    public boolean active() {
        return phase != Phase.IDLE;
    }

    /**
     * The lease a station's handlers may send under, or 0 when this controller
     * holds no lease for that station.
     */
    public int token(BlockPos pos) {
        // 0 also during an exit, since engaged() is already false.
        return engaged() && station != null && station.pos().equals(pos) ? token : 0;
    }

    /** A status line: phase, station, progress and lease. */
    public String status() {
        if (phase == Phase.IDLE || station == null) {
            return "idle; last: " + lastOutcome + "; visits " + visits;
        }
        return phase + " " + station.type() + " at " + station.pos().m_123344_()
                + " progress " + String.format("%.2f", progress)
                + (token != 0 ? " (lease held)" : " (no lease)")
                + "; last: " + lastOutcome;
    }

    /** Begins the flight; entering the engaged station again only updates the lease. */
    public void enter(StationView view, int leaseToken) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || leaseToken == 0) {
            return;
        }
        // Same view object, still engaged: only the lease changes. The flight, screen and onOpen
        // are not repeated.
        if (station == view && engaged()) {
            token = leaseToken;
            return;
        }
        if (phase == Phase.EXITING && station == view) {
            // Re-press mid-exit: fly outward from wherever the rig is now.
            float at = blend();
            // Mid-exit, blend() is the reversed form. Mapping it back through flightInverse lets
            // the entering form, flight(progress), resume from the rig's present spot instead of
            // restarting at the eye.
            progress = CameraMath.flightInverse(at);
            startYaw = eyeYaw;
            startPitch = eyePitch;
            exitFrom = null;
        } else {
            if (phase != Phase.IDLE) {
                // A different station while one holds the floor: reset first.
                reset();
            }
            station = view;
            progress = 0f;
            exitFrom = null;
            lastPose = null;
            Camera camera = mc.f_91063_.m_109153_();
            startYaw = eyeYaw = camera.m_90590_();
            startPitch = eyePitch = camera.m_90589_();
            glanceNext = glanceShot = null;
            glanceOut = false;
            glance[0] = glance[1] = 0f;
            lookAtStation(player, view);
        }
        token = leaseToken;
        phase = Phase.ENTERING;
        lastFrame = Util.m_137569_();
        visits++;
        lastOutcome = "entered " + view.type() + " at " + view.pos().m_123344_();
        var hud = view.scene().hud();
        hudSeconds = hud.seconds();
        hudTarget = 1f;
        // When the scene does not slide, the HUD is hidden at once and frame() has nothing to
        // ease.
        if (!hud.slide()) {
            this.hud = 1f;
        }
        FocusInput.reset();
        // frame() ends the session if, while engaged, the open screen is neither this nor a
        // station child screen.
        mc.m_91152_(new FocusScreen());
        StationBehavior behavior = view.behavior();
        if (behavior != null) {
            view.run("onOpen", () -> behavior.onOpen(view));
        }
        ImmersiveJewelry.LOGGER.debug("Workstation focus {} at {} (lease granted)",
                view.type(), view.pos());
    }

    /** The lease ended; leave without telling the server. */
    public void leaseEnded(BlockPos pos) {
        if (station != null && station.pos().equals(pos) && engaged()) {
            exit(false, null);
        }
    }

    /** Player-requested exit: tell the server and ease out. */
    public void requestExit() {
        exit(true, null);
    }

    /** Exits with a recovery code shown to the player. */
    public void fail(String code) {
        exit(true, code);
    }

    private void exit(boolean tellServer, @Nullable String code) {
        if (!engaged() || station == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        StationView view = station;
        StationBehavior behavior = view.behavior();
        if (behavior != null) {
            view.run("onClose", () -> behavior.onClose(view));
        }
        // Skipped when the lease was already ended by the server (token 0) or there is no
        // connection.
        if (tellServer && token != 0 && mc.m_91403_() != null) {
            ModNetwork.CHANNEL.sendToServer(new WorkClosePacket(view.pos(), token));
        }
        token = 0;
        FocusInput.cancel();
        FocusScreen.showOverlay(view, null);
        // Fly back from wherever the rig is right now, not where it began:
        // a zoom or glance in progress must not snap before reversing.
        exitFrom = lastPose;
        exitFromFov = lastFov;
        if (phase == Phase.ENTERING) {
            // Reverse the in-progress approach by the live (bowed) blend.
            progress = 1f - CameraMath.flightInverse(1f - blend());
        }
        // Set before the screen is closed below. Anything reacting to that close that calls
        // requestExit finds engaged() false and returns.
        phase = Phase.EXITING;
        hudTarget = 0f;
        if (!view.scene().hud().slide()) {
            hud = 0f;
        }
        if (mc.f_91080_ instanceof FocusScreen) {
            mc.m_91152_(null);
        }
        lastOutcome = (code == null ? "left " : "left (" + code + ") ")
                + view.type() + " at " + view.pos().m_123344_();
        if (code != null) {
            StationNotices.show(Component.m_237110_(
                    "workstation.immersive_jewelry.recovered", code), true);
        }
    }

    /** Restores defaults immediately. */
    public void reset() {
        // onClose and the close packet only happen while engaged. During an exit, exit() has
        // already done both.
        if (engaged() && station != null) {
            StationView view = station;
            StationBehavior behavior = view.behavior();
            if (behavior != null) {
                view.run("onClose", () -> behavior.onClose(view));
            }
            Minecraft mc = Minecraft.m_91087_();
            if (token != 0 && mc.m_91403_() != null) {
                ModNetwork.CHANNEL.sendToServer(new WorkClosePacket(view.pos(), token));
            }
            if (mc.f_91080_ instanceof FocusScreen) {
                mc.m_91152_(null);
            }
        }
        FocusInput.cancel();
        phase = Phase.IDLE;
        station = null;
        token = 0;
        exitFrom = null;
        lastPose = null;
        hudTarget = 0f;
        hud = 0f;
        // Forgets pending overlay pops.
        slid.clear();
        matrices = false;
    }

    /** Turns the player to face a point just above the station's center. */
    private static void lookAtStation(LocalPlayer player, StationView view) {
        // Aims at the block center raised 0.3, so the view the exit returns to faces the station.
        Vec3 dir = view.pos().m_252807_().m_82520_(0, 0.3, 0).m_82546_(player.m_146892_());
        player.m_146922_(CameraMath.yaw(dir));
        player.m_146926_(CameraMath.pitch(dir));
        player.f_20885_ = player.m_146908_();
    }

    // --- per-frame advancement ---------------------------------------------

    private void frame() {
        long now = Util.m_137569_();
        // Wall-clock seconds from a nanosecond clock, capped at 0.1 s. A two-second stall advances
        // the flight by only 0.1 s instead of jumping to the end.
        float dt = Math.min((now - lastFrame) / 1e9f, 0.1f);
        lastFrame = now;

        // hudSeconds is floored at 0.01 s to avoid dividing by zero. With 0.30 s and dt 0.05, the
        // HUD moves about 0.167 per step.
        float step = dt / Math.max(hudSeconds, 0.01f);
        hud = hud < hudTarget ? Math.min(hudTarget, hud + step) : Math.max(hudTarget, hud - step);

        // The HUD is advanced before this return, so it keeps easing home after the exit flight
        // has ended.
        if (phase == Phase.IDLE) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || station == null
                || station.level() != mc.f_91073_) {
            // A lost player or a level change drops straight to idle with no exit flight.
            reset();
            return;
        }

        advanceGlance(dt);
        // The transition is floored at 0.01 s, so a zero or negative time finishes in one step.
        float duration = Math.max(station.scene().camera().transition(), 0.01f);
        if (phase == Phase.ENTERING) {
            progress = Math.min(1f, progress + dt / duration);
            if (progress >= 1f) {
                phase = Phase.FOCUSED;
            }
        } else if (phase == Phase.EXITING) {
            progress = Math.max(0f, progress - dt / duration);
            if (progress <= 0f) {
                // The end of the exit clears state directly rather than through reset(). The close
                // packet and onClose already went out in exit().
                phase = Phase.IDLE;
                station = null;
                exitFrom = null;
                lastPose = null;
                return;
            }
        }
        // Another screen, a dead player or a missing block entity ends the session.
        if (engaged()) {
            if (!(mc.f_91080_ instanceof FocusScreen) && !ClientStations.get().isChildScreen(mc.f_91080_)) {
                requestExit();
            } else if (!mc.f_91074_.m_6084_() || station.blockEntity() == null) {
                requestExit();
            }
        }
    }

    /** The bowed approach/retreat amount in 0..1, shared by camera, FOV and hand. */
    private float blend() {
        return phase == Phase.EXITING ? 1f - CameraMath.flight(1f - progress)
                : CameraMath.flight(progress);
    }

    /**
     * Swings the camera to a named glance shot. When another shot is on
     * display, it first eases home and then the new one swings out. Returns
     * false when there is no station or no such shot.
     */
    boolean glance(String id) {
        if (station == null) {
            return false;
        }
        SceneDefinition.Glance shot = station.scene().camera().glance(id);
        if (shot == null) {
            return false;
        }
        // A different shot is on display. Queue the new one and ease the current one home;
        // advanceGlance swaps them once glance[0] reaches 0.
        if (glanceShot != null && !glanceShot.id().equals(id)) {
            glanceNext = shot;
            glanceOut = false;
        } else {
            glanceShot = shot;
            glanceNext = null;
            glanceOut = true;
        }
        return true;
    }

    /** Eases back to the home rig without naming a shot by id. */
    void glanceBack() {
        glanceNext = null;
        glanceOut = false;
    }

    /** The glance on screen or queued next, or null. */
    @Nullable
    String currentGlance() {
        SceneDefinition.Glance current = glanceNext != null ? glanceNext
                : glanceOut ? glanceShot : null;
        return current == null ? null : current.id();
    }

    private void advanceGlance(float dt) {
        // The queued shot swings out only after the previous one is fully home.
        if (!glanceOut && glanceNext != null && glance[0] <= 0f) {
            glanceShot = glanceNext;
            glanceNext = null;
            glanceOut = true;
        }
        if (glanceShot == null) {
            return;
        }
        CameraMath.smoothDamp(glance, glanceOut ? 1f : 0f, glanceShot.time() * 0.3f, dt);
        // Clamped because the lerps in rigPose and onFov and the zero checks here assume 0..1.
        glance[0] = Mth.m_14036_(glance[0], 0f, 1f);
        // The shot is dropped only when it is fully home with nothing queued, so currentGlance and
        // glanceAmount read null or 0 afterwards.
        if (!glanceOut && glance[0] <= 0f && glanceNext == null) {
            glanceShot = null;
        }
    }

    private float glanceAmount() {
        return glanceShot == null ? 0f : glance[0];
    }

    /**
     * The station's rig pose in world space, right now: home eye and target
     * (blended during a glance), mirrored across the station's camera plane
     * when it has one.
     */
    private Pose rigPose() {
        SceneDefinition.Camera camera = station.scene().camera();
        Vector3f position = new Vector3f(camera.position());
        Vector3f target = new Vector3f(camera.target());
        float look = glanceAmount();
        if (look > 0f && glanceShot != null) {
            position.lerp(glanceShot.position(), look);
            target.lerp(glanceShot.target(), look);
        }
        float plane = station.cameraMirror();
        // A non-finite plane means no mirror. Mirroring is x' = 2p - x in station space before
        // toWorld: plane 0.5, x 0.2 gives 0.8.
        if (Float.isFinite(plane)) {
            position.x = 2f * plane - position.x;
            target.x = 2f * plane - target.x;
        }
        Vec3 from = station.toWorld(position.x, position.y, position.z);
        Vec3 to = station.toWorld(target.x, target.y, target.z);
        Vec3 dir = to.m_82546_(from);
        return new Pose(from, CameraMath.yaw(dir), CameraMath.pitch(dir));
    }

    /** The pose to put the world camera at: the currently bowed path. */
    private Pose cameraPose(Vec3 eye) {
        float t = blend();
        Pose to = rigPose();
        Pose from;
        if (phase == Phase.EXITING) {
            // Fly from the captured rig pose back to the player's current view.
            from = new Pose(eye, eyeYaw, eyePitch);
            if (exitFrom != null) {
                to = exitFrom;
            }
        } else {
            // The current eye with the aim the flight began from.
            from = new Pose(eye, startYaw, startPitch);
        }
        Vec3 path = to.position().m_82546_(from.position());
        Vec3 at = from.position().m_82549_(path.m_82490_(t))
                .m_82549_(CameraMath.bow(path).m_82490_(Math.sin(Math.PI * t)));
        // wrapDegrees takes the shorter turn. From 170 to -170 the camera turns +20 degrees, not
        // -340.
        float yaw = from.yaw() + Mth.m_14177_(to.yaw() - from.yaw()) * t;
        float pitch = Mth.m_14179_(t, from.pitch(), to.pitch());
        Pose pose = new Pose(at, yaw, pitch);
        // Only entering and focused poses are recorded, which keeps the exit's start pose fixed.
        if (phase != Phase.EXITING) {
            lastPose = pose;
        }
        return pose;
    }

    // --- the camera rig -----------------------------------------------------

    private void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (phase == Phase.IDLE || station == null) {
            return;
        }
        Camera camera = event.getCamera();
        // The vanilla view is recorded before it is overwritten, as the exit's landing aim and the
        // start of a later flight.
        eyeYaw = event.getYaw();
        eyePitch = event.getPitch();
        Pose pose = cameraPose(camera.m_90583_());
        event.setYaw(pose.yaw());
        event.setPitch(pose.pitch());
        event.setRoll(0f);
        camera.m_90581_(pose.position());
        if (station.scene().ui().hidePlayer()) {
            camera.f_90560_ = false;
        }
    }

    private void onFov(ViewportEvent.ComputeFov event) {
        // FOV passes that don't use the configured FOV are left unchanged.
        if (phase == Phase.IDLE || station == null || !event.usedConfiguredFov()) {
            return;
        }
        double original = event.getFOV();
        SceneDefinition.Camera camera = station.scene().camera();
        float fov = camera.fov();
        float look = glanceAmount();
        if (look > 0f && glanceShot != null && glanceShot.fov() > 0f) {
            fov = Mth.m_14179_(look, fov <= 0f ? (float) original : fov, glanceShot.fov());
        }
        // Keep the rig's horizontal width against the window's current aspect.
        // During exit the reversed blend carries the FOV the exit began from.
        Window window = Minecraft.m_91087_().m_91268_();
        // A zero window height, as when minimized, falls back to keepWidth as the aspect to avoid
        // dividing by zero.
        double aspect = window.m_85442_() > 0
                ? (double) window.m_85441_() / window.m_85442_() : camera.keepWidth();
        double there = fov <= 0f ? original : CameraMath.keepWidth(fov, camera.keepWidth(), aspect);
        // An exit eases from the FOV it began with, matching the frozen pose, instead of
        // recomputing the rig FOV.
        double result = phase == Phase.EXITING && exitFrom != null
                ? CameraMath.zoom(blend(), original, exitFromFov)
                : CameraMath.zoom(blend(), original, there);
        if (phase != Phase.EXITING) {
            lastFov = result;
        }
        event.setFOV(result);
    }

    /** Hides the held item once the camera is mostly away. */
    private void onHand(RenderHandEvent event) {
        // The held item is hidden once the blend passes 0.3, and at all times while focused.
        if (phase == Phase.FOCUSED || (phase != Phase.IDLE && blend() > 0.3f)) {
            event.setCanceled(true);
        }
    }

    /** No block outline while the camera is away. */
    private void onHighlight(RenderHighlightEvent.Block event) {
        if (phase != Phase.IDLE) {
            event.setCanceled(true);
        }
    }

    /** The player stands still while engaged. */
    private void onMovement(MovementInputUpdateEvent event) {
        // Movement is blocked only while engaged, so it returns as soon as the exit flight starts.
        if (!engaged()) {
            return;
        }
        Input input = event.getInput();
        input.f_108573_ = input.f_108572_ = input.f_108571_ = input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
        input.f_108566_ = 0f;
        input.f_108567_ = 0f;
    }

    // --- the HUD -------------------------------------------------------------

    private enum Edge { KEEP, HIDE, DOWN, UP, LEFT, RIGHT, UNKNOWN }

    private static final Map<ResourceLocation, Edge> EDGES = new HashMap<>();

    static {
        for (VanillaGuiOverlay o : new VanillaGuiOverlay[] {
                VanillaGuiOverlay.VIGNETTE, VanillaGuiOverlay.SPYGLASS,
                VanillaGuiOverlay.HELMET, VanillaGuiOverlay.FROSTBITE,
                VanillaGuiOverlay.PORTAL, VanillaGuiOverlay.SLEEP_FADE,
                VanillaGuiOverlay.DEBUG_TEXT, VanillaGuiOverlay.FPS_GRAPH,
                VanillaGuiOverlay.SUBTITLES, VanillaGuiOverlay.RECORD_OVERLAY }) {
            EDGES.put(o.id(), Edge.KEEP);
        }
        for (VanillaGuiOverlay o : new VanillaGuiOverlay[] {
                VanillaGuiOverlay.HOTBAR, VanillaGuiOverlay.PLAYER_HEALTH,
                VanillaGuiOverlay.ARMOR_LEVEL, VanillaGuiOverlay.FOOD_LEVEL,
                VanillaGuiOverlay.AIR_LEVEL, VanillaGuiOverlay.MOUNT_HEALTH,
                VanillaGuiOverlay.JUMP_BAR, VanillaGuiOverlay.EXPERIENCE_BAR,
                VanillaGuiOverlay.ITEM_NAME }) {
            EDGES.put(o.id(), Edge.DOWN);
        }
        EDGES.put(VanillaGuiOverlay.CROSSHAIR.id(), Edge.HIDE);
        EDGES.put(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), Edge.UP);
        EDGES.put(VanillaGuiOverlay.PLAYER_LIST.id(), Edge.UP);
        EDGES.put(VanillaGuiOverlay.POTION_ICONS.id(), Edge.RIGHT);
        EDGES.put(VanillaGuiOverlay.SCOREBOARD.id(), Edge.RIGHT);
        EDGES.put(VanillaGuiOverlay.CHAT_PANEL.id(), Edge.LEFT);
        EDGES.put(ImmersiveJewelry.id("station_notices"), Edge.KEEP);
    }

    /** 0 = HUD home, 1 = HUD fully away. */
    public float hudAway() {
        return hud;
    }

    private void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (hud <= 0f) {
            return;
        }
        ResourceLocation id = event.getOverlay().id();
        Edge edge = EDGES.getOrDefault(id, Edge.UNKNOWN);
        if (edge == Edge.KEEP) {
            return;
        }
        // Chat slides left only when the scene asks to hide it. Otherwise it stays in place.
        if (edge == Edge.LEFT && station != null && !station.scene().ui().hideChat()) {
            return;
        }
        // Fully away means cancelled rather than drawn off screen. Crosshair-style entries hide at
        // any amount.
        if (edge == Edge.HIDE || (edge == Edge.UNKNOWN && hud > 0.5f)
                || hud >= 1f) {
            event.setCanceled(true);
            return;
        }
        if (edge == Edge.UNKNOWN) {
            // Unknown overlays stay put until the slide is halfway, then hide.
            return;
        }
        // Uniform smoothstep so every element arrives and leaves together.
        float eased = hud * hud * (3f - 2f * hud);
        GuiGraphics g = event.getGuiGraphics();
        float w = g.m_280182_();
        float h = g.m_280206_();
        float dx = 0f;
        float dy = 0f;
        switch (edge) {
            case DOWN -> dy = 96f * eased;
            case UP -> dy = -(h / 2f + 8f) * eased;
            case RIGHT -> dx = (w / 2f + 8f) * eased;
            // Chat travels 0.75 of the width plus 8. At width 480 that is 368 px left.
            case LEFT -> dx = -(w * 0.75f + 8f) * eased;
            default -> { }
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(dx, dy, 0f);
        slid.add(id);
    }

    private void onOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Pops only what onOverlayPre pushed for this id, which keeps the pose stack balanced for
        // cancelled or kept overlays.
        if (slid.remove(event.getOverlay().id())) {
            event.getGuiGraphics().m_280168_().m_85849_();
        }
    }

    // --- the lens --------------------------------------------------------------

    private void onStage(RenderLevelStageEvent event) {
        // Captured once per frame after the sky. The pose here carries rotation but no camera
        // translation, so rayAt and toScreen add or subtract cameraPos themselves.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        event.getProjectionMatrix().mul(pose.m_85850_().m_252922_(), viewProjection);
        viewProjection.invert(inverse);
        cameraPos = event.getCamera().m_90583_();
        matrices = true;
    }

    /**
     * The world ray behind a window-pixel position — near-plane point and the
     * direction to the far plane. Null before the first level render or after
     * a reset. Allocates.
     */
    @Nullable
    Vec3[] rayAt(double x, double y) {
        if (!matrices) {
            return null;
        }
        Window window = Minecraft.m_91087_().m_91268_();
        // Window pixels to NDC. y is flipped because window y grows downward. The window's middle
        // maps to 0,0.
        float ndcX = (float) (2 * x / window.m_85445_() - 1);
        float ndcY = (float) (1 - 2 * y / window.m_85446_());
        Vector4f near = inverse.transform(new Vector4f(ndcX, ndcY, -1f, 1f));
        // Any second depth on the same pixel gives the same ray direction, which is normalized
        // below.
        Vector4f far = inverse.transform(new Vector4f(ndcX, ndcY, 0f, 1f));
        Vec3 a = new Vec3(near.x / near.w, near.y / near.w, near.z / near.w);
        Vec3 b = new Vec3(far.x / far.w, far.y / far.w, far.z / far.w);
        Vec3 dir = b.m_82546_(a).m_82541_();
        return new Vec3[] { cameraPos.m_82549_(a), dir };
    }

    /** Projects a world point to window pixels, or null when behind the eye. */
    @Nullable
    Vector2f toScreen(Vec3 world) {
        if (!matrices) {
            return null;
        }
        Vector4f clip = viewProjection.transform(new Vector4f(
                (float) (world.f_82479_ - cameraPos.f_82479_),
                (float) (world.f_82480_ - cameraPos.f_82480_),
                (float) (world.f_82481_ - cameraPos.f_82481_), 1f));
        // w near zero or negative means the point is at or behind the eye, where the divide would
        // be meaningless.
        if (clip.w <= 1e-4f) {
            return null;
        }
        Window window = Minecraft.m_91087_().m_91268_();
        return new Vector2f(
                (clip.x / clip.w + 1f) * 0.5f * window.m_85445_(),
                (1f - clip.y / clip.w) * 0.5f * window.m_85446_());
    }

    private FocusController() { }
}
