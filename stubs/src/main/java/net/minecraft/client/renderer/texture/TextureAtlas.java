// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas (Minecraft 1.20.1): sprites by id; unknown ids give the missing sprite.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }


    /** getSprite. */
    public TextureAtlasSprite m_118316_(ResourceLocation id) {
        TextureAtlasSprite sprite = sprites.get(id);
        return sprite != null ? sprite : TextureAtlasSprite.missing();
    }

    /** Puts a sprite on this atlas (the host's stitching). */
    public void add(ResourceLocation id, TextureAtlasSprite sprite) {
        sprites.put(id, sprite);
    }
}
