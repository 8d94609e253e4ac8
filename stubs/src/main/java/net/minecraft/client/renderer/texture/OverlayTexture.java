// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture (Minecraft 1.20.1): packed overlay constants.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);

    /** pack(u, v). */
    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }
}
