// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder (Minecraft 1.20.1): counts vertices, draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    /**
     * Capacity is ignored and nothing is stored; unlike the real builder, this one only counts
     * endVertex calls.
     */
    public BufferBuilder(int capacity) {
    }

    public int vertexCount() {
        return vertices;
    }

    public void clear() {
        vertices = 0;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) { }
    @Override public void m_141991_() { }
}
