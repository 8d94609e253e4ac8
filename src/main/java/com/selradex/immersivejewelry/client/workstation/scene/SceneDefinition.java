package com.selradex.immersivejewelry.client.workstation.scene;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * One station scene, as its JSON describes it. Immutable.
 *
 * @param camera   the station camera
 * @param nodes    clickable zones; at least one is named "work"
 * @param drawer   where the inventory drawer sits on screen and how it feels
 * @param captions caption placement and colours
 * @param hud      held-item slide settings
 * @param ui       interface options while the station is focused
 * @param placing  drop settings, or null when the scene has none
 */
public record SceneDefinition(
        Camera camera,
        List<Node> nodes,
        Drawer drawer,
        Captions captions,
        Hud hud,
        Ui ui,
        @Nullable Placing placing
) {
    /**
     * How placed items behave.
     *
     * @param itemSize      how large a placed item is drawn
     * @param turnStep      the rotation snap, in degrees
     * @param settles       whether the scene declares physics
     * @param countsOnHover whether counts show on hover ("counts" is not "never")
     */
    public record Placing(float itemSize, float turnStep, boolean settles, boolean countsOnHover) {}

    @Nullable
    public Placing placing() {
        return placing;
    }

    /** The station camera plus the glances it can be aimed at. */
    public record Camera(
            Vector3fc position, Vector3fc target, float fov, float transition, float keepWidth,
            List<Glance> glances
    ) {
        /** The glance with this id, or null. */
        @Nullable
        public Glance glance(String id) {
            // First match wins. The parser does not reject duplicate glance ids, so later
            // duplicates are never returned.
            for (Glance glance : glances) {
                if (glance.id().equals(id)) {
                    return glance;
                }
            }
            return null;
        }
    }

    /**
     * A second camera shot of the station.
     *
     * @param id   the glance's name
     * @param fov  the field of view, clamped to 0..170
     * @param time seconds on the way
     */
    public record Glance(String id, Vector3fc position, Vector3fc target, float fov, float time) {}

    /**
     * One clickable zone.
     *
     * @param takesItems whether the zone accepts items
     */
    public record Node(
            String id, boolean pickable, boolean strokes, boolean takesItems,
            @Nullable Box collider, @Nullable String tooltip,
            @Nullable Slot slot,
            @Nullable Light light
    ) {
        /** Whether this node can be picked: it is pickable and has a collider or a slot. */
        public boolean pickZone() {
            // A pickable node with neither a collider nor a slot, such as a light-only node, is
            // never a pick zone.
            return pickable && (collider != null || slot != null);
        }

        @Nullable public Box collider() { return collider; }
        @Nullable public String tooltip() { return tooltip; }
        @Nullable public Slot slot() { return slot; }
        @Nullable public Light light() { return light; }
    }

    /** A point light this zone carries: a level of 0..15 and a radius. */
    public record Light(int level, float radius) {}

    /**
     * An axis-aligned box in model space. The parser normalises {@code from} to
     * the minimum corner and {@code to} to the maximum.
     */
    public record Box(Vector3fc from, Vector3fc to) {}

    /**
     * What a node backs: one slot of an inventory group, written as
     * {@code group[index]} in the scene.
     *
     * @param group the inventory group addressed
     * @param index the slot within that group
     */
    public record Slot(String group, int index, float size, float itemSize, boolean countsAlways) {}

    /**
     * The inventory drawer's placement and timing: {@code side} and {@code align}
     * say where it sits, the delays and slide time are in seconds.
     */
    public record Drawer(Edge side, float align, int background, int slotColor,
                         float hoverZone, float openDelay, float closeDelay, float slideTime,
                         float margin) {
        /**
         * Each field equals the fallback parse uses inside a drawer block, so an empty
         * inventory_drawer object gives the same values as no block at all.
         */
        public static final Drawer DEFAULT = new Drawer(Edge.BOTTOM, 0.5f,
                0xC0101216, 0x66000000, 10f, 0.08f, 0.35f, 0.18f, 4f);
    }

    /** Which screen edge the drawer hangs from. */
    public enum Edge { LEFT, RIGHT, TOP, BOTTOM }

    public record Captions(boolean top, int color, int background) {
        /**
         * top is false to match the "bottom" fallback parse uses for edge.
         */
        public static final Captions DEFAULT = new Captions(false, 0xFFF0E6D0, 0x90101216);
    }

    /** The held-item slide: whether it slides and how long it takes. */
    public record Hud(boolean slide, float seconds) {
        public static final Hud DEFAULT = new Hud(true, 0.30f);
    }

    /** What the interface hides or shows while the station is focused. */
    public record Ui(boolean hidePlayer, boolean hideChat, boolean hoverOutline,
                     int outlineColor, boolean sounds) {
        public static final Ui DEFAULT = new Ui(true, true, true, 0xFFE8C46A, true);
    }

    /** The node with this id, or null. */
    @Nullable
    public Node node(String id) {
        // First match wins; with duplicate node ids, later ones are never returned.
        for (Node node : nodes) {
            if (node.id().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** Parse the scene format. */
    public static SceneDefinition parse(JsonObject json) {
        // Camera is checked before anything else is read, so a scene lacking both camera and work
        // node reports the camera.
        JsonObject camera = object(json, "camera");
        if (camera == null || !camera.has("position") || !camera.has("target")) {
            throw new IllegalArgumentException("missing workstation camera position or target");
        }
        List<Glance> glances = new ArrayList<>();
        if (camera.has("glances")) {
            // Each glance needs a position and a target; vec throws if either is missing, and that
            // fails the whole scene.
            for (JsonElement each : camera.getAsJsonArray("glances")) {
                JsonObject glance = each.getAsJsonObject();
                glances.add(new Glance(
                        string(glance, "id", "glance"),
                        vec(glance, "position"),
                        vec(glance, "target"),
                        clamp(number(glance, "fov", 0.0f), 0.0f, 170.0f),
                        clamp(number(glance, "time", 0.35f), 0.0f, 5.0f)));
            }
        }
        // List.copyOf keeps the record's glance list unmodifiable once parse returns.
        Camera cam = new Camera(
                vec(camera, "position"), vec(camera, "target"),
                clamp(number(camera, "fov", 0.0f), 0.0f, 170.0f),
                clamp(number(camera, "transition", 0.4f), 0.0f, 5.0f),
                clamp(number(camera, "keep_width", 0.0f), 0.0f, 4.0f),
                List.copyOf(glances));

        List<Node> nodes = new ArrayList<>();
        boolean hasWork = false;
        if (json.has("nodes")) {
            for (JsonElement each : json.getAsJsonArray("nodes")) {
                Node node = node(each.getAsJsonObject());
                // Duplicate "work" ids are accepted, and only a missing one is an error. The check
                // runs after every node is parsed, so a malformed node fails first.
                hasWork |= node.id().equals("work");
                nodes.add(node);
            }
        }
        if (!hasWork) {
            throw new IllegalArgumentException("missing workstation work node");
        }

        JsonObject drawerJson = object(json, "inventory_drawer");
        // A drawer entry that is present but not an object counts as absent and takes DEFAULT.
        Drawer drawer = drawerJson == null ? Drawer.DEFAULT : new Drawer(
                edge(string(drawerJson, "side", "bottom")),
                clamp(number(drawerJson, "align", 0.5f), 0.0f, 1.0f),
                color(drawerJson, "background", Drawer.DEFAULT.background()),
                color(drawerJson, "slot_color", Drawer.DEFAULT.slotColor()),
                clamp(number(drawerJson, "hover_zone", 10f), 0.0f, 64.0f),
                clamp(number(drawerJson, "open_delay", 0.08f), 0.0f, 2.0f),
                clamp(number(drawerJson, "close_delay", 0.35f), 0.0f, 5.0f),
                clamp(number(drawerJson, "slide_time", 0.18f), 0.0f, 2.0f),
                clamp(number(drawerJson, "margin", 4f), 0.0f, 64.0f));

        JsonObject captionsJson = object(json, "captions");
        // Only the exact text "top" puts captions on top; any other edge value gives the bottom.
        Captions captions = captionsJson == null ? Captions.DEFAULT
                : new Captions("top".equals(string(captionsJson, "edge", "bottom")),
                color(captionsJson, "color", Captions.DEFAULT.color()),
                color(captionsJson, "background", Captions.DEFAULT.background()));

        JsonObject hudJson = object(json, "hud");
        Hud hud = hudJson == null ? Hud.DEFAULT
                : new Hud(bool(hudJson, "slide", true), clamp(number(hudJson, "seconds", 0.30f), 0.0f, 3.0f));

        JsonObject uiJson = object(json, "interface");
        Ui ui = uiJson == null ? Ui.DEFAULT
                : new Ui(bool(uiJson, "hide_player", true), bool(uiJson, "hide_chat", true),
                bool(uiJson, "hover_outline", true),
                color(uiJson, "outline_color", Ui.DEFAULT.outlineColor()),
                bool(uiJson, "sounds", true));

        JsonObject placingJson = object(json, "placing");
        // settles follows only whether "physics" is present, so "physics": false still sets it.
        // counts falls back to "hover", so only "never" turns hover counts off.
        Placing placing = placingJson == null ? null : new Placing(
                clamp(number(placingJson, "item_size", 1.05f), 0.3f, 8.0f),
                clamp(number(placingJson, "turn_step", 15.0f), 1.0f, 180.0f),
                placingJson.has("physics"),
                !"never".equals(string(placingJson, "counts", "hover")));

        return new SceneDefinition(cam, List.copyOf(nodes), drawer, captions, hud, ui, placing);
    }

    private static Node node(JsonObject json) {
        String id = string(json, "id", "");
        // An id is required. A non-string primitive id is used as its text, so 7 becomes "7".
        if (id.isEmpty()) {
            throw new IllegalArgumentException("a node without an id");
        }
        Box collider = null;
        if (json.has("collider")) {
            JsonObject box = json.getAsJsonObject("collider");
            // Example: from [2, 0, 5] and to [0, 3, 1] give a box from [0, 0, 1] to [2, 3, 5].
            Vector3f a = vec(box, "from");
            Vector3f b = vec(box, "to");
            // Normalised once, here, so nothing downstream has to ask which
            // corner is which.
            collider = new Box(
                    new Vector3f(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)),
                    new Vector3f(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)));
        }
        Slot slot = null;
        if (json.has("slot")) {
            JsonObject slotJson = json.getAsJsonObject("slot");
            String ref = string(slotJson, "slot", "");
            int open = ref.indexOf('[');
            int close = ref.indexOf(']');
            // open <= 0 rejects a missing '[' and an empty group such as "[2]". close <= open
            // rejects a missing or misplaced ']'. Text after ']' is ignored.
            if (open <= 0 || close <= open) {
                throw new IllegalArgumentException("node " + id + ": slot '" + ref + "' is not group[index]");
            }
            String group = ref.substring(0, open);
            int index;
            try {
                // Whitespace inside the brackets is allowed: "supplies[ 2 ]" gives group "supply"
                // and index 2.
                index = Integer.parseInt(ref.substring(open + 1, close).trim());
            } catch (NumberFormatException badIndex) {
                throw new IllegalArgumentException("node " + id + ": slot '" + ref + "' is not group[index]");
            }
            // "supplies" is accepted as an alias for "supply".
            if (group.equals("supplies")) group = "supply";
            else if (group.equals("staging")) group = "staging";
            slot = new Slot(group, index,
                    clamp(number(slotJson, "size", 1.3f), 0.2f, 8f),
                    clamp(number(slotJson, "item_size", 0.9f), 0.1f, 8f),
                    "always".equals(string(slotJson, "counts", "always")));
        }
        Light light = null;
        if (json.has("light")) {
            JsonObject lightJson = json.getAsJsonObject("light");
            light = new Light(
                    Mth.m_14045_((int) number(lightJson, "level", 9), 0, 15),
                    clamp(number(lightJson, "radius", 8f), 0.0f, 64.0f));
        }
        return new Node(id, bool(json, "pickable", true), bool(json, "strokes", false),
                bool(json, "takes_items", false), collider,
                json.has("tooltip") ? json.get("tooltip").getAsString() : null,
                slot,
                light);
    }

    // ------------------------------------------------------------------
    // Lenient field readers: a missing field takes its default. Only
    // structural omissions (no camera, no work node, a missing vector)
    // are fatal.
    // ------------------------------------------------------------------

    @Nullable
    private static JsonObject object(JsonObject json, String key) {
        // A key holding a non-object, such as a string, reads as absent instead of failing.
        return json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : null;
    }

    private static Vector3f vec(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            throw new IllegalArgumentException("missing " + key);
        }
        JsonArray array = json.getAsJsonArray(key);
        // A vector needs exactly three components, so [1, 2] or [1, 2, 3, 4] throws.
        if (array.size() != 3) {
            throw new IllegalArgumentException(key + " is not [x, y, z]");
        }
        Vector3f value = new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(),
                array.get(2).getAsFloat());
        // Each component must be finite and within ±256 model units; 300 or NaN fails the scene.
        if (!value.isFinite() || Math.abs(value.x) > 256f || Math.abs(value.y) > 256f
                || Math.abs(value.z) > 256f) {
            throw new IllegalArgumentException(key + " is out of range");
        }
        return value;
    }

    private static float number(JsonObject json, String key, float fallback) {
        // An array, object or JSON null falls back. A primitive is converted by Gson, so the
        // string "1.5" reads as 1.5.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsFloat() : fallback;
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }

    private static String string(JsonObject json, String key, String fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : fallback;
    }

    private static float clamp(float value, float min, float max) {
        // NaN or an infinite value takes the lower bound, so an infinite fov gives 0.
        return Float.isFinite(value) ? Mth.m_14036_(value, min, max) : min;
    }

    private static Edge edge(String name) {
        try {
            // Locale.ROOT keeps upper-casing independent of the user's locale; in a Turkish locale
            // "right" would not become "RIGHT". Unknown names fall back to BOTTOM.
            return Edge.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return Edge.BOTTOM;
        }
    }

    /** "#RRGGBB" or "#AARRGGBB"; six digits or fewer get full alpha. */
    private static int color(JsonObject json, String key, int fallback) {
        // An unparsable string also takes the fallback, through the catch below.
        if (!json.has(key)) {
            return fallback;
        }
        String hex = json.get(key).getAsString().trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            long value = Long.parseLong(hex, 16);
            // Six digits or fewer get alpha 0xFF, so "#FF0000" is 0xFFFF0000 and "#FFF" is
            // 0xFF000FFF, not white. Eight digits are read as ARGB: "#80FF0000" stays 0x80FF0000.
            return hex.length() <= 6 ? (int) (0xFF000000L | value) : (int) value;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
