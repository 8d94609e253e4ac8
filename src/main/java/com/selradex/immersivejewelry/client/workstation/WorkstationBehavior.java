package com.selradex.immersivejewelry.client.workstation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.presentation.geo.JewelryRigs;
import com.selradex.immersivejewelry.client.workstation.render.Geo;
import com.selradex.immersivejewelry.client.workstation.scene.FocusScreen;
import com.selradex.immersivejewelry.client.workstation.scene.NodeView;
import com.selradex.immersivejewelry.client.workstation.scene.ScreenOverlay;
import com.selradex.immersivejewelry.client.workstation.scene.StationBehavior;
import com.selradex.immersivejewelry.client.workstation.scene.StationView;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.sim.WorkSample;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The interactive behaviour of one workstation view: it paints the work node,
 * records and sends the player's input, handles keys and scrolls, and plays
 * the hints, sounds and particles of the work.
 */
abstract class WorkstationBehavior implements StationBehavior {
    /**
     * The value must stay a WeakReference. The behaviour holds its view strongly, so a strong
     * value would keep the key reachable and the entry would never be cleared.
     */
    private static final Map<StationView, WeakReference<WorkstationBehavior>> BY_VIEW = new WeakHashMap<>();

    /** The behaviour created for a view, if it is still alive. */
    @Nullable
    static WorkstationBehavior of(StationView view) {
        // Null when no behaviour was made for the view or it has been collected.
        WeakReference<WorkstationBehavior> found = BY_VIEW.get(view);
        return found != null ? found.get() : null;
    }

    protected final StationView view;
    protected final BlockPos pos;
    protected final InputRecorder recorder = new InputRecorder();

    @Nullable
    protected String hovered;

    private Component lastHint = Component.m_237119_();
    @Nullable
    private Component cue;
    private long cueUntil;
    private long lastFrame = Util.m_137569_();

    /** Keys held right now. */
    private final Set<Integer> down = new HashSet<>();
    /** Held keys this behaviour acted on. */
    private final Set<Integer> taken = new HashSet<>();

    /** The camera mirror this scene was set up with. */
    protected float mirror = Float.NaN;

    protected WorkstationBehavior(StationView view) {
        this.view = view;
        this.pos = view.pos().m_7949_();
        BY_VIEW.put(view, new WeakReference<>(this));
    }

    /** Whether the view is focused and this client operates the station. */
    protected boolean operating() {
        return view.isFocused() && WorkstationClient.operates(pos);
    }

    @Override
    public void onSceneReady(StationView view) {
        // Every workstation scene must have a "work" node; without one the scene fails to set up.
        NodeView work = view.node("work").orElseThrow(
                () -> new IllegalStateException("missing workstation work node"));
        work.setPainter(this::paint);
        applyMirror();
    }

    /**
     * Mirrors the camera to the current mirror plane, remembers the result and
     * notifies {@link #cameraChanged}.
     */
    protected void applyMirror() {
        view.mirrorCamera(SceneLoader.mirrorPlane());
        this.mirror = view.cameraMirror();
        cameraChanged();
    }

    protected abstract ResourceLocation stationId();

    /** Called after the camera mirror was applied (see {@link #applyMirror}). */
    protected void cameraChanged() {
    }

    /**
     * A plain == never matches NaN. The unset mirror would then count as a change on every frame.
     */
    private static boolean samePlane(float a, float b) {
        return Float.isNaN(a) ? Float.isNaN(b) : a == b;
    }

    private void paint(PoseStack pose, MultiBufferSource buffers, int light) {
        BlockEntity be = view.level().m_7702_(pos);
        // The top pose before the push. The finally block pops until it is on top again, which
        // also undoes this method's own push.
        PoseStack.Pose start = pose.m_85850_();
        pose.m_85836_();
        try {
            // Null when the block is gone or is not a station.
            final StationBlockEntity binding = be instanceof StationBlockEntity s ? s : null;
            JewelryRigs.drawing(binding,
                    () -> draw(new Geo(pose, buffers, light), Minecraft.m_91087_().m_91296_()));
        } finally {
            // unwind anything an unbalanced push left behind, however the draw
            // left -- an exception must not take the rest of the frame with it
            while (pose.m_85850_() != start && !pose.m_85851_()) {
                pose.m_85849_();
            }
        }
    }

