/*
 * Defines the Gallimimus entity model and marks it as growth-anchored through
 * getGrowthRootOffsetY. createBodyLayer builds the part tree and texture layout, and the
 * constructor looks up the named parts from the baked tree. Each frame, setupAnim passes the
 * entity and the stored lastAction to the shared helper's animate and keeps the returned value,
 * then aims the head. renderToBuffer draws from the gallimimus part down. Unlike the Dilophosaurus
 * model, no part is rescaled here.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.FA_TR_GalliAnimation;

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

public class ModelFA_TR_Galli<T extends LivingEntity> extends HierarchicalModel<T> implements GrowthAnchoredModel {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_fa_tr_galli"), "main");
	/**
	 * Loaded once per class from FA_TR_GalliAnimation and shared by all instances. It is passed to
	 * animate on each frame.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(FA_TR_GalliAnimation.class);

	private final AnimationState animationState = new AnimationState();
	/**
	 * Carries animate's returned value from one frame to the next, and is Integer.MIN_VALUE before
	 * the first call.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	/**
	 * Fixed at 24, the same Y offset given to the gallimimus part in createBodyLayer.
	 */
	private final float growthRootOffsetY;
	public final ModelPart gallimimus;
	public final ModelPart body;
	public final ModelPart body_connected_to_neck;
	public final ModelPart right_arm;
	public final ModelPart left_arm;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_foot;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart left_foot;

	/**
	 * Each getChild name must match the tree from createBodyLayer. cube_r1 to cube_r6 are not
	 * stored: they move with their parent joints.
	 */
	public ModelFA_TR_Galli(ModelPart root) {
		this.rootPart = root;
		this.growthRootOffsetY = 24.0F;
		this.gallimimus = root.getChild("gallimimus");
		this.body = this.gallimimus.getChild("body");
		this.body_connected_to_neck = this.body.getChild("body_connected_to_neck");
		this.right_arm = this.body_connected_to_neck.getChild("right_arm");
		this.left_arm = this.body_connected_to_neck.getChild("left_arm");
		this.neck_connected_to_head = this.body_connected_to_neck.getChild("neck_connected_to_head");
		this.head = this.neck_connected_to_head.getChild("head");
		this.tail_connected_to_body = this.body.getChild("tail_connected_to_body");
		this.tail = this.tail_connected_to_body.getChild("tail");
		this.right_leg = this.gallimimus.getChild("right_leg");
		this.right_knee = this.right_leg.getChild("right_knee");
		this.right_foot = this.right_knee.getChild("right_foot");
		this.left_leg = this.gallimimus.getChild("left_leg");
		this.left_knee = this.left_leg.getChild("left_knee");
		this.left_foot = this.left_knee.getChild("left_foot");
	}

	@Override
	public ModelPart root() {
		return this.rootPart;
	}

	@Override
	public float getGrowthRootOffsetY() {
		return this.growthRootOffsetY;
	}

	/**
	 * Offsets are relative to the parent. The body and both legs sit at 24 + (-36) = -12 in model
	 * space, and the legs hang from the bare root rather than from the body.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		PartDefinition gallimimus = partdefinition.addOrReplaceChild("gallimimus", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		PartDefinition body = gallimimus.addOrReplaceChild("body", CubeListBuilder.create().texOffs(38, 89).addBox(-5.0F, -9.0F, -13.0F, 10.0F, 18.0F, 21.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -36.0F, 5.0F));

		// This part is an empty joint at (0, -4, -11) inside the body. Its chest slab, cube_r1, is
		// offset by (0, 4, 11), which puts the slab's rotation centre back on the body pivot. The
		// -0.1745 rad (about -10°) tilt therefore swings around the body origin, while posing this
		// joint turns it at the neck.
		PartDefinition body_connected_to_neck = body.addOrReplaceChild("body_connected_to_neck", CubeListBuilder.create(), PartPose.offset(0.0F, -4.0F, -11.0F));

		body_connected_to_neck.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(0, 103).addBox(-4.0F, -7.0F, -23.0F, 8.0F, 14.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 4.0F, 11.0F, -0.1745F, 0.0F, 0.0F));

		// Both arm joints share the pivot x = -4.001. Each arm's visible plane is a rotated child.
		PartDefinition right_arm = body_connected_to_neck.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-4.001F, 2.6703F, -8.0586F));

		right_arm.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 18).addBox(0.001F, 0.0F, 0.0F, 0.0F, 25.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1666F, 0.0522F, 0.3011F));

		PartDefinition left_arm = body_connected_to_neck.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(-4.001F, 2.6703F, -8.0586F));

		// An offset of 8.002 moves this plane to -4.001 + 8.002 = +4.001, the mirror of the right
		// arm. Its Y and Z rotations are negated to match the mirroring.
		left_arm.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(0, 18).mirror().addBox(-0.001F, 0.0F, 0.0F, 0.0F, 25.0F, 3.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(8.002F, 0.0F, 0.0F, -0.1666F, -0.0522F, -0.3011F));

		PartDefinition neck_connected_to_head = body_connected_to_neck.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create(), PartPose.offset(0.0F, -3.0F, -11.0F));

		// The neck tilts -0.1309 rad (about -7.5°). The head pivot at y = -22 lies at the top of
		// this 25-high box, which starts at -22.
		neck_connected_to_head.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(112, 0).addBox(-2.0F, -22.0F, -3.0F, 4.0F, 25.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

		neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -5.0F, 6.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)).texOffs(26, 0).addBox(-1.5F, -3.0F, -12.0F, 3.0F, 4.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -22.0F, 2.0F));

		PartDefinition tail_connected_to_body = body.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(0, 78).addBox(-3.0F, -6.0F, 1.0F, 6.0F, 11.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, 7.0F));

		// The tail is 62 deep and 4 wide, so it spans 2 × (62 + 4) = 132 texels. That is why the
		// texture width below is 132.
		tail_connected_to_body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(0, 11).addBox(-2.0F, -3.0F, 3.0F, 4.0F, 5.0F, 62.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 12.0F));

		// right_leg sits at x = +8 with mirrored UVs, and left_leg sits at -8. Each knee is
		// shifted 1 toward the centre line.
		PartDefinition right_leg = gallimimus.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 47).mirror().addBox(-3.0F, -2.0F, -7.0F, 6.0F, 14.0F, 12.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(8.0F, -36.0F, 5.0F));

		PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(-1.0F, 8.0F, 3.0F));

		// The shin tilts -0.2182 rad (about -12.5°) around X. Its offset of 1 cancels the knee's
		// -1 shift along X.
		right_knee.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(116, 38).mirror().addBox(-3.0F, -2.0F, -3.0F, 3.0F, 30.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(1.0F, 0.0F, 2.0F, -0.2182F, 0.0F, 0.0F));

		right_knee.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(84, 0).mirror().addBox(-2.5F, 0.0F, -6.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-0.5F, 26.0F, -5.0F));

		PartDefinition left_leg = gallimimus.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 47).addBox(-3.0F, -2.0F, -7.0F, 6.0F, 14.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offset(-8.0F, -36.0F, 5.0F));

		PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(1.0F, 8.0F, 3.0F));

		left_knee.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(116, 38).addBox(0.0F, -2.0F, -3.0F, 3.0F, 30.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0F, 0.0F, 2.0F, -0.2182F, 0.0F, 0.0F));

		left_knee.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(84, 0).addBox(-2.5F, 0.0F, -6.0F, 5.0F, 2.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offset(0.5F, 26.0F, -5.0F));

		// The texture is 132 wide to fit the tail strip and 128 high.
		return LayerDefinition.create(meshdefinition, 132, 128);
	}

	/**
	 * Draws from the gallimimus part, not from rootPart, so a pose set on the root itself is not
	 * applied.
	 */
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.gallimimus.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}

	/**
	 * applyHeadLook runs after animate, so animate's pass over the tree comes before the head
	 * turn.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.lastAction = DinosaurModelAnimationHelper.animate(
			this,
			this.gallimimus,
			entity,
			this.animationState,
			this.lastAction,
			limbSwing,
			limbSwingAmount,
			ageInTicks,
			ANIMATIONS
		);
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}
}
