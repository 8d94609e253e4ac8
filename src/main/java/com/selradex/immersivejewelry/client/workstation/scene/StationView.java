package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.block.StationBlock;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.blockentity.StationBlockEntity;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.workstation.WorkCommand;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The client's handle on one placed station: its scene, its behavior, and
 * the current frame of work.
 */
public final class StationView {
    private final ResourceLocation type;
    private final Level level;
    private final BlockPos pos;
    private SceneDefinition scene;
    private final Map<String, NodeView> nodes = new LinkedHashMap<>();
    @Nullable
    private StationBehavior behavior;
    private boolean broken;

    private final long created = Util.m_137569_();
    private float age;
    private long lastRendered = Util.m_137550_();

    @Nullable
    private Component caption;
    private long captionStart;
    private long captionEnd;

    private final Map<String, StationLoop> loops = new HashMap<>();
    private final SceneParticles particles = new SceneParticles();
    private float mirror = Float.NaN;
    private Predicate<ItemStack> inventoryFilter = stack -> true;
    private final Matrix4f[] surfaceMoves = {new Matrix4f(), new Matrix4f()};
    private final boolean[] surfaceShown = {true, true};
    private boolean placingShown = true;

    StationView(ResourceLocation type, Level level, BlockPos pos, SceneDefinition scene, StationBehavior.Factory factory) {
        this.type = type;
        this.level = level;
        this.pos = pos.m_7949_();
        this.scene = scene;
        rebuildNodes();
        // A behavior that fails to build leaves the view broken.
        try {
            this.behavior = factory.create(this);
        } catch (RuntimeException | LinkageError e) {
            fail("construction", e);
        }
        // After a failed build the view is broken and behavior is null, so run returns without
        // calling it.
        run("onSceneReady", () -> behavior.onSceneReady(this));
    }

    public ResourceLocation type() {
        return type;
    }

    public Level level() {
        return level;
    }

    public BlockPos pos() {
        return pos;
    }

    /** Horizontal facing, or NORTH as the neutral default. */
    public Direction facing() {
        BlockState state = level.m_8055_(pos);
        return state.m_61138_(StationBlock.FACING) ? state.m_61143_(StationBlock.FACING) : Direction.NORTH;
    }

    public SceneDefinition scene() {
        return scene;
    }

    @Nullable
    public StationBlockEntity blockEntity() {
        return level.m_7702_(pos) instanceof StationBlockEntity station ? station : null;
    }

    public boolean isFocused() {
        return FocusController.get().station() == this && FocusController.get().engaged();
    }

    public boolean isInUse() {
        StationBlockEntity station = blockEntity();
        return station != null && station.isOperated();
    }

    public float age() {
        return age;
    }

    @Nullable StationBehavior behavior() {
        return broken ? null : behavior;
    }

    public Optional<NodeView> node(String id) {
        return Optional.ofNullable(nodes.get(id));
    }

    Iterable<NodeView> nodes() {
        return nodes.values();
    }

    private void rebuildNodes() {
        nodes.clear();
        for (SceneDefinition.Node node : scene.nodes()) {
            nodes.put(node.id(), new NodeView(this, node));
        }
    }

    /** Re-skin on resource reload: new scene, same behavior, same work. */
    void sceneChanged(SceneDefinition next) {
        this.scene = next;
        rebuildNodes();
        // A reload gives a broken view another try.
        if (broken) {
            broken = false;
            ImmersiveJewelry.LOGGER.info("Immersive Jewelry: the {} at {} is tried again after the reload", type, pos);
        }
        // Back through run: a behavior that throws again must not take
        // the station with it.
        run("onSceneReady", () -> behavior.onSceneReady(this));
    }

    // --- station space → world ---