    protected abstract void draw(Geo geo, float partialTick);

    // { lease }

    @Override
    public void onOpen(StationView view) {
        // Clearing the last hint makes the first operating frame show the caption again.
        lastHint = Component.m_237119_();
        hovered = null;
        releaseAll();
        forgetKeys();
        applyMirror();
        // the drawer lists only usable stacks unless configured to show everything
        view.setInventoryFilter(stack -> ClientConfig.get(ClientConfig.DRAWER_SHOWS_EVERYTHING)
                || usable(stack));
        onLeaseGranted();
    }

    @Override
    public void onClose(StationView view) {
        // Releases are flushed before the recorder is reset, so the server sees every held input
        // let go.
        releaseAll();
        forgetKeys();
        flush(true);
        discardInput();
        stopSounds();
    }

    final void stopSounds() {
        // both, always: the motor loop stops even if stopping the work loop fails
        try {
            view.loopSound("work", null, 0f, 1f);
        } finally {
            view.loopSound("motor", null, 0f, 1f);
        }
    }

    @Override
    public void frame(StationView view, float deltaSeconds) {
        long now = Util.m_137569_();
        this.lastFrame = now;
        // the mirror plane changed while no work is active: re-mirror
        if (!samePlane(SceneLoader.mirrorPlane(), this.mirror) && !active()) {
            releaseAll();
            flush(true);
            applyMirror();
        }
        // The station updates every frame. Input is recorded, flushed and hinted only while this
        // client operates it.
        update(deltaSeconds, now);
        if (operating()) {
            // input is only recorded while this client operates the station
            recorder.pump(sample(), active(), now, this::predict);
            flush(false);
            refreshHint(now);
        }
    }

    // { recording }

    /** Projects the current input state to the minigame input. */
    protected abstract WorkSample sample();

    /** Whether work input is currently active. */
    protected abstract boolean active();

    /**
     * Applies a recorded sample locally before the server confirms it.
     *
     * @param input the sample just recorded
     */
    protected abstract void predict(WorkSample input);

    /** The id of the current work. */
    protected abstract long workId();

    // { hooks }

    /** Runs the per-frame update of the station. */
    protected abstract void update(float deltaSeconds, long now);

    /** The hint caption for the current state. */
    protected abstract Component hint();

    // { command plumbing }

    protected void flush(boolean force) {
        recorder.flush(pos, WorkstationClient.token(pos), workId(), Util.m_137569_(), force);
    }

    protected void command(WorkCommand command, CompoundTag args) {
        // Commands from a client that does not operate the station are dropped silently.
        if (operating()) {
            WorkstationClient.command(pos, workId(), command, args);
        }
    }

    protected void command(WorkCommand command) {
        command(command, new CompoundTag());
    }

    /** Releases every held input. */
    abstract void releaseAll();

    /** Resets the recorder and releases held input when the lease is granted. */
    void onLeaseGranted() {
        recorder.reset();
        releaseAll();
    }

    /** Drops all pending input, keys, the cue and the hover. */
    void discardInput() {
        releaseAll();
        forgetKeys();
        recorder.reset();
        cue = null;
        hovered = null;
    }

    /** Raises an overlay over the machine, or clears it with null. */
    void showOverlay(@Nullable ScreenOverlay overlay) {
        view.showOverlay(overlay);
    }

    /** Releases held input and flushes when the options changed. */
    void onOptionsChanged() {
        releaseAll();
        forgetKeys();
        flush(true);
    }

    // { keys }

    void forgetKeys() {
        down.clear();
        taken.clear();
    }

    @Override
    public boolean onKey(StationView view, int key, int scan, int modifiers) {
        return stationKey(key, scan, modifiers);
    }

