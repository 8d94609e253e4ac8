/*
 * Drives the client side of the lapidary wheel workstation: it reads the wheel block entity, turns
 * handle strokes, keys, clicks and scrolls into the local sweep, height, face index and trim, and
 * packs them into WorkSample steps. While the player operates, a prediction is used: each new
 * confirmed version of the work is copied, the recorded input from the acknowledged step on is
 * replayed onto the copy, and further samples step that copy at once, firing sounds, cues and
 * bursts from its event bits. When the player only watches, changes are detected by comparing the
 * confirmed simulation with the previous update instead. Each update rebases first, then reads the
 * shown work, advances smoothed render values, sound loops and particles, and draw later hands
 * those values to WheelPainter. Planning, finishing, placing items and taking the stone are sent
 * as WorkCommands, and replanning a started cut or finishing before it is ready needs a second
 * press within CONFIRM_NANOS.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.blockentity.LapidaryWheelBlockEntity;
import com.selradex.immersivejewelry.client.JewelryColors;
import com.selradex.immersivejewelry.client.workstation.render.GemProgress;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.client.workstation.render.Hands;
import com.selradex.immersivejewelry.client.workstation.render.WheelPainter;
import com.selradex.immersivejewelry.client.workstation.scene.SceneEvent;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.cut.CutPattern;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.workstation.CutPlanner;
import com.selradex.immersivejewelry.workstation.WheelOperations;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.order.CutWork;
import com.selradex.immersivejewelry.workstation.sim.FacetParams;
import com.selradex.immersivejewelry.workstation.sim.FacetSim;
import com.selradex.immersivejewelry.workstation.sim.SimIO;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The lapidary wheel. The stone is held on a handle against the lap, the
 * collar indexes the face being cut, and the cup cools a hot stone. Input is
 * predicted locally on a copy of the wheel's confirmed simulation.
 */
final class WheelBehavior extends WorkstationBehavior {

    /**
     * Lift sent while apply is held or toggled, replacing the handle height so the stone is
     * pressed onto the lap without a stroke.
     */
    private static final float APPLY_HEIGHT = 0.25F;
    /**
     * Length of a cooling dip after cool(), on the clock that sample() and active() compare
     * dipUntil against.
     */
    private static final long DIP_NANOS = 1_200_000_000L;
    /**
     * Window in which a second press confirms a recut or a rough finish; outside it the
     * first-press warning is given again.
     */
    private static final long CONFIRM_NANOS = 4_000_000_000L;

    // ---- session state ----

    private float sweep;
    /**
     * Local handle height from 0 to 1, where 1 is fully raised; releases and dips put it back to
     * 1.
     */
    private float height = 1.0F;
    /**
     * Locally selected face index, reset from the simulation whenever a new work id is first seen.
     */
    private int region;
    /**
     * Local trim step, bounded by plus or minus FacetParams.MAX_TRIM in adjustTrim and sent with
     * TRIM_BIAS added.
     */
    private int trim;

    /**
     * True from a handle stroke's START until its END, unless sticky drag keeps the hold alive.
     */
    private boolean holding;
    /**
     * Scene point where the current stroke began; MOVE offsets are measured from it, and null
     * makes MOVE do nothing.
     */
    @Nullable private Vector3f strokeStart;
    /**
     * Sweep at stroke start, so a drag sets sweep absolutely from this base rather than adding up
     * per-move deltas.
     */
    private float startSweep;
    private float startHeight = 1.0F;
    /**
     * Largest distance from strokeStart seen in the stroke, used to tell a press from a drag at
     * END.
     */
    private float strokeTravel;

    /**
     * Held-key flags set in keyPressed and cleared in keyReleased or releaseAll; keys() turns them
     * into height and sweep change per update.
     */
    private boolean keyLower;
    private boolean keyRaise;
    private boolean keyLeft;
    private boolean keyRight;
    private boolean keyApply;
    /**
     * Apply latched by a single press when TOGGLE_TOOL_USE is on; unlike keyApply, a key release
     * does not clear it.
     */
    private boolean toggledApply;
    /**
     * Clock value until which the stone is held in the cup; zero means no dip.
     */
    private long dipUntil;
    /**
     * Phase for the assisted sweep, advanced at 0.9 per second only while apply is active and
     * neither sideways key is held.
     */
    private float assistedPhase;

    /**
     * Local copy of the confirmed work stepped ahead by predict(); null when not operating or when
     * the copy could not be loaded.
     */
    @Nullable private CutWork predicted;
    /**
     * Last wheel clientVersion rebased on; -1 forces a rebase on the next update, which
     * discardInput relies on.
     */
    private int seenVersion = -1;
    /**
     * Work id whose region and trim were last copied into the local fields.
     */
    private long knownWork;

    // smoothed rendering values
    private float shownSweep;
    /**
     * Height passed to the painter; eased toward the simulation's height and starts raised like
     * the handle.
     */
    private float shownHeight = 1.0F;
    /**
     * Dip amount from 0 to 1, eased at rate 6 toward 1 while a dip is running.
     */
    private float shownDip;
    /**
     * Tracks per-face depth ratios and chips for the stone being drawn; updateGem feeds it and
     * draw takes a snapshot each frame.
     */
    private final GemProgress gemProgress = new GemProgress();
    /**
     * Snapshot taken in the last draw, kept so the same one is handed to the painter.
     */
    @Nullable private GemProgress.Snapshot renderedProgress;
    /**
     * stoneSeed of the stone currently shown; a change resets gemProgress and snaps shownSize.
     */
    private long presentedStoneSeed;
    /**
     * Stone size passed to the painter, eased at rate 8 toward WheelPainter.stoneSize of the
     * mounted stone.
     */
    private float shownSize = 1f;
    /**
     * Lever pull set to 1 when finishing and eased back to 0 on each update.
     */
    private float lever;
    /**
     * Per-face flash strengths, set to 1 when a face enters its window and lowered by 1.6 per
     * second, so a flash fades in 0.625 s.
     */
    private final float[] glints = new float[FacetParams.MAX_REGIONS];

    /**
     * True while the loupe overlay is open; cleared when the view reports no current glance.
     */
    private boolean inspecting;

    /** Two-step confirmations: first the warning, then the consequence. */
    private long roughUntil;
    /**
     * Clock deadline for confirming a recut, valid only for the cut stored in recutCut.
     */
    private long recutUntil;
    /**
     * Cut whose replanning is waiting for confirmation; a press for a different cut restarts the
     * warning.
     */
    @Nullable private ResourceLocation recutCut;

