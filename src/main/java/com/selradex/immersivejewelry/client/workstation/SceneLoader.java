package com.selradex.immersivejewelry.client.workstation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.workstation.scene.ClientStations;
import com.selradex.immersivejewelry.client.workstation.scene.SceneDefinition;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.workstation.station.JewelryStations;
import com.selradex.immersivejewelry.workstation.station.SceneComfort;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the workstation scenes that ship as resources and registers them with the client
 * registry.
 *
 * <p>Scenes are plain JSON documents parsed by {@link SceneDefinition}. A missing or
 * broken scene affects only its own station: {@link #hasScene} reports it and
 * {@link #problem} says why.
 *
 * <p>The authored JSON and the built definitions are kept apart, because the comfort
 * options are applied when a scene is built and read the current switches; a change to
 * them is picked up by {@link #refresh()}.
 */
public final class SceneLoader extends SimplePreparableReloadListener<Map<ResourceLocation, SceneLoader.Source>> {

    public static final SceneLoader INSTANCE = new SceneLoader();

    private static final String DIR = "workstations/";

    /** The stations a scene is loaded for. */
    static final List<ResourceLocation> STATIONS =
            List.of(JewelryStations.WHEEL_ID, JewelryStations.BENCH_ID);

    /** What was authored on disk, before any switch is read. {@code json} is null when it failed to load. */
    record Source(@Nullable JsonObject json, String problem) {}

    private Map<ResourceLocation, Source> authored = Map.of();
    private final Map<ResourceLocation, SceneDefinition> built = new HashMap<>();
    private final Map<ResourceLocation, String> problems = new HashMap<>();
    /** The switches the registered scenes were built against. */
    @Nullable
    private SceneComfort.Options registered;

    @Override
    protected Map<ResourceLocation, Source> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Source> out = new HashMap<>();
        for (ResourceLocation station : STATIONS) {
            ResourceLocation file = new ResourceLocation(station.m_135827_(), DIR + station.m_135815_() + ".json");
            Optional<Resource> resource = manager.m_213713_(file);
            if (resource.isEmpty()) {
                ImmersiveJewelry.LOGGER.warn("Missing workstation scene {}", file);
                out.put(station, new Source(null, "missing " + file));
                continue;
            }
            try (Reader reader = resource.get().m_215508_()) {
                out.put(station, new Source(JsonParser.parseReader(reader).getAsJsonObject(), ""));
            } catch (IOException | RuntimeException e) {
                ImmersiveJewelry.LOGGER.error("Could not read workstation scene {}", file, e);
                out.put(station, new Source(null, "unreadable " + file));
            }
        }
        return Map.copyOf(out);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, Source> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // New authored JSON is rebuilt at once against the current switches.
        authored = loaded;
        rebuild();
    }

    /**
     * Rebuilds from what was authored when a switch changed since the last build, for the
     * cost of one comparison when none did.
     *
     * @return whether anything was rebuilt, so a caller that holds derived data can drop it
     */
    public boolean refresh() {
        SceneComfort.Options now = options();
        // registered is null before the first build, so the first call always rebuilds.
        if (now.equals(registered)) return false;
        rebuild();
        return true;
    }

    private void rebuild() {
        SceneComfort.Options options = options();
        registered = options;
        // Cleared first, so a station that now fails loses its earlier scene and problem.
        built.clear();
        problems.clear();
        for (ResourceLocation station : STATIONS) {
            Source source = authored.get(station);
            SceneDefinition scene = null;
            if (source == null || source.json() == null) {
                problems.put(station, source == null ? "scene not loaded" : source.problem());
            } else {
                try {
                    // A deep copy, so whatever apply does to its argument never reaches the
                    // authored JSON that later rebuilds start from.
                    scene = SceneDefinition.parse(SceneComfort.apply(source.json().deepCopy(), options));
                    built.put(station, scene);
                } catch (RuntimeException e) {
                    // Some exceptions carry no message, so toString is used instead.
                    problems.put(station, e.getMessage() == null ? e.toString() : e.getMessage());
                    ImmersiveJewelry.LOGGER.error("Could not build workstation scene {}", station, e);
                }
            }
            // A station without a scene is registered too, with null.
            ClientStations.get().registerScene(station, scene);
        }
    }

    /** Whether a scene was built for the station. */
    public boolean hasScene(ResourceLocation station) {
        return built.containsKey(station);
    }

    public String problem(ResourceLocation station) {
        // An empty string means the scene was built without a problem.
        return problems.getOrDefault(station, built.containsKey(station) ? "" : "scene not loaded");
    }

    /** Whether the built scene defines a placing. */
    public boolean hasPlacing(ResourceLocation station) {
        SceneDefinition scene = built.get(station);
        return scene != null && scene.placing() != null;
    }

    /** Whether any node of the built scene has a slot. */
    public boolean hasJarSlots(ResourceLocation station) {
        SceneDefinition scene = built.get(station);
        if (scene == null) return false;
        for (SceneDefinition.Node node : scene.nodes()) {
            if (node.slot() != null) return true;
        }
        return false;
    }

    /**
     * Read fresh on each call. refresh compares this against what the current scenes were built
     * with.
     */
    static SceneComfort.Options options() {
        return new SceneComfort.Options(
                ClientConfig.get(ClientConfig.NO_ZOOM),
                ClientConfig.get(ClientConfig.INSTANT_TRANSITIONS),
                ClientConfig.get(ClientConfig.REDUCED_MOTION),
                ClientConfig.calmLooseItems(),
                ClientConfig.get(ClientConfig.WORK_LAMP));
    }

    /**
     * The x plane a scene is mirrored about when the working side is left, or {@code NaN}
     * when it is used as authored. Read live, so a change of side is answered at once.
     */
    public static float mirrorPlane() {
        // Reflects about x = 8. Example: x = 3 becomes 13.
        return ClientConfig.get(ClientConfig.WORKING_SIDE) == ClientConfig.WorkingSide.LEFT
                ? 8.0f : Float.NaN;
    }

    /**
     * The authored camera shot, with the x of both position and target reflected in
     * {@code mirror} when it is finite.
     *
     * @param mirror the plane from {@link #mirrorPlane()}, or {@code NaN} for as authored
     * @return {position×3, target×3}, or null if the scene has no such shot
     */
    @Nullable
    public float[] camera(ResourceLocation station, float mirror) {
        // The one-argument overload builds a new array on each call, so reflecting it in place
        // leaves the authored JSON untouched.
        float[] authored = camera(station);
        if (authored == null || !Float.isFinite(mirror)) return authored;
        // Only the x of position and target (indices 0 and 3) is reflected. y and z stay as
        // authored.
        authored[0] = 2 * mirror - authored[0];
        authored[3] = 2 * mirror - authored[3];
        return authored;
    }

    /** @return {position×3, target×3}, or null if the scene has no such shot */
    @Nullable
    public float[] camera(ResourceLocation station) {
        Source source = authored.get(station);
        JsonObject json = source == null ? null : source.json();
        if (json == null || !json.has("camera")) return null;

        JsonObject camera = json.getAsJsonObject("camera");
        // A shot needs both a position and a target. Only the first three entries of each are
        // read.
        if (!camera.has("position") || !camera.has("target")) return null;

        JsonArray p = camera.getAsJsonArray("position");
        JsonArray t = camera.getAsJsonArray("target");
        return new float[] {
                p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(),
                t.get(0).getAsFloat(), t.get(1).getAsFloat(), t.get(2).getAsFloat(),
        };
    }

    private SceneLoader() {}
}
