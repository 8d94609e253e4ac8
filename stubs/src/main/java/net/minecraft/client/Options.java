// Stand-in for net.minecraft.client.Options (Minecraft 1.20.1): plain options holder with the vanilla key mappings the mod reads.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /**
     * Only the inventory mapping exists here; vanilla holds every key mapping.
     */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    public boolean hideGui;
    public boolean backgroundForChatOnly = true;
    public double textBackgroundOpacity = 0.5;

    /** getBackgroundColor(opacity): the text backing colour as ARGB, alpha only. */
    public int getBackgroundColor(float opacity) {
        float alpha = backgroundForChatOnly ? opacity : (float) textBackgroundOpacity;
        return (int) (alpha * 255.0F) << 24 & 0xFF000000;
    }

    /** particles. */
    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }
}
