// Stand-in for net.minecraft.client.renderer.texture.SpriteContents (Minecraft 1.20.1): a sprite's name and image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final NativeImage image;

    public SpriteContents(ResourceLocation name, NativeImage image) {
        this.name = name;
        this.image = image;
    }


    /** width / height. */
    public int m_246492_() {
        return image.m_84982_();
    }

    public int m_245330_() {
        return image.m_85084_();
    }

    /** isTransparent(frame, x, y): alpha 0 at that texel. */
    public boolean m_245970_(int frame, int x, int y) {
        // The frame is ignored, unlike Minecraft, which shifts x and y to that animation frame
        // first.
        return (image.m_84985_(x, y) >>> 24) == 0;
    }

    /** Forge: getOriginalImage. */
    public NativeImage getOriginalImage() {
        return image;
    }
}
