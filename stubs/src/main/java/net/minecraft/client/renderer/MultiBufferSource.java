// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: the host game is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Nothing is drawn and ending a batch does nothing; a frame's source records the render types
     * asked for and the line boxes drawn (cleared when the next frame starts).
     */
    class BufferSource implements MultiBufferSource {
        private final List<RenderType> drawnTypes = new ArrayList<>();
        private final List<LineBox> lineBoxes = new ArrayList<>();
        private final VertexConsumer sink = new Sink(this);

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            drawnTypes.add(type);
            return sink;
        }

        public void endBatch(RenderType type) {
        }

        public List<RenderType> drawnTypes() {
            return drawnTypes;
        }

        public List<LineBox> lineBoxes() {
            return lineBoxes;
        }

        public void clear() {
            drawnTypes.clear();
            lineBoxes.clear();
        }
    }

    /** The consumer a BufferSource hands out; LevelRenderer.renderLineBox records its box here. */
    record Sink(BufferSource source) implements VertexConsumer {
    }

    /** A box outline in the coordinates it was given, with its colour. */
    record LineBox(AABB box, float red, float green, float blue, float alpha) {
    }
}