    /**
     * A transform from the scene's block space (1 unit per pixel) to world
     * space at the station's origin corner, turned about the block centre
     * for the station's facing.
     */
    public Matrix4f stationToWorld(Matrix4f dest) {
        float yaw = switch (facing()) {
            case EAST -> 90f;
            case SOUTH -> 180f;
            case WEST -> 270f;
            default -> 0f;
        };
        // The last step applies to points first. Pixels become blocks, then they turn about the
        // block centre (0.5, 0.5). Pixel (8, y, 8) is the centre and stays put for every facing.
        return dest.identity()
                .translate(0.5f, 0f, 0.5f)
                .rotateY((float) Math.toRadians(-yaw))
                .translate(-0.5f, 0f, -0.5f)
                .scale(1f / 16f);
    }

    public Vec3 toWorld(float x, float y, float z) {
        org.joml.Vector3f p = stationToWorld(new Matrix4f()).transformPosition(new org.joml.Vector3f(x, y, z));
        // The matrix is relative to the block's origin corner. This adds the block position to get
        // absolute world coordinates.
        return new Vec3(pos.m_123341_() + p.x, pos.m_123342_() + p.y, pos.m_123343_() + p.z);
    }

    /**
     * Reflect the camera across the given station-space plane; a
     * non-finite value restores a straight view.
     */
    public void mirrorCamera(float stationPlane) {
        // Any non-finite input is stored as NaN, so readers test for NaN alone.
        mirror = Float.isFinite(stationPlane) ? stationPlane : Float.NaN;
    }

    /** The plane the camera is mirrored about, or NaN for a straight view. */
    public float cameraMirror() {
        return mirror;
    }

    // --- Behavior support ---

    /** Lean to the named glance point, if focused. */
    public boolean glance(String id) {
        return isFocused() && FocusController.get().glance(id);
    }

    public void glanceBack() {
        if (isFocused()) {
            FocusController.get().glanceBack();
        }
    }

    /** The current glance, for a behavior tuning its hints to what is seen. */
    public Optional<String> currentGlance() {
        return isFocused() ? Optional.ofNullable(FocusController.get().currentGlance()) : Optional.empty();
    }

    /** Rides the actual input path. */
    public void holdStroke() {
        if (isFocused()) {
            FocusInput.holdStroke(this);
        }
    }

    /** A line under the work, fading in and out; replaces any previous one. */
    public void showCaption(@Nullable Component text, float seconds) {
        long now = Util.m_137550_();
        // Repeating the same text keeps its start time, so a caption re-sent every frame does not
        // restart its fade-in.
        if (text == null || !text.equals(caption)) {
            captionStart = now;
        }
        caption = text;
        // A length of zero or less keeps the caption until it is replaced. 2.5 seconds gives an
        // end 2500 ms from now.
        captionEnd = seconds > 0f ? now + (long) (seconds * 1000f) : Long.MAX_VALUE;
    }

    @Nullable Component caption() {
        return caption == null || Util.m_137550_() >= captionEnd ? null : caption;
    }

    /** Fade envelope for the caption renderer. */
    float captionAlpha() {
        long now = Util.m_137550_();
        // Fades in over 200 ms and out over the last 300 ms. 100 ms after the start the alpha is
        // 0.5, and 150 ms before the end it is 0.5 again.
        float in = (now - captionStart) / 200f;
        float out = captionEnd == Long.MAX_VALUE ? 1f : (captionEnd - now) / 300f;
        return Mth.m_14036_(Math.min(in, out), 0f, 1f);
    }

    /** Open or close the station's modal UI. */
    public void showOverlay(@Nullable ScreenOverlay overlay) {
        // Closing is allowed unfocused, so an overlay can always be dismissed.
        if (isFocused() || overlay == null) {
            FocusScreen.showOverlay(this, overlay);
        }
    }

    /** Pick up an inventory slot's contents: a real click. */
    public void takeFromInventory(int slot) {
        if (isFocused()) {
            FocusInput.inventoryClick(slot, 0, ClickType.PICKUP);
        }
    }

    /** Return whatever is in hand to the inventory. */
    public void putAwayCarried() {
        if (isFocused()) {
            WorkstationClient.sendCommand(pos, WorkCommand.PUT_AWAY, new CompoundTag());
        }
    }