    // particle budget and edge detection on the observed state
    private float particleCredit;
    /**
     * Fractional particles carried between updates so low spawn rates still produce particles over
     * time.
     */
    private int lastChips;
    /**
     * Per-face in-window state from the previous observed update, used to flash a glint only on
     * the rising edge.
     */
    private final boolean[] lastInWindow = new boolean[FacetParams.MAX_REGIONS];

    /** Specimen cut ids for the tray, refreshed on every update. */
    private final List<ResourceLocation> specimens = new ArrayList<>();

    // projection of handle motion onto the screen axes
    private float kSweep = 4f;
    /**
     * Scene units of handle travel per unit of height along the screen's up axis; sweep uses
     * kSweep the same way. Both are recomputed when the camera changes.
     */
    private float kHeight = 3f;
    /**
     * Screen right and up axes in scene space; handle strokes are projected onto them.
     */
    private final Vector3f right = new Vector3f(-1, 0, 0);
    private final Vector3f up = new Vector3f(0, 1, 0);

    WheelBehavior(StationView view) {
        super(view);
    }

    // ---- accessors ----

    @Nullable private LapidaryWheelBlockEntity wheel() {
        // Looks up the block entity at this station's position each call; null if it is missing or
        // of another type.
        return view.level().m_7702_(pos) instanceof LapidaryWheelBlockEntity wheel ? wheel : null;
    }

    /** The work drawn on the spindle, including the predicted head step. */
    @Nullable private CutWork shown() {
        // While operating, the predicted copy is drawn so local input shows without waiting for
        // the wheel; otherwise the confirmed work is used.
        if (operating() && predicted != null) return predicted;
        LapidaryWheelBlockEntity wheel = wheel();
        return wheel == null ? null : wheel.work().orElse(null);
    }

    @Override
    protected long workId() {
        CutWork work = shown();
        // Zero stands for no work on the spindle.
        return work == null ? 0L : work.id();
    }

    @Override
    protected ResourceLocation stationId() {
        return JewelryStations.WHEEL_ID;
    }

    @Override
    protected void cameraChanged() {
        // Project along the live camera so that "left" means left on this screen.
        float[] c = SceneLoader.INSTANCE.camera(JewelryStations.WHEEL_ID, mirror);
        if (c != null) {
            // Viewing direction from the first three camera values toward the next three; right is
            // its cross product with world up, and up is right crossed with that direction.
            Vector3f dir = new Vector3f(c[3] - c[0], c[4] - c[1], c[5] - c[2]).normalize();
            right.set(dir).cross(0, 1, 0).normalize();
            up.set(right).cross(dir).normalize();
        }
        // Finite differences of the handle grip position: sweep from -0.1 to 0.1 over a span of
        // 0.2, and height from 0.5 to 1 over 0.5, giving scene motion per unit of each control.
        Vector3f sweepDelta = WheelPainter.handleGrip(0.1f, 1f, 0).sub(WheelPainter.handleGrip(-0.1f, 1f, 0)).div(0.2f);
        Vector3f liftDelta = WheelPainter.handleGrip(0, 1f, 0).sub(WheelPainter.handleGrip(0, 0.5f, 0)).div(0.5f);
        // Only the part of that motion along the screen axes counts; a projection below 0.05 in
        // size, such as 0.03, is replaced by 3 so that MOVE never divides by about zero.
        kSweep = nonZero(sweepDelta.dot(right), 3f);
        kHeight = nonZero(liftDelta.dot(up), 3f);
    }

    @Override
    public void onSceneReady(StationView view) {
        super.onSceneReady(view);
        // Puts each clickable node at its resting spot, with the handle, collar and stone at sweep
        // 0 and full height, before the first draw moves them.
        place("handle", WheelPainter.handleGrip(0, 1f, 0));
        place("collar", WheelPainter.collarAt(0, 1f));
        place("stone", WheelPainter.stoneAt(0, 1f, 0).add(0, 1f, 0));
        place("cup", WheelPainter.CUP);
        place("loupe", WheelPainter.LOUPE);
        place("lever", new Vector3f(WheelPainter.LEVER).add(0, 0.9f, 0));
        place("lap", new Vector3f(WheelPainter.LAP).add(2.5f, 0, 2.5f));
        for (int i = 0; i < WheelPainter.SPECIMENS; i++) place("specimen_" + i, WheelPainter.specimen(i, WheelPainter.SPECIMENS));
    }

    private static float nonZero(float value, float fallback) {
        // Example: 0.04 gives the fallback, while -0.2 is kept as it is, so the sign of the
        // projection is preserved.
        return Math.abs(value) < 0.05f ? fallback : value;
    }

    private void place(String node, Vector3f at) {
        view.node(node).ifPresent(n -> n.moveTo(at.x, at.y, at.z, 0));
    }

    // ---- drawing ----

    @Override
    protected void draw(Geo geo, float partialTick) {
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return;
        CutWork work = shown();

        // The operator is set only for this draw and is cleared in the finally block, so a
        // painting failure does not leave it set for other stations.
        Hands.operator(wheel.operator());
        // The wheel turns when animations are on or the block entity reports it is working;
        // otherwise the angle is held at 0.
        boolean spin = ClientConfig.get(ClientConfig.WORKSTATION_ANIMATIONS) || wheel.isWorking();
        renderedProgress = gemProgress.snapshot();
        WheelPainter.State state = new WheelPainter.State(
                stoneData(wheel), work, wheel.tier().color,
                spin ? wheel.renderAngle(partialTick) : 0f,
                shownSweep, shownHeight, shownDip,
                work != null ? work.sim().region() : 0,
                work != null ? work.sim().trim() : 0f,
                ghostCut(), specimens, hoveredSpecimen(), glints,
                showGuide(work), lever,
                operating() && (holding || keyApply || toggledApply),
                stoneSeed(wheel.stone()), renderedProgress, shownSize);
        try {
            WheelPainter.Rig rig = WheelPainter.draw(geo, state, view.age());
            // Nodes follow the rig just drawn so hover and click targets match what is on screen.
            place("handle", rig.grip());
            place("collar", rig.collar());
            place("stone", rig.stone());
            WheelPainter.placeHint(geo, placement(wheel), rig, hintColor());
        } finally {
            Hands.operator(null);
        }
    }

