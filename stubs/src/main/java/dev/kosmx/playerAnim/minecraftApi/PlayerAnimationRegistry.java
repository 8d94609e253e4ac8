// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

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
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The animations in {@code assets/<ns>/player_animation/*.json} on the classpath, loaded on first use (or
 * {@link #reload()}). A clip is found as {@code <ns>:<file name>} and, when the file names it, as
 * {@code <ns>:<name>} (lower case, spaces as underscores).
 *
 * <p>File format: {@code {"name": ..., "emote": {"beginTick", "endTick", "stopTick", "isLoop", "returnTick",
 * "degrees", "moves": [{"tick", "easing", "<part>": {"x"|"y"|"z"|"pitch"|"yaw"|"roll"|"bend"|"axis": value}}]}}}.
 */
public final class PlayerAnimationRegistry {
    private static Map<ResourceLocation, KeyframeAnimation> animations;

    @Nullable
    public static synchronized KeyframeAnimation getAnimation(ResourceLocation id) {
        if (animations == null) reload();
        return animations.get(id);
    }


    public static synchronized void reload() {
        Map<ResourceLocation, KeyframeAnimation> loaded = new HashMap<>();
        Map<String, URL> files = new TreeMap<>();
        try {
            // Only classpath roots are scanned; the library reads animations through the client's
            // resource manager, so resource-pack animations and overrides are not seen here.
            Enumeration<URL> roots = PlayerAnimationRegistry.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) list(roots.nextElement(), files);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, URL> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3 || !parts[1].equals("player_animation") || !parts[2].endsWith(".json")) continue;
            try (InputStream in = file.getValue().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                KeyframeAnimation animation = parse(json);
                String base = parts[2].substring(0, parts[2].length() - 5);
                loaded.put(new ResourceLocation(parts[0], base), animation);
                if (json.has("name")) {
                    String name = json.get("name").getAsString().toLowerCase(Locale.ROOT).replace(' ', '_');
                    if (name.matches("[a-z0-9_.\\-/]+")) loaded.putIfAbsent(new ResourceLocation(parts[0], name), animation);
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not load player animation " + file.getKey(), e);
            }
        }
        animations = Collections.unmodifiableMap(loaded);
    }

    static KeyframeAnimation parse(JsonObject json) {
        JsonObject emote = json.has("emote") ? json.getAsJsonObject("emote") : json;
        int begin = integer(emote, "beginTick", 0);
        int end = Math.max(begin, integer(emote, "endTick", begin));
        int stop = integer(emote, "stopTick", end);
        boolean loop = emote.has("isLoop") && Boolean.parseBoolean(emote.get("isLoop").getAsString());
        int returnTick = integer(emote, "returnTick", begin);
        boolean degrees = emote.has("degrees") && emote.get("degrees").getAsBoolean();
        KeyframeAnimation animation = new KeyframeAnimation(begin, end, stop, loop, returnTick);
        if (emote.has("moves")) {
            for (JsonElement m : emote.getAsJsonArray("moves")) {
                JsonObject move = m.getAsJsonObject();
                int tick = integer(move, "tick", 0);
                Ease ease = move.has("easing") ? Ease.getEase(move.get("easing").getAsString()) : Ease.LINEAR;
                for (Map.Entry<String, JsonElement> part : move.entrySet()) {
                    if (!part.getValue().isJsonObject()) continue;
                    for (Map.Entry<String, JsonElement> channel : part.getValue().getAsJsonObject().entrySet()) {
                        KeyframeAnimation.State state = animation.getOrCreatePart(part.getKey()).get(channel.getKey());
                        if (state == null) continue;
                        float value = channel.getValue().getAsFloat();
                        boolean angle = switch (channel.getKey()) {
                            case "pitch", "yaw", "roll", "bend", "axis", "bendDirection" -> true;
                            default -> false;
                        };
                        state.addKeyFrame(tick, degrees && angle ? (float) Math.toRadians(value) : value, ease);
                    }
                }
            }
        }
        return animation;
    }

    private static int integer(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    /** Every file under an "assets" root, by its path below "assets/". */
    private static void list(URL root, Map<String, URL> out) throws IOException {
        try {
            if (root.getProtocol().equals("file")) {
                Path base = Paths.get(root.toURI());
                try (Stream<Path> walk = Files.walk(base)) {
                    for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                        out.putIfAbsent(base.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                    }
                }
            } else if (root.getProtocol().equals("jar")) {
                URL jarUrl = ((JarURLConnection) root.openConnection()).getJarFileURL();
                try (JarFile jar = new JarFile(Paths.get(jarUrl.toURI()).toFile())) {
                    for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                        JarEntry entry = it.nextElement();
                        if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
                            out.putIfAbsent(entry.getName().substring(7), new URL("jar:" + jarUrl + "!/" + entry.getName()));
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private PlayerAnimationRegistry() {
    }
}
