// Stand-in for net.minecraft.client.resources.model.BakedModel (Minecraft 1.20.1): only the particle sprite is kept.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    /** The missing model: the missing sprite. */
    BakedModel MISSING = TextureAtlasSprite::missing;

    /** getParticleIcon. */
    TextureAtlasSprite m_6160_();
}