    /** Gem data of the mounted stone, cut or rough. */
    @Nullable static GemData stoneData(LapidaryWheelBlockEntity wheel) {
        ItemStack stone = wheel.stone();
        // The cut item is checked first; any other item gives null, so callers treat it as no
        // usable stone.
        if (stone.m_41720_() instanceof CutGemItem) return CutGemItem.data(stone).orElse(null);
        if (stone.m_41720_() instanceof RoughGemItem) return RoughGemItem.data(stone).orElse(null);
        return null;
    }

    /** Identity of the stone that stays the same whether it is cut or rough. */
    static long stoneSeed(ItemStack stone) {
        GemData data = stone.m_41720_() instanceof CutGemItem
                ? CutGemItem.data(stone).orElse(null)
                : RoughGemItem.data(stone).orElse(null);
        if (data == null) return 0L;
        // Mixes the gem id, original size and natural quality; none of these change when the stone
        // is cut, so cut and rough forms of one stone share a seed.
        return data.gem().hashCode() * 31L
                + Float.floatToIntBits(data.originalSize()) * 17L
                + Float.floatToIntBits(data.naturalQuality());
    }

    private int hoveredSpecimen() {
        // Parses the index after the "specimen_" prefix; any other hovered node gives -1.
        return hovered != null && hovered.startsWith("specimen_")
                ? Integer.parseInt(hovered.substring("specimen_".length())) : -1;
    }

    @Nullable private ResourceLocation ghostCut() {
        int specimen = hoveredSpecimen();
        // An index past the current specimen list, as after a stone change, gives no ghost cut.
        return specimen >= 0 && specimen < specimens.size() ? specimens.get(specimen) : null;
    }

    private boolean showGuide(@Nullable CutWork work) {
        // The guide shows while previewing a cut, before the first stroke, with the numeric guide
        // option, or while inspecting.
        if (ghostCut() != null) return true;
        if (work == null) return false;
        return !work.started() || ClientConfig.get(ClientConfig.NUMERIC_GUIDE) || inspecting;
    }

    // ---- tick & sound & particles ----

    @Override
    protected void update(float dt, long now) {
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return;
        refreshSpecimens(wheel);
        // The stone's tooltip is cleared each update; specimen and collar tooltips are set on
        // hover instead.
        view.node("stone").ifPresent(n -> n.setTooltip(Component.m_237119_()));

        // Rebasing comes before shown() so the rest of this update reads the newest prediction.
        rebase(wheel);
        CutWork work = shown();
        // The handle's tooltip only shows while no cut is planned.
        view.node("handle").ifPresent(n -> n.setTooltip(work == null
                ? Component.m_237115_("workstation.immersive_jewelry.node.handle") : Component.m_237119_()));

        if (operating()) {
            keys(dt);
            // When the shown work's id changes, face and trim restart from the simulation instead
            // of carrying over from the previous cut.
            if (work != null && knownWork != work.id()) { knownWork = work.id(); region = work.sim().region(); trim = work.sim().trim(); }
        }

        // Rate passed to smooth for sweep and height: 30 with reduced motion, otherwise 18.
        float rate = ClientConfig.get(ClientConfig.REDUCED_MOTION) ? 30f : 18f;
        FacetSim sim = work != null ? work.sim() : null;
        updateGem(wheel, dt);
        shownSweep = smooth(shownSweep, sim != null ? sim.sweep() : 0f, rate, dt);
        shownHeight = smooth(shownHeight, sim != null ? sim.height() : 1f, rate, dt);
        boolean dip = operating() && now < dipUntil;
        shownDip = smooth(shownDip, dip ? 1f : 0f, 6f, dt);
        lever = smooth(lever, 0f, 4f, dt);
        for (int i = 0; i < glints.length; i++) glints[i] = Math.max(0f, glints[i] - dt * 1.6f);

        sounds(wheel, sim);
        particles(wheel, sim, dt);
        // While operating, predict() reports chips and new faces; observing the confirmed state at
        // the same time would play them twice.
        if (!operating()) observe(sim);
        // The flag is dropped when the camera has no glance, such as after the view moved back
        // without inspect().
        if (inspecting && view.currentGlance().isEmpty()) inspecting = false;
    }

    private void updateGem(LapidaryWheelBlockEntity wheel, float dt) {
        GemData data = stoneData(wheel);
        long seed = stoneSeed(wheel.stone());
        // A missing stone or a different stone resets progress and snaps the size, so the old
        // stone's progress is not drawn onto the new one.
        if (data == null || seed != presentedStoneSeed) {
            gemProgress.clear();
            presentedStoneSeed = seed;
            shownSize = WheelPainter.stoneSize(data);
        }
        CutWork confirmed = wheel.work().orElse(null);
        if (confirmed != null) {
            int regions = confirmed.params().regions();
            int chips = 0; float[] ratios = new float[regions];
            for (int i = 0; i < regions; i++) {
                // Depth as a share of target, with the target raised to at least 0.05; example
                // depth 0.3 and target 0.6 give 0.5.
                ratios[i] = confirmed.sim().depth(i) / Math.max(0.05f, confirmed.params().target()[i]);
                // Face i sets bit i of the chip mask; FacetParams.MAX_REGIONS is also the length
                // of the glint and edge arrays.
                if (confirmed.sim().chip(i) > 0) chips |= 1 << i;
            }
            // The confirmed work supplies the ratios, but the highlighted face comes from the
            // shown work so local indexing is seen at once.
            gemProgress.update(confirmed.id(), ratios, confirmed.sim().overallProgress(),
                    shown() != null ? shown().sim().region() : confirmed.sim().region(), chips, dt);
        } else if (data != null && data.isCut()) {
            gemProgress.finish(dt);
        } else {
            gemProgress.clear();
        }
        shownSize = smooth(shownSize, WheelPainter.stoneSize(data), 8f, dt);
    }

    private void refreshSpecimens(LapidaryWheelBlockEntity wheel) {
        specimens.clear();
        GemData data = stoneData(wheel);
        if (data == null) return;
        JewelryDefinitions defs = JewelryDefinitions.client();
        GemDefinition gem = defs.gemOrGeneric(data.gem());
        // Cuts are taken in the order cutsFor gives them, up to WheelPainter.SPECIMENS; tray nodes
        // past the list are disabled.
        for (CutDefinition cut : defs.cutsFor(gem)) {
            if (specimens.size() >= WheelPainter.SPECIMENS) break;
            specimens.add(cut.id());
        }
        for (int i = 0; i < WheelPainter.SPECIMENS; i++) {
            int slot = i;
            view.node("specimen_" + i).ifPresent(n -> n.setEnabled(slot < specimens.size()));
        }
    }

