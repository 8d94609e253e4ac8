// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (Minecraft 1.20.1): a sprite's place on its atlas, UV maths.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private static TextureAtlasSprite missing;

    private final ResourceLocation atlas;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation atlas, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlas = atlas;
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.m_246492_()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.m_245330_()) / atlasHeight;
    }

    /** The missing-texture sprite: a 16x16 image on a 16x16 atlas, all transparent. */
    public static synchronized TextureAtlasSprite missing() {
        // The game stitches a checkerboard missing sprite into each atlas, but here one shared
        // sprite at the origin of a 16x16 atlas serves every atlas.
        if (missing == null) {
            ResourceLocation id = new ResourceLocation("minecraft", "missingno");
            missing = new TextureAtlasSprite(TextureAtlas.f_118259_, new SpriteContents(id, new NativeImage(16, 16, false)), 16, 16, 0, 0);
        }
        return missing;
    }

    /** contents. */
    public SpriteContents m_245424_() {
        return contents;
    }


    /** getU0 / getU1 / getV0 / getV1. */
    public float m_118409_() {
        return u0;
    }

    public float m_118410_() {
        return u1;
    }

    public float m_118411_() {
        return v0;
    }

    public float m_118412_() {
        return v1;
    }

    /** getU(pixels of 16). */
    public float m_118367_(double u) {
        return u0 + (u1 - u0) * (float) u / 16.0F;
    }

    /** getV(pixels of 16). */
    public float m_118393_(double v) {
        return v0 + (v1 - v0) * (float) v / 16.0F;
    }
}
