// Stand-in for com.mojang.blaze3d.platform.NativeImage (Minecraft 1.20.1): an in-memory ABGR pixel grid.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        // Ignores clear: pixels always start at zero, unlike the real class when clear is false.
        this.pixels = new int[width * height];
    }

    /** getWidth / getHeight. */
    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA (stored ABGR). */
    public int m_84985_(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return pixels[x + y * width];
    }

    /** setPixelRGBA. */
    public void m_84988_(int x, int y, int abgr) {
        // No bounds check here, unlike the real class, which throws.
        pixels[x + y * width] = abgr;
    }

    @Override
    public void close() {
    }
}