    /**
     * Rebases the predicted simulation on each new confirmed version of the
     * work by copying it and replaying the recorded input from the
     * acknowledged step on.
     */
    private void rebase(LapidaryWheelBlockEntity wheel) {
        // Runs once per confirmed version; repeated updates with the same version keep stepping
        // the current prediction.
        if (wheel.clientVersion() == seenVersion) return;
        seenVersion = wheel.clientVersion();
        CutWork confirmed = wheel.work().orElse(null);
        if (operating() && confirmed != null) {
            // The copy goes through save and load so stepping it leaves the block entity's
            // confirmed work unchanged.
            CutWork copy = CutWork.load(confirmed.save()).orElse(null);
            if (copy == null) { predicted = null; return; }
            // Replay the recorded input from the acknowledged step on.
            recorder.replay(wheel.ackStep(), copy.sim()::step);
            predicted = copy;
        } else {
            predicted = null;
        }
    }

    /** Chip sounds and glints from state changes while not operating. */
    private void observe(@Nullable FacetSim sim) {
        // lastChips and lastInWindow are left as they were when there is no simulation.
        if (sim == null) return;
        // A rise in the chip count plays one chip sound however many chips were added.
        if (sim.chips() > lastChips) sound(ModSounds.WHEEL_CHIP.get(), "stone", 0.7f, 1.1f);
        lastChips = sim.chips();
        for (int i = 0; i < sim.params().regions(); i++) {
            boolean now = sim.inWindow(i);
            // Only a change from outside to inside the window sets a glint; staying inside lets it
            // fade.
            if (now && !lastInWindow[i]) glints[i] = 1f;
            lastInWindow[i] = now;
        }
    }

    private void sounds(LapidaryWheelBlockEntity wheel, @Nullable FacetSim sim) {
        boolean running = view.isInUse();
        // Motor hum is silent unless the view reports use, and its pitch rises by 0.05 per tier
        // ordinal.
        loop("motor", ModSounds.WHEEL_HUM.get(), running ? 0.22f : 0f,
                0.9f + 0.05f * wheel.tier().ordinal());
        // Contact strength is the simulation's force, and 0 without contact silences the grind
        // loop.
        float contact = sim != null && sim.contact() ? sim.force() : 0f;
        // The pitch follows the stone's hardness.
        float resist = 1f;
        GemData stone = stoneData(wheel);
        if (stone != null) {
            GemDefinition gem = JewelryDefinitions.client().gemOrGeneric(stone.gem());
            // Example hardness 8 gives resist 0.85 + 0.2 = 1.05.
            resist = 0.85f + gem.hardness() / 40f;
        }
        // Near index means the current face is within window plus NEAR_MARGIN of its target, which
        // raises the grind pitch by 12 percent.
        boolean nearIndex = sim != null && sim.region() < sim.params().regions()
                && sim.depth(sim.region()) >= sim.params().target()[sim.region()] - sim.params().window() - FacetSim.NEAR_MARGIN;
        loop("work", ModSounds.WHEEL_GRIND.get(), contact > 0 ? 0.25f + 0.45f * contact : 0f,
                resist * (0.85f + 0.3f * contact) * (nearIndex ? 1.12f : 1f));
    }

    private void particles(LapidaryWheelBlockEntity wheel, @Nullable FacetSim sim, float dt) {
        if (sim == null || !sim.contact()) return;
        // Example dt 0.05, force 0.5 and a particles() value of 1 add 0.75; nothing spawns until
        // the credit reaches 1, then the whole part is spent and the fraction kept.
        particleCredit += dt * 30f * sim.force() * particles();
        if (particleCredit < 1f) return;
        int count = (int) particleCredit;
        particleCredit -= count;

        // Slurry streaks tangentially off the lap at the point of contact;
        // now and then a speck of dust in the gem's colour goes with it.
        Vector3f at = WheelPainter.stoneAt(shownSweep, Math.min(shownHeight, 0.5f), 0f);
        Vector3f radial = new Vector3f(at).sub(WheelPainter.LAP);
        // The tangent is the horizontal radius turned a quarter around the vertical axis, scaled
        // to 9 and lifted by 2.5.
        Vector3f tangent = new Vector3f(-radial.z, 0, radial.x).normalize().mul(9f).add(0, 2.5f, 0);
        GemData stone = stoneData(wheel);
        // Without gem data the dust uses a fixed grey; otherwise the gem colour is made opaque by
        // setting the top byte.
        int dust = stone == null ? 0xFFB0A898
                : 0xFF000000 | JewelryColors.gemColor(JewelryDefinitions.client(), stone.gem());
        view.spawnParticles(WorkEffects.SLURRY, at, tangent, 0.3f, count, 0xC09A9488);
        // The stone dust is added only on updates where the clock value is divisible by 3.
        if (Util.m_137569_() % 3 == 0) {
            view.spawnParticles(WorkEffects.STONE_DUST, at, new Vector3f(tangent).mul(0.3f), 0.4f, 1, dust);
        }
    }

    // ---- sampling ----

    @Override
    protected WorkSample sample() {
        float lift = height;
        // The order sets priority: apply lowers the stone to APPLY_HEIGHT, but a running dip wins
        // and sends it fully raised.
        if (keyApply || toggledApply) lift = APPLY_HEIGHT;
        boolean dip = Util.m_137569_() < dipUntil;
        if (dip) lift = 1f;

        int flags = 0;
        if (dip) flags |= WorkSample.FLAG_DIP; // dip flag

        // Sweep and lift are encoded by SimIO, and trim is shifted by TRIM_BIAS before sending.
        return new WorkSample(SimIO.toSigned12(sweep), SimIO.toUnit12(lift), 0, region, trim + WorkSample.TRIM_BIAS, flags);
    }

    @Override
    protected boolean active() {
        // Stays true while any input is held, the handle is below 0.99, a dip runs, or the
        // predicted stone still touches the lap.
        return holding || keyApply || toggledApply || keyLower || keyRaise || keyLeft || keyRight
                || height < 0.99f || Util.m_137569_() < dipUntil || (predicted != null && predicted.sim().contact());
    }

