package com.selradex.immersivejewelry.client.workstation.scene;

import com.mojang.blaze3d.platform.Window;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.workstation.WorkstationClient;
import com.selradex.immersivejewelry.workstation.BenchOperations;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.station.StagingDrawer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Focused-mode input mapping: hover tracking, strokes, clicks, wheel turning and slot work for
 * a station scene.
 *
 * Stageable items follow the held-item model: while carrying one over the open drawer a preview
 * shows where it would sit, and a click sets it down clear of other items. Slot work runs over
 * two surfaces — the inventory strip (vanilla menu clicks) and the bench's supply/staging slots
 * (SLOT commands to the server) — with the same double-click, drag-to-spread and shift-click
 * handling on both.
 */
final class FocusInput {

    /**
     * A slot-bearing interaction point: an inventory strip slot, a supply slot or a staging slot.
     */
    record Target(Target.Kind kind, int index) {
        enum Kind { STRIP, SUPPLY, STAGING }

        /** Command group name: "supply" for supply slots, "staging" otherwise. */
        String group() { return kind == Kind.SUPPLY ? "supply" : "staging"; }
    }

    private FocusInput() {}

    /** Double-click threshold, shared across the strip and the bench slots. */
    private static final long DOUBLE_CLICK_MS = 250L;
    /** Pixels of travel before a press counts as a drag rather than a click. */
    private static final double DRAG_TRAVEL = 5.0;

    private static @Nullable NodeView hovered;
    private static @Nullable Target hoveredTarget;
    /** Inventory slot under the pointer while the inventory panel is shown, else -1. */
    private static int stripSlot = -1;
    /** Pointer inside the inventory panel (suppresses scene hover and wheel turning). */
    private static boolean overStrip;
    private static double mouseX;
    private static double mouseY;

    /** An active stroke: press it, drag, then release to commit. */
    private record Stroke(StationView station, NodeView node, int button, boolean held) {}
    private static @Nullable Stroke stroke;
    /**
     * The stroke being released right now. {@link #holdStroke} may capture it during
     * {@code END} dispatch to keep an open-ended gesture running.
     */
    private static @Nullable Stroke ending;

    // -------------------------------------------------------------------- slot work

    /** Slot kind being spread over, or null when no spread is active. */
    private static @Nullable Target.Kind spreadKind;
    /** Slots claimed by the current spread, in the order they were reached. */
    private static final List<Integer> spreadTargets = new ArrayList<>();
    /** Button steering the spread; -1 when inactive. */
    private static int spreadButton = -1;

    // -------------------------------------------------------------------- drag gestures

    /** Where the current held-button pickup started (for drag-to-place). */
    private static @Nullable Target dragFrom;
    private static int dragButton;
    private static double dragX;
    private static double dragY;
    /** Last clicked slot, button and time, for double-click detection. */
    private static @Nullable Target lastClicked;
    private static int lastButton;
    private static long lastClickTime;

    private static @Nullable StagingDrawer.Pose preview;
    /** Yaw the next carried item will settle with; wheel turns it in preview mode. */
    private static float previewTurn;
    /** Item the preview turn was last reset for — a fresh item starts square. */
    private static @Nullable Item previewItem;

    /** Clear all per-focus state, ending any pending stroke. */
    static void reset() {
        // Unlike cancel, this also forgets the preview turn and double-click history, so a new
        // focus starts square and without a pending double-click.
        cancel();
        previewTurn = 0;
        previewItem = null;
        lastClicked = null;
    }

    /** Drop any in-flight stroke/spread/drag and the hover and preview state. */
    static void cancel() {
        final Stroke pending = stroke;
        // The stroke is detached before END is reported, so any re-entrant call from the behavior
        // sees no stroke and the END goes out exactly once.
        stroke = null;
        if (pending != null) {
            report(pending, SceneEvent.Stroke.Phase.END);
        }
        spreadTargets.clear();
        spreadKind = null;
        spreadButton = -1;
        dragFrom = null;
        preview = null;
        // Passing no station clears the hover without sending a Hover event.
        setHovered(null, null);
        hoveredTarget = null;
    }

    static @Nullable NodeView hovered() {
        return hovered;
    }

    static @Nullable Target hoveredTarget() {
        return hoveredTarget;
    }

    static @Nullable StagingDrawer.Pose preview() {
        return preview;
    }

