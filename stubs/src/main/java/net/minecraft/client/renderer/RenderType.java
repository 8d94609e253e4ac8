// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft 1.20.1): named render states with their texture; no GL state.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries only a name and texture; vanilla's render types also hold vertex format, draw mode and
 * render state.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    /** entityCutout. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    /** entityCutoutNoCull. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    /** entityTranslucent. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    /** entityTranslucentCull. */
    public static RenderType m_110467_(ResourceLocation texture) {
        return of("entity_translucent_cull", texture);
    }

    /** itemEntityTranslucentCull. */
    public static RenderType m_110470_(ResourceLocation texture) {
        return of("item_entity_translucent_cull", texture);
    }

    /** lines. */
    public static RenderType m_110504_() {
        return of("lines", null);
    }

    /** guiOverlay. */
    public static RenderType m_286086_() {
        return of("gui_overlay", null);
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }
}