    @Override
    protected void predict(WorkSample sample) {
        // Without a prediction, samples are not applied locally and the wheel's confirmed state is
        // the only source of feedback.
        if (predicted == null) return;
        FacetSim sim = predicted.sim();
        // Every event bit is checked separately, so one step can play several sounds and cues.
        int events = sim.step(sample);
        if (events == 0) return;

        if ((events & FacetSim.EVENT_TOUCH) != 0) {
            sound(ModSounds.WHEEL_MOUNT.get(), "stone", 0.25f, 1.6f);
        }
        if ((events & FacetSim.EVENT_NEAR) != 0) {
            cueSound(ModSounds.UI_CUE.get(), "stone", 0.45f, 1.25f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.near"));
        }
        if ((events & FacetSim.EVENT_ENTER) != 0) {
            // The glint uses the simulation's region after the step, which is the face that just
            // entered its window.
            glints[sim.region()] = 1f;
            sound(ModSounds.WHEEL_FACET.get(), "stone", 0.55f, 1.15f);
            cue(Component.m_237110_("workstation.immersive_jewelry.cue.face_done", sim.region() + 1)
                    .m_130940_(ChatFormatting.GREEN));
            burst(WorkEffects.GLINT, WheelPainter.stoneAt(shownSweep, 0.6f, 0f), new Vector3f(0, 2, 0), 0.4f, 3, 0xFFFFFFFF);
        }
        if ((events & FacetSim.EVENT_OVER) != 0) {
            sound(ModSounds.WHEEL_FACET.get(), "stone", 0.5f, 0.7f);
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.overcut").m_130940_(ChatFormatting.GOLD));
        }
        if ((events & FacetSim.EVENT_CHIP) != 0) {
            sound(ModSounds.WHEEL_CHIP.get(), "stone", 0.8f, 1.0f);
            // Shake scales with the config value and is skipped when it is 0 or reduced motion is
            // on.
            float shake = (float) ClientConfig.get(ClientConfig.SCREEN_SHAKE);
            if (shake > 0 && !ClientConfig.get(ClientConfig.REDUCED_MOTION)) {
                view.node("work").ifPresent(w -> w.shake(0.35f * shake, 0.3f));
            }
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.chip").m_130940_(ChatFormatting.RED));
            burst(WorkEffects.CHIP, WheelPainter.stoneAt(shownSweep, 0.5f, 0f), new Vector3f(0, 6, 0), 0.6f, 6, 0xFFE0E0E0);
        }
        if ((events & FacetSim.EVENT_HOT) != 0) {
            cueSound(ModSounds.UI_CUE.get(), "stone", 0.5f, 0.6f);
            cue(Component.m_237110_("workstation.immersive_jewelry.cue.hot", key(WorkstationKeys.COOL))
                    .m_130940_(ChatFormatting.GOLD));
        }
        // The scratch and rocking cues are thinned to steps where the clock value is divisible by
        // 7, since these events may repeat on many steps.
        if ((events & FacetSim.EVENT_SCRATCH) != 0 && Util.m_137569_() % 7 == 0) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.too_hard").m_130940_(ChatFormatting.GOLD));
        }
        if ((events & FacetSim.EVENT_ROCK) != 0 && Util.m_137569_() % 7 == 0) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.rocking").m_130940_(ChatFormatting.GOLD));
        }
        if ((events & FacetSim.EVENT_INDEX) != 0) {
            sound(ModSounds.UI_CUE.get(), "handle", 0.25f, 1.8f);
        }
    }

    // ---- input ----

    private void keys(float dt) {
        // Height moves 0.7 per second, or 0.5 with reduced motion; example dt 0.05 moves it 0.035,
        // with bounds 0 and 1.
        float rate = ClientConfig.get(ClientConfig.REDUCED_MOTION) ? 0.5f : 0.7f;
        if (keyLower) height = Mth.m_14036_(height - rate * dt, 0f, 1f);
        if (keyRaise) height = Mth.m_14036_(height + rate * dt, 0f, 1f);
        // Left adds to sweep and right subtracts, with bounds -1 and 1, matching the signs of the
        // projection on the right axis.
        if (keyLeft) sweep = Mth.m_14036_(sweep + 0.9f * dt, -1f, 1f);
        if (keyRight) sweep = Mth.m_14036_(sweep - 0.9f * dt, -1f, 1f);
        if ((keyApply || toggledApply) && ClientConfig.get(ClientConfig.ASSISTED_SWEEP) && !keyLeft && !keyRight) {
            assistedPhase += dt * 0.9f;
            // With assisted sweep the phase drives sweep through Mth.m_14031_ scaled by 0.75,
            // replacing the value set by the sideways keys.
            sweep = Mth.m_14031_(assistedPhase) * 0.75f;
        }
    }

    @Override
    public void onEvent(StationView view, SceneEvent event) {
        if (event instanceof SceneEvent.Hover hover) {
            // Hover is taken even when not operating, so watchers also get tooltips.
            hovered = hover.node();
            tooltip();
            return;
        }
        if (!operating()) return;

        // Strokes count only on the handle; other events need operating().
        if (event instanceof SceneEvent.Stroke stroke && "handle".equals(stroke.node())) {
            handle(stroke);
        } else if (event instanceof SceneEvent.Click click) {
            click(click.node(), click.button());
        }
    }

    private void handle(SceneEvent.Stroke stroke) {
        Vector3f point = new Vector3f(stroke.point());
        switch (stroke.phase()) {
            case START -> {
                holding = true;
                // START records a base so that MOVE positions are measured from where the drag
                // began.
                strokeStart = point;
                startSweep = sweep;
                startHeight = height;
                strokeTravel = 0f;
            }
            case MOVE -> {
                if (strokeStart == null) return;
                Vector3f delta = new Vector3f(point).sub(strokeStart);
                float sensitivity = (float) ClientConfig.get(ClientConfig.POINTER_SENSITIVITY);
                // Example: a move of 0.4 along right with kSweep 4 and sensitivity 1 adds 0.1 to
                // the start sweep.
                sweep = Mth.m_14036_(startSweep + delta.dot(right) / kSweep * sensitivity, -1f, 1f);
                height = Mth.m_14036_(startHeight + delta.dot(up) / kHeight * sensitivity, 0f, 1f);
                strokeTravel = Math.max(strokeTravel, delta.length());
            }
            case END -> {
                // Click-and-hold: a press that barely moved and began with the
                // stone fully raised keeps holding after the release.
                if (ClientConfig.get(ClientConfig.STICKY_DRAG) && strokeTravel < 0.3f
                        && holding && strokeStart != null && startHeight >= 0.99f) {
                    view.holdStroke();
                } else {
                    holding = false;
                    strokeStart = null;
                    // Releasing raises the stone fully, ending contact.
                    height = 1f;
                }
            }
            default -> { }
        }
    }

    private void click(String node, int button) {
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return;
        CutWork work = shown();
        if (node.startsWith("specimen_")) {
            // The same suffix parse as hoveredSpecimen; an index past the list is ignored.
            int index = Integer.parseInt(node.substring("specimen_".length()));
            if (index < specimens.size()) plan(specimens.get(index), work);
            return;
        }
        switch (node) {
            // Button 1 turns the collar back one face, any other button forward.
            case "collar" -> turn(button == 1 ? -1 : 1);
            case "lever" -> finish(work);
            case "cup" -> cool();
            case "loupe" -> inspect();
            // The stone can be taken only while no work is planned and a stone is mounted.
            case "stone" -> { if (work == null && wheel.hasStone()) command(WorkCommand.TAKE_STONE); }
            default -> { }
        }
    }

    private void plan(ResourceLocation cut, @Nullable CutWork work) {
        long now = Util.m_137569_();
        CompoundTag args = new CompoundTag();
        args.m_128359_("Cut", cut.toString());
        // A different cut on a work already started needs confirming: the first press warns and
        // stores the cut, and a second press for the same cut within the window adds Confirm.
        if (work != null && work.started() && !cut.equals(work.cut())) {
            if (cut.equals(recutCut) && now <= recutUntil) args.m_128379_("Confirm", true);
            else {
                recutCut = cut;
                recutUntil = now + CONFIRM_NANOS;
                cue(Component.m_237115_("workstation.immersive_jewelry.cue.recut_confirm").m_130940_(ChatFormatting.GOLD));
                return;
            }
        }
        // Cleared once sent, so a later recut starts with a fresh warning.
        recutCut = null;
        command(WorkCommand.PLAN_CUT, args);
        sound(ModSounds.WHEEL_MOUNT.get(), "stone", 0.3f, 1.3f);
    }

    private void turn(int by) {
        CutWork work = shown();
        if (work == null) return;
        // Indexing is refused while the stone touches the lap.
        if (work.sim().contact()) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.lift_to_index"));
            return;
        }
        int regions = work.params().regions();
        // Wraps both ways; example with 8 faces, region 0 turned by -1 gives 7.
        region = Math.floorMod(region + by, regions);
        sound(ModSounds.UI_CUE.get(), "handle", 0.3f, 1.7f);
    }

    private void adjustTrim(int by) {
        CutWork work = shown();
        // Trim is left unchanged during contact, silently, unlike turn() which cues.
        if (work == null || work.sim().contact()) return;
        trim = Mth.m_14045_(trim + by, -FacetParams.MAX_TRIM, FacetParams.MAX_TRIM);
        sound(ModSounds.UI_CUE.get(), "handle", 0.2f, 2.0f);
    }

    private void cool() {
        CutWork work = shown();
        // Cooling is refused without work or while the predicted stone is in contact; it also
        // drops any hold so the dip is not overridden.
        if (work == null || (predicted != null && predicted.sim().contact())) return;
        holding = false;
        height = 1f;
        dipUntil = Util.m_137569_() + DIP_NANOS;
        sound(ModSounds.WHEEL_DIP.get(), "cup", 0.5f, 1.0f);
        burst(WorkEffects.SPLASH, new Vector3f(WheelPainter.CUP).add(0, 0.4f, 0), new Vector3f(0, 3, 0), 0.6f, 4, 0xFFB8D8E8);
    }

    @Override
    void releaseAll() {
        holding = false;
        strokeStart = null;
        // Resets every input flag and raises the stone so no held input carries into later
        // samples.
        keyLower = keyRaise = keyLeft = keyRight = keyApply = false;
        toggledApply = false;
        height = 1f;
        dipUntil = 0L;
    }

    @Override
    void discardInput() {
        super.discardInput();
        predicted = null;
        // Setting -1 forces the next update to rebase from the confirmed work.
        seenVersion = -1;
        inspecting = false;
        recutCut = null;
        recutUntil = 0L;
        roughUntil = 0L;
    }

    // ---- guide ----

    @Override
    protected Component hint() {
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return Component.m_237119_();
        CutWork work = shown();
        // Checks run in priority order: mount, take an unusable item, plan, then heat, ready,
        // grinding, lowering and next face.
        if (!wheel.hasStone()) return Component.m_237115_("workstation.immersive_jewelry.hint.wheel.mount");
        if (stoneData(wheel) == null) {
            return Component.m_237115_("workstation.immersive_jewelry.hint.wheel.take");
        }
        if (work == null) {
            if (wheel.stone().m_41720_() instanceof CutGemItem && !holding) {
                return Component.m_237110_("workstation.immersive_jewelry.hint.wheel.recut_or_take", key(WorkstationKeys.TOOL));
            }
            return Component.m_237110_("workstation.immersive_jewelry.hint.wheel.plan", key(WorkstationKeys.TOOL));
        }
        FacetSim sim = work.sim();
        if (sim.hot()) return Component.m_237110_("workstation.immersive_jewelry.hint.wheel.hot", key(WorkstationKeys.COOL));
        if (sim.ready()) return Component.m_237110_("workstation.immersive_jewelry.hint.wheel.ready", key(WorkstationKeys.CONFIRM));
        if (sim.contact()) return Component.m_237115_("workstation.immersive_jewelry.hint.wheel.grinding");
        int face = sim.recommended();
        // While the current face is neither in its window nor overcut, the hint asks to lower;
        // once it is in or past, it names the recommended next face.
        if (!sim.inWindow(sim.region()) && !sim.overcut(sim.region())) {
            return work.started()
                    ? Component.m_237110_("workstation.immersive_jewelry.hint.wheel.lower_again", key(WorkstationKeys.APPLY))
                    : Component.m_237110_("workstation.immersive_jewelry.hint.wheel.lower", key(WorkstationKeys.LOWER), key(WorkstationKeys.APPLY));
        }
        return Component.m_237110_("workstation.immersive_jewelry.hint.wheel.next_face", face + 1, key(WorkstationKeys.NEXT));
    }

    private void tooltip() {
        if (hovered == null) return;
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return;
        int specimen = hoveredSpecimen();
        if (specimen >= 0 && specimen < specimens.size()) {
            GemData stone = stoneData(wheel);
            JewelryDefinitions defs = JewelryDefinitions.client();
            CutDefinition cut = defs.cut(specimens.get(specimen));
            if (stone == null || cut == null) return;
            GemDefinition gem = defs.gemOrGeneric(stone.gem());
            boolean already = wheel.stone().m_41720_() instanceof CutGemItem;
            // Retention depends on whether the stone is already cut.
            float retention = CutPlanner.retention(gem, cut, already);
            Component text = Component.m_237110_("workstation.immersive_jewelry.tooltip.specimen",
                    JewelryNames.cut(defs, cut.id()),
                    Math.round(retention * 100),
                    Math.round(stone.size() * retention * 100) / 100f,
                    difficulty(CutPlanner.displayDifficulty(gem, cut)));
            view.node(hovered).ifPresent(n -> n.setTooltip(text));
        } else if (hovered.equals("collar")) {
            CutWork work = shown();
            if (work == null) return;
            view.node("collar").ifPresent(n -> n.setTooltip(Component.m_237110_(
                    "workstation.immersive_jewelry.tooltip.collar",
                    work.sim().region() + 1, work.params().regions(),
                    regionName(work.params().pattern(), work.sim().region()))));
        }
    }

    private static String difficulty(float value) {
        // Five-dot scale: example 0.5 gives round(2.5) = 3, so three filled and two empty; the
        // result of Mth.m_14045_ with bounds 1 and 5 keeps at least one dot.
        int dots = Mth.m_14045_(Math.round(value * 5), 1, 5);
        return "●".repeat(dots) + "○".repeat(5 - dots);
    }

    static Component regionName(CutPattern pattern, int region) {
        return switch (pattern) {
            // Step cuts name even faces sides and odd faces corners.
            case STEP -> Component.m_237115_(region % 2 == 0
                    ? "workstation.immersive_jewelry.region.side"
                    : "workstation.immersive_jewelry.region.corner");
            case DOME -> Component.m_237115_("workstation.immersive_jewelry.region.zone");
            default -> Component.m_237115_("workstation.immersive_jewelry.region.facet");
        };
    }

    // ---- inspection ----

    @Override boolean overlayOpen() { return inspecting; }

    @Override
    boolean overlayKey(int key, int scan, int modifiers, boolean repeat) {
        // The key is taken while operating even on repeat, but only a first press toggles the
        // loupe.
        if (operating() && is(WorkstationKeys.INSPECT, key, scan)) { if (!repeat) inspect(); return true; }
        return false;
    }

    private void inspect() {
        // A second call closes the overlay and moves the camera back.
        if (inspecting) {
            view.glanceBack();
            showOverlay(null);
            inspecting = false;
            return;
        }
        inspecting = view.glance("loupe");
        if (!inspecting) inspecting = true; // the overlay still opens, the camera did not
        // The overlay's close callback also clears the flag and moves the camera back.
        showOverlay(new InspectionOverlay(observations(), () -> { inspecting = false; view.glanceBack(); }));
    }

    private List<Component> observations() {
        List<Component> out = new ArrayList<>();
        CutWork work = shown();
        LapidaryWheelBlockEntity wheel = wheel();
        GemData data = wheel == null ? null : stoneData(wheel);
        if (data == null) return out;
        // Without work, only whether the stone is cut or rough is reported.
        if (work == null) {
            out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.stone",
                    data.isCut() ? Component.m_237115_("workstation.immersive_jewelry.loupe.cut")
                            : Component.m_237115_("workstation.immersive_jewelry.loupe.rough")));
            return out;
        }
        FacetSim sim = work.sim();
        FacetParams params = work.params();
        boolean numbers = ClientConfig.get(ClientConfig.NUMERIC_GUIDE);
        for (int i = 0; i < params.regions(); i++) {
            Component names = Component.m_237110_("workstation.immersive_jewelry.loupe.region",
                    regionName(params.pattern(), i), i + 1);
            List<Component> marks = new ArrayList<>();
            float d = sim.depth(i);
            float low = params.target()[i] - params.window();
            // Depth is graded in order: under 0.02 untouched, under target minus window shallow,
            // then overcut, else good.
            if (d < 0.02f) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.untouched"));
            else if (d < low) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.shallow"));
            else if (sim.overcut(i)) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.overcut"));
            else marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.good_depth"));
            // Unevenness is reported only once a face is deeper than 0.1, with a stricter limit of
            // 0.45 for dome cuts than 0.75 for others.
            if (d > 0.1f && sim.unevenness(i) > (params.pattern() == CutPattern.DOME ? 0.45f : 0.75f)) {
                marks.add(Component.m_237115_(params.pattern() == CutPattern.DOME
                        ? "workstation.immersive_jewelry.loupe.flat_spot"
                        : "workstation.immersive_jewelry.loupe.uneven"));
            }
            if (sim.rock(i) > 0.12f) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.rocked"));
            if (sim.scratch(i) > 0.05f) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.scratched"));
            if (sim.chip(i) > 0f) marks.add(Component.m_237115_("workstation.immersive_jewelry.loupe.chipped").m_130940_(ChatFormatting.RED));
            // A turned face names both trim keys so the player can correct it.
            if (sim.azimuthError(i) > params.azimuthTolerance() && d > 0.1f) {
                marks.add(Component.m_237110_("workstation.immersive_jewelry.loupe.turned",
                        key(WorkstationKeys.TRIM_UP), key(WorkstationKeys.TRIM_DOWN)));
            }
            MutableComponent line = names.m_6881_().m_130946_(": ");
            for (int m = 0; m < marks.size(); m++) {
                if (m > 0) line.m_130946_(", ");
                line.m_7220_(marks.get(m));
            }
            if (numbers) {
                // Example: depth 0.45 against target 0.6 shows " (75%)".
                line.m_7220_(Component.m_237113_(String.format(" (%d%%)", Math.round(d / params.target()[i] * 100))).m_130940_(ChatFormatting.DARK_GRAY));
            }
            out.add(line);
        }
        if (sim.chips() > 0) {
            out.add(Component.m_237110_("workstation.immersive_jewelry.loupe.chips", sim.chips()).m_130940_(ChatFormatting.RED));
        }
        return out;
    }

    private void finish(@Nullable CutWork work) {
        // Finishing needs started work; otherwise only a cue is shown.
        if (work == null || !work.started()) {
            cue(Component.m_237115_("workstation.immersive_jewelry.cue.nothing_to_finish"));
            return;
        }
        long now = Util.m_137569_();
        CompoundTag args = new CompoundTag();
        if (!work.sim().ready()) {
            // When the cut is not ready, the first press starts the window and warns; a press
            // inside the window sends Rough.
            if (now > roughUntil) {
                roughUntil = now + CONFIRM_NANOS;
                cue(Component.m_237110_("workstation.immersive_jewelry.cue.rough_confirm",
                        key(WorkstationKeys.CONFIRM)).m_130940_(ChatFormatting.GOLD));
                return;
            }
            args.m_128379_("Rough", true);
        }
        roughUntil = 0L;
        // The lever is drawn pulled and eased back to rest by update.
        lever = 1f;
        command(WorkCommand.FINISH_CUT, args);
    }

    // ---- items ----

    @Override protected boolean usable(ItemStack stack) { return WheelOperations.isWalkUpItem(stack, JewelryDefinitions.client()); }
    @Override
    protected ItemStack shownStack(String node) {
        LapidaryWheelBlockEntity wheel = wheel();
        if (wheel == null) return ItemStack.f_41583_;
        // Only the stone and lap nodes show an item; other nodes give the empty stack.
        return switch (node) {
            case "stone" -> wheel.stone();
            case "lap" -> wheel.lap();
            default -> ItemStack.f_41583_;
        };
    }
    WheelOperations.Placement placement(LapidaryWheelBlockEntity wheel) {
        ItemStack carried = carried();
        // A hint is placed only while carrying an item over the stone, handle or lap.
        if (carried.m_41619_() || hovered == null
                || !(hovered.equals("stone") || hovered.equals("handle") || hovered.equals("lap"))) {
            return WheelOperations.Placement.NONE;
        }
        return WheelOperations.placement(wheel, carried, JewelryDefinitions.client());
    }

    @Override
    public boolean onItemClick(StationView view, String node, ItemStack carried, int button, boolean shift) {
        // Returning false lets the caller handle the click in its own way.
        if (!operating() || carried.m_41619_()) return false;
        if (!(node.equals("stone") || node.equals("handle") || node.equals("lap"))) return false;
        CompoundTag args = new CompoundTag();
        // -1: the carried stack rather than an inventory slot
        args.m_128405_("From", -1);
        command(WorkCommand.PLACE, args);
        return true;
    }

    @Override
    public boolean onInventoryShiftClick(StationView view, int slot, ItemStack stack) {
        if (!operating()) return false;
        CompoundTag args = new CompoundTag();
        // Places from the inventory slot that was shift-clicked, not from the carried stack.
        args.m_128405_("From", slot);
        command(WorkCommand.PLACE, args);
        return true;
    }

    // ---- keys ----

    @Override
    boolean keyPressed(int key, int scan, int modifiers) {
        if (!operating()) return false;
        if (is(WorkstationKeys.LOWER, key, scan)) { keyLower = true; return true; }
        if (is(WorkstationKeys.RAISE, key, scan)) { keyRaise = true; return true; }
        if (is(WorkstationKeys.LEFT, key, scan)) { keyLeft = true; return true; }
        if (is(WorkstationKeys.RIGHT, key, scan)) { keyRight = true; return true; }
        if (is(WorkstationKeys.APPLY, key, scan)) {
            // With toggle use one press flips the latch; otherwise apply holds until release.
            if (ClientConfig.get(ClientConfig.TOGGLE_TOOL_USE)) toggledApply = !toggledApply;
            else keyApply = true;
            return true;
        }
        if (is(WorkstationKeys.NEXT, key, scan)) { turn(1); return true; }
        if (is(WorkstationKeys.PREVIOUS, key, scan)) { turn(-1); return true; }
        if (is(WorkstationKeys.TRIM_UP, key, scan)) { adjustTrim(1); return true; }
        if (is(WorkstationKeys.TRIM_DOWN, key, scan)) { adjustTrim(-1); return true; }
        if (is(WorkstationKeys.COOL, key, scan)) { cool(); return true; }
        if (is(WorkstationKeys.INSPECT, key, scan)) { inspect(); return true; }
        if (is(WorkstationKeys.CONFIRM, key, scan)) { finish(shown()); return true; }
        // Either key steps to the next specimen; if the current cut is not in the list, indexOf
        // gives -1 and the first specimen is planned; example with 3 specimens, index 2 wraps to
        // 0.
        if (is(WorkstationKeys.TOOL, key, scan) || is(WorkstationKeys.TURN, key, scan)) {
            // Returning false with an empty tray lets the key go to other handlers.
            if (specimens.isEmpty()) return false;
            CutWork work = shown();
            int current = work == null ? -1 : specimens.indexOf(work.cut());
            plan(specimens.get(Math.floorMod(current + 1, specimens.size())), work);
            return true;
        }
        return false;
    }

    @Override
    boolean keyReleased(int key, int scan) {
        // Releases clear the held flags even when not operating, so keys held across a change of
        // operator do not stick.
        if (is(WorkstationKeys.LOWER, key, scan)) { keyLower = false; return true; }
        if (is(WorkstationKeys.RAISE, key, scan)) { keyRaise = false; return true; }
        if (is(WorkstationKeys.LEFT, key, scan)) { keyLeft = false; return true; }
        if (is(WorkstationKeys.RIGHT, key, scan)) { keyRight = false; return true; }
        if (is(WorkstationKeys.APPLY, key, scan)) { keyApply = false; return true; }
        return false;
    }

    @Override
    boolean scrolled(@Nullable String node, double amount) {
        // Only scrolls over the collar or handle are used, and a zero amount is passed on.
        if (node == null || amount == 0 || !(node.equals("collar") || node.equals("handle"))) return false;
        // When Screen.m_96638_ returns true, scrolling changes trim; otherwise it turns the face,
        // in the sign of the scroll.
        if (Screen.m_96638_()) adjustTrim(amount > 0 ? 1 : -1);
        else turn(amount > 0 ? 1 : -1);
        return true;
    }
}
