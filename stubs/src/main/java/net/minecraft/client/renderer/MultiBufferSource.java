// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.20.1): hands out vertex sinks per render type; nothing reaches a GPU.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    /** immediate. */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, new LinkedHashMap<>());
    }

    /** immediateWithBuffers. */
    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixed, BufferBuilder builder) {
        return new BufferSource(builder, fixed);
    }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixed) {
            this.f_109904_ = builder;
            this.f_109905_ = fixed;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Hands back the buffer without starting or ending a batch; vanilla's getBuffer also
            // flushes the previous shared-buffer type and begins the builder.
            return f_109905_.getOrDefault(type, f_109904_);
        }

        /** endBatch: everything buffered is dropped (nothing is drawn). */
        public void m_109911_() {
            f_109904_.clear();
            f_109905_.values().forEach(BufferBuilder::clear);
        }

    }
}
