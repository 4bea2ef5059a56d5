/*
 * Builds and drives the Oviraptor entity model: createBodyLayer defines a 128×84-textured part
 * tree, and the constructor looks up the same named parts from the baked root. Each frame
 * setupAnim hands the top part, the entity and this instance's AnimationState to
 * DinosaurModelAnimationHelper.animate, keeps the int it returns in lastAction for the next call,
 * shows the crest only for males, then applies head look. The animation map is loaded once per
 * class and shared by every instance. The per-instance fields lastAction and animationState carry
 * state between frames.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.OviraptorAnimation;
import com.elnonix.jamesibm.entity.system.DinosaurGender;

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

public class ModelOviraptor<T extends LivingEntity> extends HierarchicalModel<T> {
	/**
	 * Registry key pairing this model's layer with createBodyLayer; the "main" layer name and path
	 * must match the registration that supplies the baked root to the constructor.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_oviraptor"), "main");
	/**
	 * Static, so the map is built once when the class loads and shared by every model instance;
	 * keys are ints and are passed whole to animate.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(OviraptorAnimation.class);
	private final AnimationState animationState = new AnimationState();
	/**
	 * Integer.MIN_VALUE is the start value before any frame; each setupAnim replaces it with
	 * animate's return value, so it only carries state between consecutive frames of this
	 * instance.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart body_connected_to_neck;
	public final ModelPart Bodymain;
	public final ModelPart chest;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	private final ModelPart crest;
	public final ModelPart left_arm;
	public final ModelPart right_arm;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart right_leg;
	public final ModelPart right_knee;

	/**
	 * Walks the baked tree by the exact names used in createBodyLayer; a renamed child there must
	 * be renamed here too, or that lookup fails when the model is built.
	 */
	public ModelOviraptor(ModelPart root) {
		this.rootPart = root;
		this.body_connected_to_neck = root.getChild("body_connected_to_neck");
		this.Bodymain = body_connected_to_neck.getChild("Bodymain");
		this.chest = Bodymain.getChild("chest");
		this.neck_connected_to_head = chest.getChild("neck_connected_to_head");
		this.head = neck_connected_to_head.getChild("head");
		// The crest is the head child "cube_r3", the 1×6×7 box, kept privately so setupAnim can
		// toggle it.
		this.crest = head.getChild("cube_r3");
		this.left_arm = chest.getChild("left_arm");
		this.right_arm = chest.getChild("right_arm");
		this.tail_connected_to_body = Bodymain.getChild("tail_connected_to_body");
		this.tail_connected_to_tail = tail_connected_to_body.getChild("tail_connected_to_tail");
		// Legs hang off body_connected_to_neck, not Bodymain, so animating Bodymain or the chest
		// does not move the legs.
		this.left_leg = body_connected_to_neck.getChild("left_leg");
		this.left_knee = left_leg.getChild("left_knee");
		this.right_leg = body_connected_to_neck.getChild("right_leg");
		this.right_knee = right_leg.getChild("right_knee");
	}

	/**
	 * Cube boxes are origin plus size in model units, offsets are relative to the parent's pivot,
	 * and rotations are in radians.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		PartDefinition body_connected_to_neck = partdefinition.addOrReplaceChild("body_connected_to_neck", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -2.0F));

		// Bodymain's (0,2,5) and chest's (0,-2,-5) cancel, so the chest pivot sits exactly on
		// body_connected_to_neck's pivot.
		PartDefinition Bodymain = body_connected_to_neck.addOrReplaceChild("Bodymain", CubeListBuilder.create().texOffs(63, 56).addBox(-5.0F, -8.0F, -6.0F, 10.0F, 14.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 2.0F, 5.0F));

		PartDefinition chest = Bodymain.addOrReplaceChild("chest", CubeListBuilder.create(), PartPose.offset(0.0F, -2.0F, -5.0F));

		// -0.1309 rad is about -7.5°, tilting the chest cube about its pivot.
		chest.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(19, 59).addBox(-4.0F, -6.0F, -8.0F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

		PartDefinition neck_connected_to_head = chest.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create(), PartPose.offset(0.0F, -3.0F, -6.0F));

		neck_connected_to_head.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 66).addBox(-1.5F, -11.0F, -2.0F, 3.0F, 14.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, -0.2182F, 0.0F, 0.0F));

		// Head pivot: neck (0,-3,-6) plus (0,-12,0) puts it 15 units up and 6 forward of the
		// chest, at the top of the 14-tall neck cube.
		PartDefinition head = neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 20).addBox(-2.0F, -3.0F, -10.0F, 4.0F, 6.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -12.0F, 0.0F));

		// -2.5 offset plus box x 2 puts the 1-wide crest at x -0.5..0.5, centred on the 4-wide
		// head; 0.2182 rad is about 12.5°.
		head.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(0, 37).addBox(2.0F, -6.0F, -7.0F, 1.0F, 6.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5F, -3.0F, -3.0F, 0.2182F, 0.0F, 0.0F));

		PartDefinition left_arm = chest.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(4.0F, -2.2439F, -1.7218F));

		// A 0-wide box is a flat plane, so the arm shows as a single textured sheet.
		left_arm.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(42, 14).addBox(0.0F, 0.0F, -8.0F, 0.0F, 18.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1188F, -0.0552F, -0.4331F));

		PartDefinition right_arm = chest.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-4.0F, -2.2439F, -1.7218F));

		// Mirrors left_arm: same texture offset with mirrored UVs, and the y and z rotations are
		// negated so the sheets fan out symmetrically.
		right_arm.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(42, 14).mirror().addBox(0.0F, 0.0F, -8.0F, 0.0F, 18.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1188F, 0.0552F, 0.4331F));

		PartDefinition tail_connected_to_body = Bodymain.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(63, 37).addBox(-2.0F, -3.0F, 0.0F, 4.0F, 6.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -5.0F, 2.0F));

		tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail", CubeListBuilder.create().texOffs(76, 10).addBox(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 24.0F, new CubeDeformation(0.0F)).texOffs(14, 41).addBox(-3.0F, -1.25F, 2.0F, 6.0F, 6.0F, 37.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 13.0F));

		// Legs sit at x ±6, just outside Bodymain's 10-wide box; right_leg's mirrored boxes shift
		// their x origin so each limb keeps its shape on the other side.
		PartDefinition left_leg = body_connected_to_neck.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(-6.0F, 0.0F, 5.0F));

		left_leg.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(106, 43).addBox(-3.0F, -2.0F, -3.0F, 4.0F, 14.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1745F, 0.0F, 0.0F));

		left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create().texOffs(106, 64).addBox(-1.0F, 0.0F, -8.0F, 3.0F, 12.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.0F, 12.0F, 2.0F));

		PartDefinition right_leg = body_connected_to_neck.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(6.0F, 0.0F, 5.0F));

		right_leg.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(106, 43).mirror().addBox(-1.0F, -2.0F, -3.0F, 4.0F, 14.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1745F, 0.0F, 0.0F));

		right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create().texOffs(106, 64).mirror().addBox(-2.0F, 0.0F, -6.0F, 3.0F, 12.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(1.0F, 12.0F, 0.0F));

		// 128×84 is the texture size every texOffs above is measured against.
		return LayerDefinition.create(meshdefinition, 128, 84);
	}

	/**
	 * The full baked root is returned so HierarchicalModel can reach any part by name, including
	 * ones not stored in fields.
	 */
	@Override
	public ModelPart root() {
		return rootPart;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// animate gets the previous lastAction and its result is stored back; skipping the
		// assignment would hand animate the stale value on every frame.
		this.lastAction = DinosaurModelAnimationHelper.animate(this, this.body_connected_to_neck, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		// Recomputed every frame because one model instance renders every Oviraptor; a female
		// entity hides the crest cube entirely.
		this.crest.visible = DinosaurGender.isMale(entity);
		// Called after animate, so animate in this call does not overwrite the head look it
		// applies.
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// The layer's root holds only body_connected_to_neck, so rendering that one subtree draws
		// every cube the layer defines.
		this.body_connected_to_neck.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
