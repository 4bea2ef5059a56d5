// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: the host game is not available here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/** Held items are not drawn here: each one asked for is recorded with the pose it was given. */
public class ItemInHandRenderer {
    private final List<HeldItem> rendered = new ArrayList<>();

    public void renderItem(LivingEntity entity, ItemStack stack, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        rendered.add(new HeldItem(entity, stack.copy(), leftHand, new Matrix4f(poseStack.last().pose())));
    }

    public List<HeldItem> rendered() {
        return rendered;
    }

    public record HeldItem(LivingEntity entity, ItemStack stack, boolean leftHand, Matrix4f pose) {
    }
}
