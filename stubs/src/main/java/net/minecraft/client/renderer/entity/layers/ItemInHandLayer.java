// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer: the host game is not available here.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Hands each held item to the item renderer at the pose of the arm holding it (main hand right). */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The game picks each stack's side from the entity's main arm and scales items down for
        // babies.
        renderArmWithItem(entity, entity.getMainHandItem(), HumanoidArm.RIGHT, poseStack, buffer, packedLight);
        renderArmWithItem(entity, entity.getOffhandItem(), HumanoidArm.LEFT, poseStack, buffer, packedLight);
    }

    private void renderArmWithItem(T entity, ItemStack stack, HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // The game then also rotates and offsets the item into the grip.
        getParentModel().translateToHand(arm, poseStack);
        itemInHandRenderer.renderItem(entity, stack, arm == HumanoidArm.LEFT, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