    /** True while a stroke or spread owns the mouse. */
    static boolean busy() {
        // A spread is active exactly while spreadButton is 0 or more.
        return stroke != null || spreadButton >= 0;
    }

    /** Slot indices of a kind that are part of an active spread, else empty. */
    static List<Integer> spreading(Target.Kind kind) {
        // Returns the live spread list rather than a copy; callers should only read it.
        return spreadKind == kind ? spreadTargets : List.of();
    }

    /** The stack under the pointer — the inventory slot, or the hovered bench slot's contents. */
    static ItemStack hoveredStack(StationView station) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return ItemStack.f_41583_;
        // The inventory slot takes precedence over any hovered bench slot.
        if (stripSlot >= 0) return player.m_150109_().m_8020_(stripSlot);
        var target = hoveredTarget;
        if (target != null && station.blockEntity() instanceof JewelersBenchBlockEntity bench) {
            return target.kind() == Target.Kind.SUPPLY
                    ? bench.supply(target.index()) : bench.staged(target.index());
        }
        return ItemStack.f_41583_;
    }

    /**
     * Promote the stroke currently being released into an open-ended one: strokes keep flowing
     * until the next press. No-op unless called for the station whose stroke is ending.
     */
    static void holdStroke(StationView station) {
        final Stroke ended = ending;
        if (ended != null && ended.station() == station && stroke == null) {
            // The copy is marked held, so release leaves it running and only the next press closes
            // it.
            stroke = new Stroke(ended.station(), ended.node(), ended.button(), true);
        }
    }

    private static ItemStack carried() {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? ItemStack.f_41583_ : player.f_36096_.m_142621_();
    }

    // -------------------------------------------------------------------- ray + hit math

    /** The mouse ray at the given screen point in station-local space, or null if there is none. */
    static @Nullable Vector3f [] ray(StationView station, double mx, double my) {
        final Vec3[] world = FocusController.get().rayAt(mx, my);
        if (world == null) return null;
        // The inverse of the station transform carries the world ray into station-local space;
        // positions are made relative to the station's block position first.
        final Matrix4f inv = station.stationToWorld(new Matrix4f()).invert();
        final Vec3 cam = world[0].m_82492_(station.pos().m_123341_(), station.pos().m_123342_(),
                station.pos().m_123343_());
        final Vector3f origin = inv.transformPosition(new Vector3f(
                (float) cam.f_82479_, (float) cam.f_82480_, (float) cam.f_82481_));
        final Vector3f dir = inv.transformDirection(new Vector3f(
                (float) world[1].f_82479_, (float) world[1].f_82480_, (float) world[1].f_82481_)).normalize();
        return new Vector3f[] { origin, dir };
    }

    /** Ray/box slab test: distance to the entry point (0 if inside), or -1 on a miss. */
    static float hit(Vector3f[] ray, Vector3f lo, Vector3f hi) {
        float tMin = Float.NEGATIVE_INFINITY;
        float tMax = Float.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            final float origin = ray[0].get(axis);
            final float dir = ray[1].get(axis);
            // An axis the ray barely moves along cannot be divided by; the ray then hits only if
            // its origin already lies within that axis's slab.
            if (Math.abs(dir) < 1.0e-7f) {
                if (origin < lo.get(axis) || origin > hi.get(axis)) return -1;
                continue;
            }
            float t1 = (lo.get(axis) - origin) / dir;
            float t2 = (hi.get(axis) - origin) / dir;
            if (t1 > t2) { final float tmp = t1; t1 = t2; t2 = tmp; }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
        }
        // Entry distance clamped at 0, so an origin inside the box reports 0; a box wholly behind
        // the origin gives tMax < 0 and misses. Example: origin z = -5, direction +z, box z in
        // [-1, 1] gives t1 = 4, t2 = 6, result 4.
        return tMax >= Math.max(tMin, 0) ? Math.max(tMin, 0) : -1;
    }

    static @Nullable Vector3f[] box(NodeView node) {
        final SceneDefinition.Node def = node.definition();
        final Vector3f at = new Vector3f(node.position());
        if (def.collider() != null) {
            return new Vector3f[] {
                new Vector3f(at).add(def.collider().from()),
                new Vector3f(at).add(def.collider().to()),
            };
        }
        if (def.slot() != null) {
            // column from just below the surface up to the slot's size
            final float s = def.slot().size();
            return new Vector3f[] {
                new Vector3f(at.x - s / 2, at.y - 0.1f, at.z - s / 2),
                new Vector3f(at.x + s / 2, at.y + s, at.z + s / 2),
            };
        }
        return null;
    }

    /** Rest box for a staged item, in station-local space. */
    static Vector3f[] stagedBox(StationView station, JewelersBenchBlockEntity bench, int i) {
        final StagingDrawer.Pose pose = bench.stagedPose(i);
        final Vector3f offset = station.surfaceOffset(0);
        // The rest box is 1.05 wide in x and z and 0.7 tall, standing on the first staging surface
        // at the item's pose.
        final float half = 0.525f;
        final float surface = StagingDrawer.SURFACES.get(0).height() + offset.y;
        return new Vector3f[] {
            new Vector3f(pose.x() - half, surface, pose.z() + offset.z - half),
            new Vector3f(pose.x() + half, surface + 0.7f, pose.z() + offset.z + half),
        };
    }

    private record Picked(@Nullable NodeView node, @Nullable Target target) {}

    /**
     * Hit-test the ray against the pickable scene nodes and, with the drawer open, the staged
     * items; the nearest hit wins.
     */
    private static Picked pick(StationView station, @Nullable Vector3f[] ray, boolean carrying) {
        if (ray == null) return new Picked(null, null);
        NodeView bestNode = null;
        Target bestTarget = null;
        float best = Float.MAX_VALUE;
        for (NodeView node : station.nodes()) {
            final SceneDefinition.Node def = node.definition();
            if (!def.pickZone() || !node.isEnabled()) continue;
            // while carrying, only nodes that take items and slots are pickable
            if (carrying && !def.takesItems() && def.slot() == null) continue;
            Vector3f[] box = box(node);
            if (box == null) continue;
            float t = hit(ray, box[0], box[1]);
            if (t < 0 || t >= best) continue;
            best = t;
            bestNode = node;
            // a slot in the supply/staging group targets the matching bench slot
            bestTarget = def.slot() != null ? slotTarget(def.slot()) : null;
        }
        // Staged items are tested after scene nodes and replace a hit only when strictly nearer,
        // so on an exact tie the node is kept.
        if (station.blockEntity() instanceof JewelersBenchBlockEntity bench
                && bench.drawerOpen() && station.placingShown()) {
            // Staging slots 0 to 3 are scanned; empty ones have no rest box and cannot be picked.
            for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
                if (bench.staged(i).m_41619_()) continue;
                Vector3f[] box = stagedBox(station, bench, i);
                float t = hit(ray, box[0], box[1]);
                if (t < 0 || t >= best) continue;
                best = t;
                // A staged item hit clears the node, so a staged pick never also reports a hovered
                // node.
                bestNode = null;
                bestTarget = new Target(Target.Kind.STAGING, i);
            }
        }
        return new Picked(bestNode, bestTarget);
    }

    /** The slot's bench target by group convention (null for any other group). */
    private static @Nullable Target slotTarget(SceneDefinition.Slot slot) {
        if ("supply".equals(slot.group())) return new Target(Target.Kind.SUPPLY, slot.index());
        if ("staging".equals(slot.group())) return new Target(Target.Kind.STAGING, slot.index());
        return null;
    }

    private static void setHovered(@Nullable NodeView node, @Nullable StationView station) {
        // Repeated frames over the same node send no new Hover event; a change does, when the
        // station has a behavior.
        if (node == hovered) return;
        hovered = node;
        if (station == null) return;
        final StationBehavior behavior = station.behavior();
        final SceneEvent event = new SceneEvent.Hover(node == null ? null : node.id());
        if (behavior != null) station.run("onEvent", () -> behavior.onEvent(station, event));
    }

    // -------------------------------------------------------------------- input phases

    /**
     * The stroke's station-local point: the mouse ray intersected with the vertical plane
     * through the node that faces the camera's horizontal forward (taken from the screen-centre
     * ray). A near-parallel ray resolves to {@code t = 0}; without a ray the node's own position
     * is used.
     */
    static Vector3f strokePoint(StationView station, NodeView node) {
        final Vector3f[] ray = ray(station, mouseX, mouseY);
        final Window window = Minecraft.m_91087_().m_91268_();
        // The screen-centre ray stands in for the camera's forward direction.
        final Vector3f[] forward = ray(station, window.m_85445_() / 2.0,
                window.m_85446_() / 2.0);
        if (ray == null || forward == null) return new Vector3f(node.position());
        // Only the horizontal part of the camera forward is kept, so the stroke plane stays
        // vertical whatever the camera pitch.
        final Vector3f depth = new Vector3f(forward[1].x, 0, forward[1].z);
        if (depth.lengthSquared() < 1.0e-6f) depth.set(0, 0, 1); // aimed straight up/down
        depth.normalize();
        final Vector3f at = new Vector3f(node.position());
        final float dot = ray[1].dot(depth);
        // Distance along the ray to the plane through the node; a ray nearly parallel to the plane
        // gives t = 0, which yields the ray origin.
        final float t = Math.abs(dot) < 1.0e-5f ? 0 : new Vector3f(at).sub(ray[0]).dot(depth) / dot;
        return new Vector3f(ray[1]).mul(t).add(ray[0]);
    }

    private static void report(Stroke s, SceneEvent.Stroke.Phase phase) {
        final StationView station = s.station();
        final StationBehavior behavior = station.behavior();
        if (behavior == null) return;
        final SceneEvent event = new SceneEvent.Stroke(s.node().id(), phase, s.button(),
                strokePoint(station, s.node()));
        station.run("onEvent", () -> behavior.onEvent(station, event));
    }

    /** Per-frame drive: hover tracking, stroke motion, and the carried-item preview. */
    static void frame(StationView station, double mx, double my, boolean inStrip, int stripSlot) {
        mouseX = mx;
        mouseY = my;
        overStrip = inStrip;
        FocusInput.stripSlot = stripSlot;
        final boolean carrying = !carried().m_41619_();
        final Vector3f[] ray = inStrip ? null : ray(station, mx, my);
        // Hover and target stay frozen on the stroke's node while a stroke runs, so moving off the
        // node does not change who receives MOVE and END.
        if (stroke == null) {
            final Picked picked = pick(station, ray, carrying);
            setHovered(picked.node(), station);
            hoveredTarget = picked.target();
        }
        if (stroke != null) {
            report(stroke, SceneEvent.Stroke.Phase.MOVE);
        } else if (!carrying && hovered != null && hovered.definition().strokes()) {
            // bare-handed hover over a strokable node reports a HOVER stroke
            final StationBehavior behavior = station.behavior();
            final SceneEvent event = new SceneEvent.Stroke(hovered.id(),
                    SceneEvent.Stroke.Phase.HOVER, -1, strokePoint(station, hovered));
            if (behavior != null) station.run("onEvent", () -> behavior.onEvent(station, event));
        }
        updatePreview(station, ray, carrying);
    }

    /**
     * The carried item's placement preview: where the ray meets a staging surface, at the
     * turned yaw, moved to the nearest clear pose. Slot targeting and hovered nodes win over
     * placement.
     */
    private static void updatePreview(StationView station, @Nullable Vector3f[] ray, boolean carrying) {
        // The preview is rebuilt from scratch each call; any early return leaves none, and a null
        // preview makes press and dropDragged fall back to node and slot handling.
        preview = null;
        final ItemStack carried = carried();
        if (!carrying || ray == null || stroke != null) return;
        if (!(station.blockEntity() instanceof JewelersBenchBlockEntity bench)) return;
        // The turn resets whenever the carried item type changes, even before the drawer and
        // stageability checks, so a new item never inherits an old yaw.
        if (carried.m_41720_() != previewItem) {
            previewItem = carried.m_41720_();
            previewTurn = 0;
        }
        if (!bench.drawerOpen() || !station.placingShown()
                || !BenchOperations.isStageable(carried)) return;
        // No preview when every staging slot is full.
        if (bench.firstEmptyStaging() < 0) return;
        // hovering a staged stack of the same item — no preview
        if (hoveredTarget != null && hoveredTarget.kind() == Target.Kind.STAGING
                && ItemStack.m_150942_(bench.staged(hoveredTarget.index()), carried)) return;
        // a hovered node takes the click, so the preview stays silent there
        if (hovered != null) return;
        final Vector3f offset = station.surfaceOffset(0);
        for (StagingDrawer.Surface surface : StagingDrawer.SURFACES) {
            final float height = surface.height() + offset.y;
            // The ray's vertical direction is the same for every surface, so parallel to one means
            // parallel to all of them.
            if (Math.abs(ray[1].y) < 1.0e-5f) return; // parallel to this plane (and all higher)
            final float t = (height - ray[0].y) / ray[1].y;
            if (t <= 0) continue; // plane behind the ray; another surface may still be hit
            final float x = ray[0].x + ray[1].x * t;
            final float z = ray[0].z + ray[1].z * t - offset.z;
            if (!surface.holds(x, z, 0.3f)) continue; // another surface may still hold this point
            final StagingDrawer.Pose wanted = StagingDrawer.clamped(x, z, previewTurn);
            // A point that cannot be clamped gives no preview; otherwise the pose moves to the
            // nearest spot clear of the staged items.
            preview = wanted == null ? null
                    : StagingDrawer.nearestClear(bench.stagedPoses(), -1, wanted);
            return;
        }
    }

    /**
     * Press handling. A press while carrying places at the preview, hands the item to the
     * hovered node's behavior, or works the hovered slot; bare-handed it works the hovered slot,
     * starts a stroke or sends a click. A press on the strip is a vanilla inventory click.
     */
    static void press(StationView station, double mx, double my, int button, boolean shift,
            boolean inStrip, int stripSlot) {
        mouseX = mx;
        mouseY = my;
        overStrip = inStrip;
        FocusInput.stripSlot = stripSlot;
        if (stroke != null && stroke.held()) {
            // This press is consumed: it ends the held gesture and does not also click, place or
            // start a new stroke.
            finishStroke(); // an open-ended gesture closes on the click that follows it
            return;
        }
        // Only buttons 0 and 1 act, and nothing new starts while a stroke or spread owns the
        // mouse.
        if (stroke != null || spreadButton >= 0 || button > 1) return;
        final ItemStack carried = carried();
        if (inStrip) {
            if (stripSlot >= 0) clickStrip(station, stripSlot, button, shift);
            return;
        }
        // Order matters while carrying: a preview placement wins, then the hovered node's
        // behavior, then the hovered slot, and only then a right-click put-away.
        if (!carried.m_41619_()) {
            // a visible placement preview owns the click
            if (preview != null) {
                // Right-click sends a count of 1; any other button sends 0.
                placeCarried(station, button == 1 ? 1 : 0);
                return;
            }
            // then the hovered node's behavior may take the carried item
            final NodeView node = hovered;
            final StationBehavior behavior = station.behavior();
            if (node != null && behavior != null && station.ask("onItemClick",
                    () -> behavior.onItemClick(station, node.id(), carried, button, shift))) return;
            if (hoveredTarget != null) clickPlace(station, hoveredTarget, button, shift);
            // right-click on empty space puts the carried item away
            else if (button == 1) {
                WorkstationClient.sendCommand(station.pos(), WorkCommand.PUT_AWAY, new CompoundTag());
            }
            return;
        }
        // Bare-handed, a hovered slot wins over the node under it.
        if (hoveredTarget != null) {
            clickPlace(station, hoveredTarget, button, shift);
            return;
        }
        final NodeView node = hovered;
        if (node == null) return;
        final StationBehavior behavior = station.behavior();
        if (behavior == null) return;
        if (node.definition().strokes()) {
            stroke = new Stroke(station, node, button, false);
            report(stroke, SceneEvent.Stroke.Phase.START);
        } else {
            final SceneEvent event = new SceneEvent.Click(node.id(), button);
            station.run("onEvent", () -> behavior.onEvent(station, event));
        }
    }

    /** Double-click: same slot and button twice, quickly. */
    private static boolean doubleClick(Target target, int button) {
        final long now = Util.m_137550_();
        final boolean chained = target.equals(lastClicked) && button == lastButton
                && now - lastClickTime < DOUBLE_CLICK_MS;
        // A successful double-click clears the record, so a third quick click starts a new pair
        // instead of counting as another double.
        lastClicked = chained ? null : target;
        lastButton = button;
        lastClickTime = now;
        return chained;
    }

    private static void clickPlace(StationView station, Target target, int button, boolean shift) {
        final boolean doubled = doubleClick(target, button);
        final ItemStack carried = carried();
        // Shift takes precedence over double-click and spread, whether or not an item is carried.
        if (shift) {
            // shift-click is quick-move
            slot(station, target, "quick", button, null);
        } else if (doubled && button == 0 && !carried.m_41619_()) {
            // double-click: gather matching stacks into the cursor
            slot(station, target, "gather", 0, null);
        } else if (!carried.m_41619_()) {
            // carrying: start a spread over this slot kind
            spreadKind = target.kind();
            spreadButton = button;
            spreadTargets.clear();
            spreadTargets.add(target.index());
        } else {
            if (target.kind() == Target.Kind.STAGING
                    && station.blockEntity() instanceof JewelersBenchBlockEntity bench) {
                // the picked-up item keeps its staged yaw for the placement preview
                previewTurn = bench.stagedPose(target.index()).turn();
                previewItem = bench.staged(target.index()).m_41720_();
            }
            slot(station, target, "pickup", button, null);
            startDrag(target, button); // drop the pickup elsewhere to place it
        }
    }

    /** Strip clicks are vanilla inventory interaction — quick-move included. */
    private static void clickStrip(StationView station, int slot, int button, boolean shift) {
        final Target target = new Target(Target.Kind.STRIP, slot);
        // The click is recorded for double-click detection even when no player is present.
        final boolean doubled = doubleClick(target, button);
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        final ItemStack stack = player.m_150109_().m_8020_(slot);
        final ItemStack carried = carried();
        // Shift only acts as quick-move with an empty cursor; shift while carrying falls through
        // to the other branches.
        if (shift && carried.m_41619_()) {
            // the station behavior may handle the shift-click before the vanilla quick-move
            final StationBehavior behavior = station.behavior();
            if (!stack.m_41619_() && behavior != null
                    && station.ask("onInventoryShiftClick",
                    () -> behavior.onInventoryShiftClick(station, slot, stack))) return;
            inventoryClick(slot, 0, ClickType.QUICK_MOVE);
        } else if (doubled && button == 0 && !carried.m_41619_()) {
            // double-click gathers matching items across the inventory into the cursor
            inventoryClick(slot, 0, ClickType.PICKUP_ALL);
        } else if (!carried.m_41619_()) {
            // carrying: start a spread over strip slots
            spreadKind = Target.Kind.STRIP;
            spreadButton = button;
            spreadTargets.clear();
            spreadTargets.add(slot);
        } else if (!stack.m_41619_()) {
            // pick up and track a possible drag
            inventoryClick(slot, button, ClickType.PICKUP);
            startDrag(target, button);
        }
    }

    private static void startDrag(Target origin, int button) {
        dragFrom = origin;
        dragButton = button;
        dragX = mouseX;
        dragY = mouseY;
    }

    /**
     * Drag while a spread is active: each newly hovered slot of the spread's kind joins it, as
     * long as an item is carried. A left-button spread claims at most one slot per carried item.
     */
    static void drag(StationView station, double mx, double my, boolean inStrip, int stripSlot) {
        mouseX = mx;
        mouseY = my;
        overStrip = inStrip;
        FocusInput.stripSlot = stripSlot;
        if (spreadButton < 0 || spreadKind == null) return;
        final ItemStack carried = carried();
        if (carried.m_41619_()) return; // nothing left to spread
        int slot = -1;
        if (spreadKind == Target.Kind.STRIP) {
            if (inStrip && stripSlot >= 0) slot = stripSlot;
        } else if (!inStrip) {
            final Picked picked = pick(station, ray(station, mx, my), true);
            if (picked.target() != null && picked.target().kind() == spreadKind) {
                slot = picked.target().index();
            }
        }
        // Each slot joins the spread at most once, in the order it is first reached.
        if (slot < 0 || spreadTargets.contains(slot)) return;
        // A left-button spread stops claiming once the number of targets reaches the carried
        // count, e.g. 3 items allow at most 3 slots; the right-button spread has no such limit.
        if (spreadButton == 0 && carried.m_41613_() <= spreadTargets.size()) return;
        spreadTargets.add(slot);
    }

    static void release(StationView station, double mx, double my, int button,
            boolean inStrip, int stripSlot) {
        mouseX = mx;
        mouseY = my;
        overStrip = inStrip;
        FocusInput.stripSlot = stripSlot;
        if (stroke != null) {
            if (!stroke.held()) finishStroke();
            return;
        }
        // drag-to-place: drop the pickup on another slot
        if (dragFrom != null && button == dragButton) {
            dropDragged(station, mx, my, inStrip, stripSlot);
        }
        if (spreadButton >= 0 && button == spreadButton && spreadKind != null) {
            finishSpread(station);
        }
    }

    private static void finishStroke() {
        final Stroke s = stroke;
        // Cleared before reporting END so that holdStroke (which requires no active stroke) can
        // install a held copy, and so a nested cancel or finish during dispatch cannot report END
        // a second time.
        stroke = null;
        if (s == null) return;
        ending = s;
        try {
            report(s, SceneEvent.Stroke.Phase.END);
        } finally {
            ending = null;
        }
    }

    /** One quick-craft pass for strip spreads; bench spreads are sent as one SLOT command. */
    private static void finishSpread(StationView station) {
        final Target.Kind kind = spreadKind;
        final int button = spreadButton;
        // State is copied and cleared before any click is sent, so the spread is sent once and
        // busy() is false afterwards, even if a send fails.
        final List<Integer> targets = List.copyOf(spreadTargets);
        spreadTargets.clear();
        spreadKind = null;
        spreadButton = -1;
        if (targets.isEmpty() || kind == null) return;
        if (kind == Target.Kind.STRIP) {
            // A one-slot strip spread is sent as a plain pickup click rather than a quick-craft
            // sequence.
            if (targets.size() == 1) {
                inventoryClick(targets.get(0), button, ClickType.PICKUP);
            } else {
                // Quick-craft goes out in three phases: a start click on slot -999, one click per
                // target in order, then an end click on -999; inventoryClick passes -999 through
                // unmapped.
                inventoryClick(-999,
                        AbstractContainerMenu.m_38930_(0, button), ClickType.QUICK_CRAFT);
                for (int target : targets) {
                    inventoryClick(target, AbstractContainerMenu.m_38930_(1, button),
                            ClickType.QUICK_CRAFT);
                }
                inventoryClick(-999,
                        AbstractContainerMenu.m_38930_(2, button), ClickType.QUICK_CRAFT);
            }
        } else {
            // the first slot leads, all targets ride in the extras
            final Target lead = new Target(kind, targets.get(0));
            if (targets.size() == 1) {
                slot(station, lead, "pickup", button, null);
            } else {
                final CompoundTag extra = new CompoundTag();
                // All targets, lead included, are sent as an int array under "Targets", in the
                // order they were reached.
                extra.m_128385_("Targets", targets.stream().mapToInt(Integer::intValue).toArray());
                slot(station, lead, "spread", button, extra);
            }
        }
    }

    private static void dropDragged(StationView station, double mx, double my,
            boolean inStrip, int stripSlot) {
        final Target from = dragFrom;
        // Cleared first, so a drag is dropped at most once, even when one of the returns below is
        // taken.
        dragFrom = null;
        if (from == null) return;
        // a click, not a drag — already handled
        if (Math.hypot(mx - dragX, my - dragY) < DRAG_TRAVEL) return;
        final ItemStack carried = carried();
        if (carried.m_41619_()) return;
        if (inStrip) {
            if (stripSlot < 0) return;
            // skip the drop that merely returns the pickup to where it came from
            if (from.kind() == Target.Kind.STRIP && from.index() == stripSlot) return;
            inventoryClick(stripSlot, dragButton, ClickType.PICKUP);
            return;
        }
        // set down where a click at the release point would
        updatePreview(station, ray(station, mx, my), true);
        if (preview != null) {
            placeCarried(station, dragButton == 1 ? 1 : 0);
            return;
        }
        final Picked picked = pick(station, ray(station, mx, my), true);
        // a plain scene node: its behavior decides what to do with the carried item
        if (picked.node() != null && picked.target() == null) {
            final StationBehavior behavior = station.behavior();
            final NodeView node = picked.node();
            if (behavior != null) station.ask("onItemClick",
                    () -> behavior.onItemClick(station, node.id(), carried, dragButton, false));
            return;
        }
        // Releasing over the slot the drag started from sends nothing, leaving the pickup on the
        // cursor.
        if (picked.target() != null && !picked.target().equals(from)) {
            slot(station, picked.target(), "pickup", dragButton, null);
        }
    }

    /**
     * Scroll: the behavior may take the wheel first; then, while carrying, a wheel intent to the
     * hovered slot or a turn of the preview; bare-handed, a turn of the hovered staged item.
     */
    static void scroll(StationView station, double mx, double my, double amount) {
        mouseX = mx;
        mouseY = my;
        // The wheel is ignored while a stroke or spread is active or while the pointer is over the
        // inventory panel.
        if (amount == 0 || stroke != null || spreadButton >= 0 || overStrip) return;
        final StationBehavior behavior = station.behavior();
        final String node = hovered == null ? null : hovered.id();
        if (behavior != null && station.ask("onScroll",
                () -> behavior.onScroll(station, node, amount))) return;
        final ItemStack carried = carried();
        final Target target = hoveredTarget;
        if (!carried.m_41619_()) {
            if (target != null) {
                // one notch per event, in the wheel's direction
                final CompoundTag extra = new CompoundTag();
                // Always one notch, -1 or 1, whatever the size of the scroll amount.
                extra.m_128405_("Amount", amount < 0 ? -1 : 1);
                slot(station, target, "wheel", 0, extra);
            } else if (preview != null) {
                // The turn only changes while a preview is shown; with a slot hovered the wheel
                // goes to the slot instead.
                previewTurn = Mth.m_14177_(previewTurn + (amount > 0 ? 1 : -1) * turnStep(station));
            }
            return;
        }
        if (target == null) return;
        if (target.kind() != Target.Kind.STAGING
                || !(station.blockEntity() instanceof JewelersBenchBlockEntity bench)) return;
        final StagingDrawer.Pose pose = bench.stagedPose(target.index())
                .turned((amount > 0 ? 1 : -1) * turnStep(station));
        final CompoundTag args = new CompoundTag();
        args.m_128405_("Index", target.index());
        args.m_128350_("X", pose.x());
        args.m_128350_("Z", pose.z());
        args.m_128350_("Turn", pose.turn());
        // The pose command carries the staged slot's generation as read now.
        args.m_128405_("Gen", bench.generation("staging", target.index()));
        WorkstationClient.sendCommand(station.pos(), WorkCommand.STAGE_POSE, args);
    }

    /** Degrees per wheel notch, from the scene's placing settings (15 by default). */
    private static float turnStep(StationView station) {
        final SceneDefinition.Placing placing = station.scene().placing();
        // Scenes without placing settings turn 15 degrees per notch.
        return placing == null ? 15.0f : placing.turnStep();
    }

    // -------------------------------------------------------------------- actions

    /** Send a slot intent to the bench; single-slot kinds carry the slot's generation. */
    private static void slot(StationView station, Target target, String kind, int button,
            @Nullable CompoundTag extra) {
        // Strip slots never produce a bench command, so group() is never consulted for them.
        if (target.kind() == Target.Kind.STRIP) return; // strip intents are vanilla packets
        if (!(station.blockEntity() instanceof JewelersBenchBlockEntity bench)) return;
        final CompoundTag args = extra == null ? new CompoundTag() : extra.m_6426_();
        args.m_128359_("Group", target.group());
        args.m_128405_("Index", target.index());
        args.m_128405_("Button", button);
        args.m_128359_("Kind", kind);
        // Gather and spread carry no generation; every other kind carries the target slot's
        // current generation.
        if (!"gather".equals(kind) && !"spread".equals(kind)) {
            args.m_128405_("Gen", bench.generation(target.group(), target.index()));
        }
        WorkstationClient.sendCommand(station.pos(), WorkCommand.SLOT, args);
    }

    /** Set the carried item down at the preview pose. */
    private static void placeCarried(StationView station, int count) {
        final StagingDrawer.Pose pose = preview; // the preview is the placement
        if (pose == null) return;
        final CompoundTag args = new CompoundTag();
        args.m_128350_("X", pose.x());
        args.m_128350_("Z", pose.z());
        args.m_128350_("Turn", pose.turn());
        args.m_128405_("Count", count);
        WorkstationClient.sendCommand(station.pos(), WorkCommand.STAGE_AT, args);
        preview = null;
    }

    /** A vanilla click in the player's own inventory menu; hotbar slots map to menu slots 36+. */
    static void inventoryClick(int slot, int button, ClickType type) {
        final Minecraft mc = Minecraft.m_91087_();
        final LocalPlayer player = mc.f_91074_;
        // Clicks are sent only while the open menu is the player's own inventory menu, since its
        // id and slot layout are what is sent.
        if (player == null || mc.f_91072_ == null || player.f_36096_ != player.f_36095_) return;
        // Indices 0 to 8 shift by 36 (slot 3 becomes menu slot 39); 9 and above, and -999, pass
        // through unchanged.
        final int menuSlot = slot == -999 ? slot
                : slot < 9 ? slot + 36 : slot;
        mc.f_91072_.m_171799_(player.f_36095_.f_38840_,
                menuSlot, button, type, player);
    }
}
