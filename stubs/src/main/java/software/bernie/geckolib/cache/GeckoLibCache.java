// Stand-in for software.bernie.geckolib.cache.GeckoLibCache (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.cache;

import com.eliotlash.mclib.math.Constant;
import com.eliotlash.mclib.math.IValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * The models and animations baked from {@code assets/<ns>/geo/*.geo.json} and
 * {@code assets/<ns>/animations/*.animation.json} on the classpath, keyed by {@code <ns>:geo/<file>} and
 * {@code <ns>:animations/<file>}. Loaded on first use; {@link #reload()} loads again.
 */
public final class GeckoLibCache {
    private static Map<ResourceLocation, BakedGeoModel> models;
    private static Map<ResourceLocation, BakedAnimations> animations;

    public static synchronized Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        if (models == null) reload();
        return models;
    }

    public static synchronized Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        if (animations == null) reload();
        return animations;
    }

    /**
     * Reads the files from the classpath on each call, while GeckoLib loads them through the
     * game's resource manager on every resource reload, so resource packs can override them.
     */
    public static synchronized void reload() {
        Map<ResourceLocation, BakedGeoModel> m = new HashMap<>();
        Map<ResourceLocation, BakedAnimations> a = new HashMap<>();
        scan("geo", ".geo.json", (id, json) -> m.put(id, bakeModel(json)));
        scan("animations", ".animation.json", (id, json) -> a.put(id, bakeAnimations(json)));
        models = Collections.unmodifiableMap(m);
        animations = Collections.unmodifiableMap(a);
    }

    // ---- classpath listing ------------------------------------------------------------------------

    /** Calls back with {@code <ns>:<folder>/<path>} and the parsed JSON of every matching file. */
    private static void scan(String folder, String suffix, BiConsumer<ResourceLocation, JsonObject> sink) {
        Map<String, URL> found = new TreeMap<>();
        try {
            ClassLoader loader = GeckoLibCache.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                list(roots.nextElement(), found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, URL> e : found.entrySet()) {
            // path is "<ns>/<folder>/<rest>"
            String[] parts = e.getKey().split("/", 3);
            if (parts.length < 3 || !parts[1].equals(folder) || !parts[2].endsWith(suffix)) continue;
            try (InputStream in = e.getValue().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                sink.accept(new ResourceLocation(parts[0], folder + "/" + parts[2]), json);
            } catch (IOException | RuntimeException ex) {
                throw new IllegalStateException("Could not load " + e.getKey(), ex);
            }
        }
    }

    /** Every file under an "assets" root, by its path below "assets/". */
    static void list(URL root, Map<String, URL> out) throws IOException {
        if (root.getProtocol().equals("file")) {
            Path base;
            try {
                base = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    out.putIfAbsent(base.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                }
            }
        } else if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            Path file;
            try {
                file = Paths.get(connection.getJarFileURL().toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (JarFile jar = new JarFile(file.toFile())) {
                for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                    JarEntry entry = it.nextElement();
                    if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
                        out.putIfAbsent(entry.getName().substring(7),
                                new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                    }
                }
            }
        }
    }

    // ---- models -----------------------------------------------------------------------------------

    /** Bones with name, parent, pivot and rotation (degrees in the file, radians baked). */
    private static BakedGeoModel bakeModel(JsonObject json) {
        JsonArray geometry = json.getAsJsonArray("minecraft:geometry");
        List<GeoBone> top = new ArrayList<>();
        if (geometry == null || geometry.isEmpty()) return new BakedGeoModel(top);
        JsonArray bones = geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
        Map<String, GeoBone> byName = new HashMap<>();
        List<JsonObject> pending = new ArrayList<>();
        if (bones != null) bones.forEach(b -> pending.add(b.getAsJsonObject()));
        // Parents may be listed after their children, so bones are placed once their parent exists.
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (var it = pending.iterator(); it.hasNext(); ) {
                JsonObject b = it.next();
                String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
                if (parentName != null && !byName.containsKey(parentName)) continue;
                // Only bones are baked: cubes, UVs and texture size are skipped, while GeckoLib
                // bakes each bone's cubes as well.
                GeoBone bone = new GeoBone(parentName == null ? null : byName.get(parentName), b.get("name").getAsString());
                float[] pivot = vec(b.get("pivot"), 0);
                float[] rot = vec(b.get("rotation"), 0);
                bone.updatePivot(pivot[0], pivot[1], pivot[2]);
                bone.setRotX((float) Math.toRadians(rot[0]));
                bone.setRotY((float) Math.toRadians(rot[1]));
                bone.setRotZ((float) Math.toRadians(rot[2]));
                bone.saveInitialSnapshot();
                byName.put(bone.getName(), bone);
                if (parentName == null) top.add(bone);
                it.remove();
                progress = true;
            }
        }
        return new BakedGeoModel(top);
    }

    private static float[] vec(JsonElement e, float fallback) {
        float[] v = {fallback, fallback, fallback};
        if (e == null || e.isJsonNull()) return v;
        if (e.isJsonArray()) {
            for (int i = 0; i < 3 && i < e.getAsJsonArray().size(); i++) v[i] = (float) number(e.getAsJsonArray().get(i));
        } else {
            v[0] = v[1] = v[2] = (float) number(e);
        }
        return v;
    }

    /** A number, or a MoLang string that is a plain number; anything else reads 0. */
    private static double number(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsDouble();
        try {
            // Expressions are never evaluated here, while GeckoLib parses MoLang strings into
            // expressions it computes at run time.
            return Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    // ---- animations -------------------------------------------------------------------------------

    private static BakedAnimations bakeAnimations(JsonObject json) {
        Map<String, Animation> clips = new LinkedHashMap<>();
        JsonObject all = json.getAsJsonObject("animations");
        if (all == null) return new BakedAnimations(clips);
        for (Map.Entry<String, JsonElement> clip : all.entrySet()) {
            JsonObject c = clip.getValue().getAsJsonObject();
            List<BoneAnimation> bones = new ArrayList<>();
            double[] last = {0};
            JsonObject b = c.getAsJsonObject("bones");
            if (b != null) {
                for (Map.Entry<String, JsonElement> bone : b.entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    bones.add(new BoneAnimation(bone.getKey(),
                            channel(channels.get("rotation"), true, 0, last),
                            channel(channels.get("position"), false, 0, last),
                            channel(channels.get("scale"), false, 1, last)));
                }
            }
            double length = c.has("animation_length") ? c.get("animation_length").getAsDouble() * 20 : last[0];
            JsonElement loop = c.get("loop");
            // Only true or the string loop count as looping; GeckoLib also has a
            // hold_on_last_frame mode, which here reads as not looping.
            boolean loops = loop != null && loop.isJsonPrimitive()
                    && (loop.getAsJsonPrimitive().isBoolean() ? loop.getAsBoolean() : "loop".equals(loop.getAsString()));
            clips.put(clip.getKey(), new Animation(clip.getKey(), length, loops, bones.toArray(new BoneAnimation[0])));
        }
        return new BakedAnimations(clips);
    }

    /** One channel: a constant vector, or keys by time in seconds (vector, or {vector|post, easing, easingArgs}). */
    private static KeyframeStack<Keyframe<IValue>> channel(JsonElement e, boolean radians, float fallback, double[] last) {
        if (e == null || e.isJsonNull()) return new KeyframeStack<>();
        TreeMap<Double, JsonElement> keys = new TreeMap<>();
        if (e.isJsonObject() && !e.getAsJsonObject().has("vector")) {
            e.getAsJsonObject().entrySet().forEach(k -> keys.put(Double.parseDouble(k.getKey()), k.getValue()));
        } else {
            keys.put(0.0, e);
        }
        List<List<Keyframe<IValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        double prevTime = 0;
        float[] prev = null;
        for (Map.Entry<Double, JsonElement> key : keys.entrySet()) {
            JsonElement v = key.getValue();
            EasingType easing = EasingType.LINEAR;
            List<IValue> args = new ArrayList<>();
            if (v.isJsonObject()) {
                JsonObject o = v.getAsJsonObject();
                if (o.has("easing")) easing = EasingType.fromString(o.get("easing").getAsString());
                if (o.has("easingArgs")) o.getAsJsonArray("easingArgs").forEach(a -> args.add(new Constant(number(a))));
                v = o.has("vector") ? o.get("vector") : o.has("post") ? o.get("post") : o.get("pre");
                if (v != null && v.isJsonObject()) v = v.getAsJsonObject().get("vector");
            }
            float[] value = vec(v, fallback);
            if (radians) {
                for (int i = 0; i < 3; i++) value[i] = (float) Math.toRadians(value[i]);
            }
            double length = (key.getKey() - prevTime) * 20;
            for (int i = 0; i < 3; i++) {
                axes.get(i).add(new Keyframe<>(length, new Constant(prev == null ? value[i] : prev[i]),
                        new Constant(value[i]), easing, List.copyOf(args)));
            }
            prevTime = key.getKey();
            prev = value;
        }
        last[0] = Math.max(last[0], prevTime * 20);
        return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
    }

    private GeckoLibCache() {
    }
}
