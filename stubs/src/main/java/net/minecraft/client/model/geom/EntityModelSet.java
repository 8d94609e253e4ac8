// Stand-in for net.minecraft.client.model.geom.EntityModelSet (Minecraft 1.20.1): bakes part trees; the player layers have the vanilla part names and rest poses.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = new HashMap<>();

    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, () -> player(false));
        roots.put(ModelLayers.f_171166_, () -> player(true));
    }

    /** Registers (or replaces) the tree a layer bakes to. */
    public void register(ModelLayerLocation layer, Supplier<ModelPart> root) {
        roots.put(layer, root);
    }

    /** bakeLayer: a fresh tree each call. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Supplier<ModelPart> root = roots.get(layer);
        if (root == null) throw new IllegalArgumentException("No model for layer " + layer);
        return root.get();
    }

    /**
     * The parts carry only pivots, with no cubes or texture size, and any layer other than these
     * two must be added through register, which the game's class lacks because it loads every
     * layer on resource reload.
     */
    private static ModelPart player(boolean slim) {
        float armY = slim ? 2.5F : 2.0F;
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", leaf(0, 0, 0));
        parts.put("hat", leaf(0, 0, 0));
        parts.put("body", leaf(0, 0, 0));
        parts.put("right_arm", leaf(-5.0F, armY, 0));
        parts.put("left_arm", leaf(5.0F, armY, 0));
        parts.put("right_leg", leaf(-1.9F, 12.0F, 0));
        parts.put("left_leg", leaf(1.9F, 12.0F, 0));
        parts.put("ear", leaf(0, 0, 0));
        parts.put("cloak", leaf(0, 0, 0));
        parts.put("left_sleeve", leaf(5.0F, armY, 0));
        parts.put("right_sleeve", leaf(-5.0F, armY, 0));
        parts.put("left_pants", leaf(1.9F, 12.0F, 0));
        parts.put("right_pants", leaf(-1.9F, 12.0F, 0));
        parts.put("jacket", leaf(0, 0, 0));
        return ModelPart.at(0, 0, 0, parts);
    }

    private static ModelPart leaf(float x, float y, float z) {
        return ModelPart.at(x, y, z, Map.of());
    }
}