    /**
     * Set the test an inventory slot must pass to be listed in the player
     * inventory panel.
     */
    public void setInventoryFilter(Predicate<ItemStack> filter) {
        this.inventoryFilter = filter;
    }

    boolean listed(ItemStack stack) {
        // A filter that throws breaks the view, and the stack is treated as unlisted.
        return ask("inventory filter", () -> inventoryFilter.test(stack));
    }

    // --- Parts: surfaces that carry a transform ---

    /**
     * Move one of the surfaces; out-of-range indices are ignored.
     * Animating is the behavior's job, every frame.
     */
    public void setSurfaceTransform(int surface, org.joml.Matrix4fc transform) {
        // Indices outside 0..1 are ignored here. surfaceOffset clamps to the nearest surface
        // instead.
        if (surface >= 0 && surface < surfaceMoves.length) {
            surfaceMoves[surface].set(transform);
        }
    }

    /** Hide or show one of the surfaces. */
    public void setSurfaceVisible(int surface, boolean visible) {
        if (surface >= 0 && surface < surfaceShown.length) {
            surfaceShown[surface] = visible;
        }
    }

    /** Show or hide the rendered ground plan. */
    public void setPlacingVisible(boolean visible) {
        this.placingShown = visible;
    }

    org.joml.Vector3f surfaceOffset(int surface) {
        // Out-of-range indices read the nearest surface, so -1 reads surface 0 and 5 reads surface
        // 1.
        return surfaceMoves[Math.max(0, Math.min(surface, surfaceMoves.length - 1))].getTranslation(new org.joml.Vector3f());
    }

    /** Whether the ground plan is drawn this frame: on by default, off when a
     *  behavior opted out *or* when either surface is hidden. */
    boolean placingShown() {
        return placingShown && surfaceShown[0] && surfaceShown[1];
    }

    /** Whether a jeweler's bench has an empty staging slot. */
    public boolean hasRoomFor(ItemStack stack) {
        return blockEntity() instanceof JewelersBenchBlockEntity bench
                && bench.firstEmptyStaging() >= 0;
    }

    // --- Scene services ---

