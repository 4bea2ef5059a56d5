// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: the host game is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** Nothing is drawn; a box given to a BufferSource's consumer is recorded there. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        // Other consumers get nothing; the game writes the box's line vertices to any consumer.
        if (consumer instanceof MultiBufferSource.Sink sink) {
            sink.source().lineBoxes().add(new MultiBufferSource.LineBox(box, red, green, blue, alpha));
        }
    }
}
