/*
 * Builds and drives a cube-based creature model for the game client on a 256 by 164 texture. A
 * large torso part carries the head with a separate lower jaw, four limbs that each hold one
 * rotated box, and a chain of body and tail segments. The constructor looks the parts up by the
 * names createBodyLayer gives them. Each frame setupAnim passes the torso part, the entity and the
 * animation table to DinosaurModelAnimationHelper, keeps the returned action value, then applies
 * head look to head; renderToBuffer draws from the torso down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.MosasaurusAnimation;

import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;

public class ModelMosasaurus<T extends LivingEntity>
extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(
                    ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_mosasaurus"),
                    "main");
    /**
     * Loaded once per class and shared by every instance; the full map is passed to animate every
     * frame.
     */
    private static final Map<Integer, AnimationDefinition> ANIMATIONS =
            DinosaurModelAnimationHelper.loadAnimations(MosasaurusAnimation.class);

    /**
     * Per model instance: animationState is passed to animate each frame, and lastAction keeps
     * animate's last return value, starting at Integer.MIN_VALUE.
     */
    private final AnimationState animationState = new AnimationState();
    private int lastAction = Integer.MIN_VALUE;

    private final ModelPart rootPart;

    /**
     * Handles on each named part except the root and the cube_r boxes inside the limbs.
     */
    public final ModelPart body_connected_to_head;
    public final ModelPart body_connected_to_body;
    public final ModelPart tail_connected_to_body;
    public final ModelPart tail_connected_to_tail;
    public final ModelPart head;
    public final ModelPart lower;
    public final ModelPart left_arm;
    public final ModelPart right_arm;
    public final ModelPart left_leg;
    public final ModelPart right_leg;

    /**
     * Each lookup runs on the parent field assigned above it, matching the nesting in
     * createBodyLayer; a renamed or moved part makes getChild throw when the model is built.
     */
    public ModelMosasaurus(ModelPart root) {
        this.rootPart = root;
        this.body_connected_to_head = root.getChild("body_connected_to_head");
        this.body_connected_to_body = body_connected_to_head.getChild("body_connected_to_body");
        this.tail_connected_to_body = body_connected_to_body.getChild("tail_connected_to_body");
        this.tail_connected_to_tail = tail_connected_to_body.getChild("tail_connected_to_tail");
        this.head = body_connected_to_head.getChild("head");
        this.lower = head.getChild("lower");
        this.left_arm = body_connected_to_head.getChild("left_arm");
        this.right_arm = body_connected_to_head.getChild("right_arm");
        this.left_leg = body_connected_to_head.getChild("left_leg");
        this.right_leg = body_connected_to_head.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // The main box spans z -21 to 25; the two zero-width boxes stand as flat vertical planes
        // above it from y -27 to -15, one over z 1 to 21 and the other over z -20 to 0.
        PartDefinition body_connected_to_head = partdefinition.addOrReplaceChild("body_connected_to_head", CubeListBuilder.create().texOffs(0, 49).addBox(-16.0F, -16.0F, -21.0F, 32.0F, 33.0F, 46.0F, new CubeDeformation(0.0F))
                .texOffs(216, 58).addBox(0.0F, -27.0F, 1.0F, 0.0F, 12.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(216, 58).addBox(0.0F, -27.0F, -20.0F, 0.0F, 12.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, -4.0F));

        // Its own box runs 20 deep from its pivot, and tail_connected_to_body is pivoted at z 20,
        // so the segments join end to end.
        PartDefinition body_connected_to_body = body_connected_to_head.addOrReplaceChild("body_connected_to_body", CubeListBuilder.create().texOffs(156, 71).addBox(-9.0F, -13.0F, 0.0F, 18.0F, 25.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 21.0F));

        PartDefinition tail_connected_to_body = body_connected_to_body.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(184, 31).addBox(-6.0F, -8.0F, 0.0F, 12.0F, 16.0F, 24.0F, new CubeDeformation(0.0F))
                .texOffs(212, 57).addBox(0.0F, -20.0F, 2.0F, 0.0F, 12.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 20.0F));

        // Pivoted at z 24, the far end of the previous segment's 24-deep box; the second box is
        // again a zero-width plane.
        tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail", CubeListBuilder.create().texOffs(129, 12).addBox(-3.0F, -5.0F, 0.0F, 6.0F, 10.0F, 33.0F, new CubeDeformation(0.0F))
                .texOffs(204, 90).addBox(0.0F, -17.0F, 1.0F, 0.0F, 12.0F, 26.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, 24.0F));

        // Pivoted at z -21, the torso box's front face, so the head turns about that face; the two
        // zero-width planes at x 3 and -3 differ only in that the second is mirrored.
        PartDefinition head = body_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -12.0F, -13.0F, 16.0F, 12.0F, 13.0F, new CubeDeformation(0.0F))
                .texOffs(42, 0).addBox(-4.0F, -9.0F, -33.0F, 8.0F, 9.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(6, 53).addBox(3.0F, -4.0F, -31.0F, 0.0F, 9.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(6, 53).mirror().addBox(-3.0F, -4.0F, -31.0F, 0.0F, 9.0F, 20.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 0.0F, -21.0F));

        // A zero offset puts the jaw's pivot at the head's pivot, so rotating lower swings it
        // about the same point the head turns on.
        head.addOrReplaceChild("lower", CubeListBuilder.create().texOffs(0, 50).addBox(-4.0F, 0.0F, -31.0F, 8.0F, 5.0F, 18.0F, new CubeDeformation(0.0F))
                .texOffs(6, 65).addBox(2.0F, -5.0F, -31.0F, 0.0F, 10.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(6, 65).addBox(-2.0F, -5.0F, -31.0F, 0.0F, 10.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(90, 0).addBox(-8.0F, 0.0F, -13.0F, 16.0F, 8.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition left_arm = body_connected_to_head.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(14.0F, 4.0F, -17.0F));

        // The limb part holds no cubes and has no rotation, so anything set on left_arm adds to
        // this box's fixed tilt of 0.7505, 0.3491 and -0.4538 rad.
        left_arm.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(166, 117).addBox(-2.0F, 0.0F, -8.0F, 4.0F, 30.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.7505F, 0.3491F, -0.4538F));

        PartDefinition right_arm = body_connected_to_head.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-14.0F, 4.0F, -17.0F));

        // Mirrors left_arm: the pivot x is -14 instead of 14 and the Y and Z rotations are
        // negated, while the X rotation stays the same.
        right_arm.addOrReplaceChild("cube_r2", CubeListBuilder.create().mirror().texOffs(166, 117).addBox(-2.0F, 0.0F, -8.0F, 4.0F, 30.0F, 17.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.7505F, -0.3491F, 0.4538F));

        PartDefinition left_leg = body_connected_to_head.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(16.0F, 2.0F, 18.0F));

        // 1.5708 rad is a quarter turn about X, followed by 0.5236 rad (30 degrees) about Y.
        left_leg.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(120, 128).addBox(-4.0F, 0.0F, -7.0F, 4.0F, 23.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 1.5708F, 0.5236F, -0.0349F));

        PartDefinition right_leg = body_connected_to_head.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-16.0F, 2.0F, 18.0F));

        // Y and Z rotations are the negatives of left_leg's, and the pivot x is -16 instead of 16.
        right_leg.addOrReplaceChild("cube_r4", CubeListBuilder.create().mirror().texOffs(120, 128).addBox(-2.0F, 0.0F, -7.0F, 4.0F, 23.0F, 13.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 1.5708F, -0.5236F, 0.0349F));

        // Every texOffs above is a pixel position in a texture of this width and height.
        return LayerDefinition.create(meshdefinition, 256, 164);
    }

    /**
     * HierarchicalModel reaches the part tree through this.
     */
    public ModelPart root() {
        return this.rootPart;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // animate receives the previous lastAction and its return value replaces it, so the value
        // carries into the next frame.
        lastAction = DinosaurModelAnimationHelper.animate(this, body_connected_to_head, entity, animationState, lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
        // Called after animate, so whatever it sets on head comes after this frame's animation
        // pose.
        DinosaurModelAnimationHelper.applyHeadLook(head, netHeadYaw, headPitch);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int color) {
        // The root holds only this part and no cubes, so drawing it draws every cube, though a
        // pose set on the root part itself is not applied.
        body_connected_to_head.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
