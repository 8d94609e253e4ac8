// Stand-in for net.minecraft.client.renderer.texture.TextureManager (Minecraft 1.20.1): textures by location; the block and particle atlases exist from the start.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    public TextureManager() {
        textures.put(TextureAtlas.f_118259_, new TextureAtlas(TextureAtlas.f_118259_));
        textures.put(TextureAtlas.f_118260_, new TextureAtlas(TextureAtlas.f_118260_));
    }

    /** getTexture: null when nothing is registered there. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        // An unregistered location gives null, unlike Minecraft, which makes and registers a
        // SimpleTexture there.
        return textures.get(location);
    }


    /** The atlas at {@code location}, made on first use. */
    public TextureAtlas atlas(ResourceLocation location) {
        AbstractTexture texture = textures.computeIfAbsent(location, TextureAtlas::new);
        return (TextureAtlas) texture;
    }
}
