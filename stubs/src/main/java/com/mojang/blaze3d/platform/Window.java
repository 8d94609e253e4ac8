// Stand-in for com.mojang.blaze3d.platform.Window (Minecraft 1.20.1): plain size holder, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        setSize(width, height, guiScale);
    }

    public void setSize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getWindow: native handle; 0 here. */
    public long m_85439_() {
        // Always 0 in this stub; the real Window returns its GLFW window handle here.
        return 0L;
    }

    /** getWidth / getScreenWidth (framebuffer pixels). */
    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    /**
     * Screen size here equals framebuffer size, while the real Window keeps them apart so they can
     * differ.
     */
    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    /** getGuiScaledWidth. */
    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    /** getGuiScaledHeight. */
    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

}