    /** A one-shot effect in the player's ears, from the station or a point on it. */
    public void playSound(@Nullable SoundEvent sound, @Nullable String node, float volume, float pitch) {
        if (sound == null || volume <= 0f) {
            return;
        }
        // An unknown node id falls back to the block centre.
        Vec3 at = node == null ? pos.m_252807_() : node(node).map(NodeView::worldPosition).orElse(pos.m_252807_());
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(
                sound, SoundSource.BLOCKS, volume, pitch, level.m_213780_(), at.f_82479_, at.f_82480_, at.f_82481_));
    }

    /** A looping voice that follows the work; see {@link StationLoop}. */
    public void loopSound(String channel, @Nullable SoundEvent sound, float volume, float pitch) {
        StationLoop current = loops.get(channel);
        // A loop that has stopped, or one asked to play a different sound, leaves its channel. A
        // still-playing one keeps fading out on its own after it is dropped from the map.
        if (current != null && (current.done() || (sound != null && !current.m_7904_().equals(sound.m_11660_())))) {
            if (!current.done()) {
                current.fadeOut();
            }
            loops.remove(channel);
            current = null;
        }
        if (current == null) {
            // Silence or no sound starts nothing, so a channel can be emptied without creating a
            // loop.
            if (sound == null || volume <= 0f) {
                return;
            }
            Vec3 at = pos.m_252807_();
            // Compares the registered view by identity, so a replaced or removed view silences its
            // own loops.
            BooleanSupplier alive = () -> ClientStations.get().at(pos) == this;
            current = new StationLoop(sound, at.f_82479_, at.f_82480_, at.f_82481_, pitch, alive);
            loops.put(channel, current);
            Minecraft.m_91087_().m_91106_().m_120367_(current);
        }
        // A null sound fades the loop out but leaves it in the map until it reports done.
        if (sound == null) {
            current.fadeOut();
        } else {
            current.want(volume, pitch);
        }
    }

    void stopSounds() {
        for (StationLoop loop : loops.values()) {
            loop.fadeOut();
        }
        // Cleared loops are no longer reachable from here. Each one fades and stops itself through
        // its own tick.
        loops.clear();
    }

    public void spawnParticles(ResourceLocation effect, org.joml.Vector3fc at, org.joml.Vector3fc direction, float jitter, int count, int tint) {
        ParticleStyle style = ParticleStyle.get(effect);
        if (style != null && count > 0) {
            particles.spawn(style, at, direction, jitter, count, tint);
        }
    }

    SceneParticles particles() {
        return particles;
    }

    // --- Frame services ---

    /** Advance animation and behavior; the work-shake clock rides here. */
    void frame(float dt) {
        // Age is in seconds since this view was built, read from a nanosecond clock.
        age = (Util.m_137569_() - created) / 1e9f;
        for (NodeView node : nodes.values()) {
            node.frame(dt);
        }
        particles.update(dt);
        // The behavior sees nodes and particles already advanced for this frame.
        run("frame", () -> behavior.frame(this, dt));
    }

    /** The behavior's painter for the work node. */
    public void paint(PoseStack pose, MultiBufferSource buffers, int light) {
        // Stamped before any early return, so a view with nothing to paint still counts as
        // rendered.
        lastRendered = Util.m_137550_();
        NodeView work = nodes.get("work");
        NodePainter painter = work == null ? null : work.painter();
        if (painter == null || broken) {
            return;
        }
        org.joml.Vector3f shake = work.shakeOffset(age);
        PoseStack.Pose outer = pose.m_85850_();
        pose.m_85836_();
        pose.m_252880_(shake.x, shake.y, shake.z);
        // A crashing painter must not strand the matrix stack. Unwind back
        // to what was there before the shake push, whether the painter threw,
        // pushed too much, or popped on its own.
        try {
            painter.paint(pose, buffers, light);
        } catch (RuntimeException | LinkageError e) {
            fail("work painter", e);
        } finally {
            while (pose.m_85850_() != outer && !pose.m_85851_()) {
                pose.m_85849_();
            }
        }
    }

    /** When this view was last painted. */
    long lastRendered() {
        return lastRendered;
    }

    public boolean painted() {
        NodeView work = nodes.get("work");
        return !broken && work != null && work.painter() != null;
    }

    /** Run behavior callbacks with failure isolation: one crash turns this view off. */
    void run(String where, Runnable action) {
        // Once broken, or with no behavior, callbacks are skipped entirely.
        if (broken || behavior == null) {
            return;
        }
        try {
            action.run();
        } catch (RuntimeException | LinkageError e) {
            fail(where, e);
        }
    }

    /** Like run, but the behavior's answer travels too — and a crash answers no. */
    boolean ask(String where, java.util.function.BooleanSupplier action) {
        // A broken view answers no without asking.
        if (broken || behavior == null) {
            return false;
        }
        try {
            return action.getAsBoolean();
        } catch (RuntimeException | LinkageError e) {
            fail(where, e);
            return false;
        }
    }

    private void fail(String where, Throwable throwable) {
        // Only the first failure is logged and acted on. Later ones return here.
        if (broken) {
            return;
        }
        broken = true;
        // The behavior failure is client-only; the work is untouched.
        ImmersiveJewelry.LOGGER.error("Immersive Jewelry: the {} at {} failed in {}; it is off until the resources reload (the work is kept)", type, pos, where, throwable);
        stopSounds();
        particles.clear();
        // Focus is released only when this view holds it.
        if (FocusController.get().station() == this) {
            FocusController.get().fail("IJ-B1");
        }
    }

    public boolean broken() {
        return broken;
    }

    void discard() {
        // Stops sound and particles without marking the view broken.
        stopSounds();
        particles.clear();
    }
}
