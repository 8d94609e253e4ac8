// Stand-in for net.createmod.ponder.foundation.PonderScene (Ponder): plain working replacement.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One scene: its level, its script (instructions) and what is on stage. {@link #begin()} restores the level
 * and starts the script; each {@link #tick()} runs the pending instructions in order up to the first
 * blocking one, ticks the elements and the level, and counts the time. The scene is finished when no
 * instruction is left. It records what it showed (elements, visible blocks, keyframes, effects).
 */
public class PonderScene {
    /** Ticks after which {@link #runToEnd()} gives up on a scene that does not finish. */
    public static final int MAX_TICKS = 100_000;

    private final PonderLevel world;
    private final String namespace;
    private final ResourceLocation location;
    private final List<ResourceLocation> tags;
    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final LinkedList<PonderInstruction> active = new LinkedList<>();
    private final List<PonderElement> elements = new ArrayList<>();
    private final List<PonderElement> shown = new ArrayList<>();
    private final Map<UUID, PonderElement> linked = new HashMap<>();
    private final Set<BlockPos> visible = new LinkedHashSet<>();
    private final List<Integer> keyframes = new ArrayList<>();
    private final List<String> effects = new ArrayList<>();
    private String sceneId = "missing_title";
    private String title = "";
    private int basePlateOffsetX, basePlateOffsetZ, basePlateSize;
    private float scaleFactor = 1;
    private float yRotation;
    private int currentTime;
    private boolean finished;
    private boolean markedFinished;

    public PonderScene(PonderLevel world, String namespace, ResourceLocation location, List<ResourceLocation> tags) {
        this.world = world;
        this.namespace = namespace;
        this.location = location;
        this.tags = List.copyOf(tags);
        this.basePlateSize = Math.max(world.getSizeX(), world.getSizeZ());
        world.scene = this;
    }

    /** Builds the scene of a registered storyboard: its level from the structure, then its script. */
    public static PonderScene compile(PonderStoryBoardEntry entry) {
        PonderLevel world = PonderLevel.load(entry.getSchematicLocation());
        PonderScene scene = new PonderScene(world, entry.getNamespace(), entry.getSchematicLocation(), entry.getTags());
        entry.getBoard().program(new net.createmod.ponder.api.scene.SceneBuilder(scene), scene.getSceneBuildingUtil());
        return scene;
    }

    /** Builds the storyboard's scene and plays it to the end. */
    public static PonderScene run(PonderStoryBoardEntry entry) {
        return compile(entry).runToEnd();
    }

    // ---- playing --------------------------------------------------------------------------------

    public void begin() {
        world.scene = this;
        world.restore();
        PonderIndex.forEachPlugin(plugin -> plugin.onPonderLevelRestore(world));
        for (PonderElement element : shown) {
            element.reset(this);
        }
        elements.clear();
        shown.clear();
        visible.clear();
        keyframes.clear();
        effects.clear();
        yRotation = 0;
        currentTime = 0;
        finished = false;
        markedFinished = false;
        active.clear();
        active.addAll(schedule);
        for (PonderInstruction instruction : schedule) {
            instruction.reset(this);
        }
    }

    public void tick() {
        if (finished) {
            return;
        }
        for (Iterator<PonderInstruction> it = active.iterator(); it.hasNext(); ) {
            PonderInstruction instruction = it.next();
            instruction.tick(this);
            boolean blocking = instruction.isBlocking();
            if (instruction.isComplete()) {
                it.remove();
            }
            if (blocking) {
                break;
            }
        }
        for (PonderElement element : List.copyOf(elements)) {
            element.tick(this);
        }
        world.tick();
        currentTime++;
        if (active.isEmpty()) {
            finished = true;
        }
    }

    /** Starts the scene and ticks it until its script is done (at most {@link #MAX_TICKS}). */
    public PonderScene runToEnd() {
        begin();
        while (!finished && currentTime < MAX_TICKS) {
            tick();
        }
        return this;
    }


    // ---- script and stage -----------------------------------------------------------------------

    public void addInstruction(PonderInstruction instruction) {
        schedule.add(instruction);
    }


    public void addElement(PonderElement element) {
        if (!elements.contains(element)) {
            elements.add(element);
        }
        if (!shown.contains(element)) {
            shown.add(element);
        }
    }

    public void removeElement(PonderElement element) {
        elements.remove(element);
    }

    public <T extends PonderElement> void linkElement(T element, ElementLink<T> link) {
        linked.put(link.getId(), element);
    }

    @Nullable
    public <T extends PonderElement> T resolve(ElementLink<T> link) {
        PonderElement element = linked.get(link.getId());
        return element == null ? null : link.cast(element);
    }

    public void show(Selection selection) {
        visible.addAll(selection.positions());
    }

    public void hide(Selection selection) {
        visible.removeAll(selection.positions());
    }

    public void rotateCameraY(float degrees) {
        yRotation += degrees;
    }

    /**
     * Only sets a flag that tick, runToEnd and isFinished never read, so the scene still ends only
     * when its last instruction completes; in Ponder this call marks the scene finished by itself.
     */
    public void markAsFinished() {
        markedFinished = true;
    }

    public void addKeyframe(int time) {
        keyframes.add(time);
    }

    public void recordEffect(String effect) {
        effects.add(currentTime + ": " + effect);
    }

    // ---- settings ---------------------------------------------------------------------------------

    public void setTitle(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
    }

    public void setBasePlate(int xOffset, int zOffset, int size) {
        this.basePlateOffsetX = xOffset;
        this.basePlateOffsetZ = zOffset;
        this.basePlateSize = size;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    // ---- reading --------------------------------------------------------------------------------

    /** The scene id under the namespace of the plugin that registered it. */
    public ResourceLocation getId() {
        return new ResourceLocation(namespace, sceneId);
    }

    public String getNamespace() { return namespace; }
    public String getTitle() { return title; }
    public ResourceLocation getLocation() { return location; }
    public List<ResourceLocation> getTags() { return tags; }
    public PonderLevel getWorld() { return world; }
    public int getCurrentTime() { return currentTime; }
    public boolean isFinished() { return finished; }
    public int getBasePlateOffsetX() { return basePlateOffsetX; }
    public int getBasePlateOffsetZ() { return basePlateOffsetZ; }
    public int getBasePlateSize() { return basePlateSize; }
    /** Every element shown since the scene began, in the order shown. */
    public List<PonderElement> getShownElements() { return Collections.unmodifiableList(shown); }

    public <T extends PonderElement> List<T> getShownElements(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (PonderElement element : shown) {
            if (type.isInstance(element)) out.add(type.cast(element));
        }
        return out;
    }

    public SceneBuildingUtil getSceneBuildingUtil() {
        return new SceneBuildingUtil(world.getSizeX(), world.getSizeY(), world.getSizeZ());
    }
}
