// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (Minecraft 1.20.1): a texture with no GL object.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