    /**
     * Handles a station key press. A key already held is not a new press; it
     * only reports whether its first press was taken.
     */
    boolean stationKey(int key, int scan, int modifiers) {
        if (!operating()) {
            return false;
        }
        // held keys are not new presses -- key repeat must not re-fire a
        // station verb
        if (!down.add(key)) {
            // A repeat reports whether the first press was taken. A consumed key then stays
            // consumed and never leaks to other handlers.
            return taken.contains(key);
        }
        boolean took = keyPressed(key, scan, modifiers);
        if (!took) {
            // otherwise try a look-up on the stack under the cursor
            ItemStack under = stackUnderCursor();
            // The look-up only runs when the station ignored the key and there is a stack under
            // the cursor.
            took = !under.m_41619_() && WorkstationClient.lookUp(key, scan, under);
        }
        if (took) {
            taken.add(key);
        }
        return took;
    }

    /** Whether an overlay is open. */
    boolean overlayOpen() {
        return false;
    }

    /** Whether an overlay takes text input. */
    boolean textInputActive() {
        return false;
    }

    /** Routes key handling to an open station overlay. */
    boolean overlayKey(int key, int scan, int modifiers, boolean repeat) {
        return false;
    }

    /** Routes typed characters to an open station overlay. */
    boolean overlayChar(int codePoint, int modifiers) {
        return false;
    }

    /**
     * Key press for an overlay. Repeats of a taken key stay consumed.
     *
     * @return whether the overlay or a prior taken press consumes it
     */
    boolean overlayPressed(int key, int scan, int modifiers) {
        // Unlike stationKey(), repeats do reach the overlay, flagged as repeats. A repeat it does
        // not take still counts as consumed when the first press was taken.
        boolean repeat = !down.add(key);
        boolean took = overlayKey(key, scan, modifiers, repeat);
        if (took) {
            taken.add(key);
        }
        return took || (repeat && taken.contains(key));
    }

    /**
     * Clears the key's held state and passes the release on.
     *
     * @return whether the behaviour acted on this release
     */
    boolean keyUp(int key, int scan) {
        // Held state is cleared before the release is passed on, even if the behaviour ignores the
        // release.
        down.remove(key);
        taken.remove(key);
        return keyReleased(key, scan);
    }

    /** A station key press; true when the behaviour took it. */
    boolean keyPressed(int key, int scan, int modifiers) {
        return false;
    }

    /** A station key release; true when the behaviour took it. */
    boolean keyReleased(int key, int scan) {
        return false;
    }

    @Override
    public boolean onScroll(StationView view, @Nullable String node, double amount) {
        // Scrolls pass through while this client does not operate the station.
        return operating() && scrolled(node, amount);
    }

    /** A scroll over a node; false passes it through. */
    boolean scrolled(@Nullable String node, double amount) {
        return false;
    }

    // { shared vocabulary }

    /** Whether the key event matches the mapping. */
    protected static boolean is(KeyMapping mapping, int key, int scan) {
        return mapping.m_90832_(key, scan);
    }

    /**
     * Whether {@code stack} can be used at this station; also filters the drawer.
     */
    protected abstract boolean usable(ItemStack stack);

    /** The stack a node is showing, or empty. */
    protected ItemStack shownStack(String node) {
        return ItemStack.f_41583_;
    }

    /**
     * The item under the cursor -- the screen's listing hover first, the
     * hovered node's shown stack as fallback.
     */
    ItemStack stackUnderCursor() {
        ItemStack listed = FocusScreen.hoveredStack();
        if (!listed.m_41619_()) {
            return listed;
        }
        // With nothing listed and no hovered node the result is empty.
        return hovered == null ? ItemStack.f_41583_ : shownStack(hovered);
    }

    /** The stack the player carries on the cursor while operating, or empty. */
    protected ItemStack carried() {
        Player player = Minecraft.m_91087_().f_91074_;
        // Empty while not operating, even when the player carries something.
        return player != null && operating() ? player.f_36096_.m_142621_() : ItemStack.f_41583_;
    }

