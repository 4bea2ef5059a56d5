// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: the host game is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Nothing is drawn: every type gets the same empty sink and ending a batch does nothing. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer SINK = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return SINK;
        }

        public void endBatch(RenderType type) {
        }
    }
}
