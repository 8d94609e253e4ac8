package com.selradex.immersivejewelry.workstation.station;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Adjusts an authored work scene according to the player's comfort options. */
public final class SceneComfort {

    /** Id of the work lamp node. */
    public static final String LAMP = "lamp";

    /**
     * Which comfort adjustments to apply. {@code workLamp} false removes the lamp's light.
     */
    public record Options(boolean noZoom, boolean instantTransitions, boolean reducedMotion, boolean calmLooseItems,
                          boolean workLamp) {
        /**
         * AUTHORED changes no values. It can still add an empty camera and hud object to the
         * scene.
         */
        public static final Options AUTHORED = new Options(false, false, false, false, true);
        public static final Options CALM = new Options(false, false, true, true, true);
    }

    /**
     * Applies the options to the scene in place and returns the same object.
     */
    public static JsonObject apply(JsonObject scene, Options options) {
        final boolean noZoom = options.noZoom();
        final boolean instantTransitions = options.instantTransitions();

        // A missing camera is created and added back below, so the scene always has a camera
        // object afterwards, even when no option applies.
        final JsonObject camera = scene.has("camera") ? scene.getAsJsonObject("camera") : new JsonObject();
        if (noZoom) camera.addProperty("fov", 0);
        if (instantTransitions) camera.addProperty("transition", 0);
        if (camera.has("glances")) {
            for (final JsonElement e : camera.getAsJsonArray("glances")) {
                // Every glance must be a JSON object; Gson throws for any other element here.
                final JsonObject glance = e.getAsJsonObject();
                if (noZoom) {
                    glance.addProperty("fov", 0);
                    // The loupe glance moves the camera closer, which is a zoom too,
                    // so hold the bench view for it instead.
                    if (glance.has("id") && glance.get("id").getAsString().equals("loupe") && camera.has("position") && camera.has("target")) {
                        // Deep copies keep the glance's position and target separate from the
                        // camera's, so a later edit to one leaves the other unchanged.
                        glance.add("position", camera.get("position").deepCopy());
                        glance.add("target", camera.get("target").deepCopy());
                    }
                }
                if (instantTransitions) glance.addProperty("time", 0.01);
            }
        }
        scene.add("camera", camera);

        final JsonObject hud = scene.has("hud") ? scene.getAsJsonObject("hud") : new JsonObject();
        // Instant transitions also stop the HUD slide, not only reduced motion. The hud object is
        // always present afterwards.
        if (options.reducedMotion() || instantTransitions) hud.addProperty("slide", false);
        scene.add("hud", hud);

        if (options.calmLooseItems() && scene.has("placing")) {
            scene.getAsJsonObject("placing").remove("physics");
        }

        // Without the work lamp, the lamp node keeps its place but loses its light.
        if (!options.workLamp() && scene.has("nodes")) {
            for (final JsonElement e : scene.getAsJsonArray("nodes")) {
                final JsonObject node = e.getAsJsonObject();
                if (node.has("id") && LAMP.equals(node.get("id").getAsString())) {
                    node.remove("light");
                }
            }
        }

        return scene;
    }

    private SceneComfort() {
    }
}