    protected static int hintColor() {
        return ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES) ? 0xC0FFFF00 : 0x90F4D27A;
    }

    private void refreshHint(long now) {
        // a standing cue takes precedence over the hint
        if (cue != null && now < cueUntil) {
            return;
        }
        if (cue != null) {
            // expired: forget it, so the hint shows again
            cue = null;
            lastHint = Component.m_237119_();
        }
        if (!ClientConfig.get(ClientConfig.WORK_HINTS)) {
            return;
        }
        Component hint = hint();
        // re-show only when the hint text actually changed
        if (!hint.getString().equals(lastHint.getString())) {
            lastHint = hint;
            this.view.showCaption(hint, 0f);
        }
    }

    /** Shows a short feedback caption that holds the hint back while it stands. */
    protected void cue(Component text) {
        if (ClientConfig.get(ClientConfig.VISUAL_CUES) && operating()) {
            cue = text;
            // Milliseconds times 1,000,000 give nanoseconds, the units cueUntil is compared in.
            // The caption takes seconds: for example, 1500 ms gives 1.5 s.
            cueUntil = Util.m_137569_() + ClientConfig.get(ClientConfig.FEEDBACK_LABEL_MS) * 1000000L;
            this.view.showCaption(text, ClientConfig.get(ClientConfig.FEEDBACK_LABEL_MS) / 1000f);
        }
    }

    /** The display name of a key mapping. */
    protected static Component key(KeyMapping key) {
        return WorkstationKeys.name(key);
    }

    /** Plays a tool sound at the tool sound volume; nothing when null. */
    protected void sound(@Nullable SoundEvent sound, String node,
                         float volume, float pitch) {
        if (sound == null) {
            return;
        }
        this.view.playSound(sound, node,
                volume * (float) ClientConfig.get(ClientConfig.TOOL_SOUND_VOLUME), pitch);
    }

    /**
     * Plays a timing cue sound at the cue volume, only when timing cue sounds
     * are enabled.
     */
    protected void cueSound(@Nullable SoundEvent sound, String node,
                            float volume, float pitch) {
        if (sound == null || !ClientConfig.get(ClientConfig.TIMING_CUE_SOUNDS)) {
            return;
        }
        this.view.playSound(sound, node,
                volume * (float) ClientConfig.get(ClientConfig.SOUND_CUE_VOLUME), pitch);
    }

    /** Sets a named sound loop at the tool sound volume; a null sound stops it. */
    protected void loop(String name, @Nullable SoundEvent sound,
                        float volume, float pitch) {
        // A stopped loop gets volume 0 whatever volume was passed.
        this.view.loopSound(name, sound, sound == null
                ? 0f : volume * (float) ClientConfig.get(ClientConfig.TOOL_SOUND_VOLUME), pitch);
    }

    /**
     * The particle multiplier: the vanilla status (ALL 1.0, DECREASED 0.5,
     * MINIMAL 0.0) times our density, reduced further under reduced motion.
     */
    protected static float particles() {
        // The switch covers every constant and has no default, so a new constant is a compile
        // error.
        float vanilla = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 1f;
            case DECREASED -> 0.5f;
            case MINIMAL -> 0f;
        };
        // Example: DECREASED 0.5 × density 1.0 × reduced motion 0.35 gives 0.175.
        return vanilla * (float) ClientConfig.get(ClientConfig.PARTICLE_DENSITY)
                * (ClientConfig.get(ClientConfig.REDUCED_MOTION) ? 0.35f : 1f);
    }

    /** Spawns a particle burst scaled by {@link #particles()}. */
    protected void burst(ResourceLocation effect,
                         Vector3f at, Vector3f velocity, float jitter,
                         int count, int color) {
        float control = particles();
        if (effect.equals(WorkEffects.GLINT)) {
            // the sparkle intensity scales glint bursts only
            control *= (float) ClientConfig.get(ClientConfig.GEM_SPARKLE_INTENSITY);
        }
        // With a control of 0.175, 10 requested gives round(1.75) = 2. But 2 requested gives
        // round(0.35) = 0, so nothing spawns.
        int scaled = Math.round(count * control);
        if (scaled > 0) {
            this.view.spawnParticles(effect, at, velocity, jitter, scaled, color);
        }
    }

    /** Frame-rate independent exponential approach toward the target. */
    protected static float smooth(float current, float target, float rate, float deltaSeconds) {
        // The factor 1 − e^(−rate·dt) makes two steps of 0.05 s land where one step of 0.1 s does.
        // With rate 10 and dt 0.1 about 63% of the gap closes.
        return current + (target - current) * (1f - (float) Math.exp(-rate * deltaSeconds));
    }
}
