/*
 * Builds and drives the triceratops model. createBodyLayer describes the part tree and its 256×128
 * texture layout, and the constructor then looks each part up by the same names from the baked
 * root. Each frame, setupAnim hands the shared animation table and this model's stored action and
 * AnimationState to DinosaurModelAnimationHelper, turns the head, then sets horn length by gender.
 * renderToBuffer draws the "triceratops" subtree, which holds every other part.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.TriceratopsAnimation;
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

/**
 * T may be any LivingEntity; gender is read from it only through DinosaurGender.isFemale.
 */
public class ModelTriceratops<T extends LivingEntity> extends HierarchicalModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_triceratops"), "main");
	/**
	 * Built once when the class loads from TriceratopsAnimation and shared by every instance, so
	 * no instance should change it.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(TriceratopsAnimation.class);

	/**
	 * Kept only so root() can return it; all lookups below start from it.
	 */
	private final ModelPart rootPart;
	/**
	 * One state per model instance, handed to the helper on every setupAnim call.
	 */
	private final AnimationState animationState = new AnimationState();
	/**
	 * Carries the value the helper returned on the previous setupAnim call back into the next
	 * call; it holds Integer.MIN_VALUE until the first call.
	 */
	private int lastAction = Integer.MIN_VALUE;


	public final ModelPart triceratops;
	public final ModelPart right_arm;
	public final ModelPart right_elbow;
	public final ModelPart left_arm;
	public final ModelPart left_elbow;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart body_connect_to_head;
	public final ModelPart bone;
	public final ModelPart body_connect_to_tail;
	public final ModelPart tail_connect_body;
	public final ModelPart tail_connect_to_tail_connect_to_body;
	public final ModelPart head;
	public final ModelPart brow_horns;
	public final ModelPart nose_horn;

	/**
	 * Each getChild call uses a field set just above it, so these lookups must stay
	 * parent-before-child and use exactly the names given in createBodyLayer, or the lookup fails
	 * while the model is being built.
	 */
	public ModelTriceratops(ModelPart root) {
		this.rootPart = root;
		this.triceratops = root.getChild("triceratops");
		this.right_arm = triceratops.getChild("right_arm");
		this.right_elbow = right_arm.getChild("right_elbow");
		this.left_arm = triceratops.getChild("left_arm");
		this.left_elbow = left_arm.getChild("left_elbow");
		this.right_leg = triceratops.getChild("right_leg");
		this.right_knee = right_leg.getChild("right_knee");
		this.left_leg = triceratops.getChild("left_leg");
		this.left_knee = left_leg.getChild("left_knee");
		this.body_connect_to_head = triceratops.getChild("body_connect_to_head");
		// bone is the parent of both the tail chain and the head, so moving it carries both.
		this.bone = body_connect_to_head.getChild("bone");
		this.body_connect_to_tail = bone.getChild("body_connect_to_tail");
		this.tail_connect_body = body_connect_to_tail.getChild("tail_connect_body");
		this.tail_connect_to_tail_connect_to_body = tail_connect_body.getChild("tail_connect_to_tail_connect_to_body");
		this.head = bone.getChild("head");
		// the brow horns are exported under the generic part name "cube_r7"
		this.brow_horns = head.getChild("cube_r7");
		this.nose_horn = head.getChild("nose_horn");
	}

	/**
	 * The pivots are nested, so each offset is relative to its parent part.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// In model space y points down, so a pivot at y 24 sits at ground level and the negative y
		// offsets below raise the parts above it.
		PartDefinition triceratops = partdefinition.addOrReplaceChild("triceratops", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// mirror() flips the texture so the right arm reuses the left arm's UVs at (93, 38);
		// mirror(false) turns mirroring off again.
		PartDefinition right_arm = triceratops.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(93, 38).mirror().addBox(-4.0F, -5.0F, -6.0F, 8.0F, 13.0F, 11.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(16.0F, -17.0F, -19.0F));

		PartDefinition right_elbow = right_arm.addOrReplaceChild("right_elbow", CubeListBuilder.create(), PartPose.offset(-1.0F, 6.0F, 1.0F));

		// The rotation is in radians: -0.3491 is about -20°, tilting the forearm.
		right_elbow.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(177, 71).mirror().addBox(-3.0F, -2.6724F, -3.5292F, 6.0F, 16.0F, 9.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(1.0F, -1.0F, 0.0F, -0.3491F, 0.0F, 0.0F));

		PartDefinition left_arm = triceratops.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(93, 38).addBox(-4.0F, -5.0F, -6.0F, 8.0F, 13.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offset(-15.0F, -17.0F, -19.0F));

		PartDefinition left_elbow = left_arm.addOrReplaceChild("left_elbow", CubeListBuilder.create(), PartPose.offset(0.0F, 6.0F, 1.0F));

		left_elbow.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(177, 71).addBox(-3.0F, 1.0F, 1.0F, 6.0F, 16.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -6.0F, -3.0F, -0.3491F, 0.0F, 0.0F));

		PartDefinition right_leg = triceratops.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(148, 15).mirror().addBox(-4.0F, -11.0F, -5.0F, 8.0F, 25.0F, 22.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(15.0F, -28.0F, 6.0F));

		PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(-2.0F, 11.0F, 13.0F));

		// A box's corner and its pivot offset together set where it sits: y 21 here with a pivot
		// at -28 puts the shin about 7 units above the knee pivot, before the -0.48 rad (about
		// -27.5°) tilt.
		right_knee.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(224, 63).mirror().addBox(-4.0F, 21.0F, 8.0F, 6.0F, 23.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(1.0F, -28.0F, 1.0F, -0.48F, 0.0F, 0.0F));

		PartDefinition left_leg = triceratops.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(148, 15).addBox(-4.0F, -11.0F, -5.0F, 8.0F, 25.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.offset(-15.0F, -28.0F, 6.0F));

		PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(2.0F, 11.0F, 13.0F));

		left_knee.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(224, 63).addBox(-2.0F, -2.0623F, -4.0055F, 6.0F, 23.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0F, -2.0F, 1.0F, -0.48F, 0.0F, 0.0F));

		PartDefinition body_connect_to_head = triceratops.addOrReplaceChild("body_connect_to_head", CubeListBuilder.create(), PartPose.offset(0.0F, -29.0F, -1.0F));

		// The 30×30×35 torso box.
		PartDefinition bone = body_connect_to_head.addOrReplaceChild("bone", CubeListBuilder.create().texOffs(0, 63).addBox(-15.0F, -11.0F, -18.0F, 30.0F, 30.0F, 35.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, -5.0F));

		PartDefinition body_connect_to_tail = bone.addOrReplaceChild("body_connect_to_tail", CubeListBuilder.create().texOffs(95, 62).addBox(-11.0F, -6.0F, 11.0F, 22.0F, 26.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 6.0F));

		PartDefinition tail_connect_body = body_connect_to_tail.addOrReplaceChild("tail_connect_body", CubeListBuilder.create(), PartPose.offset(0.0F, 2.0F, 20.0F));

		// -0.2182 rad is about -12.5°, so the first tail segment droops slightly.
		tail_connect_body.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(202, 0).addBox(-8.0F, -4.9526F, -0.4329F, 16.0F, 14.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, -0.2182F, 0.0F, 0.0F));

		PartDefinition tail_connect_to_tail_connect_to_body = tail_connect_body.addOrReplaceChild("tail_connect_to_tail_connect_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 8.0F, 8.0F));

		// -0.0873 rad is about -5°.
		tail_connect_to_tail_connect_to_body.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(208, 25).addBox(-4.0F, 3.0F, -1.0F, 8.0F, 9.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -7.0F, 2.0F, -0.0873F, 0.0F, 0.0F));

		// Two chained boxes form the skull and the snout further forward at z -24; the head's
		// pivot at (0, 10, -16) is what applyHeadLook rotates around.
		PartDefinition head = bone.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -9.0F, -15.0F, 12.0F, 16.0F, 14.0F, new CubeDeformation(0.0F)).texOffs(0, 30).addBox(-4.0F, -4.0F, -24.0F, 8.0F, 11.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 10.0F, -16.0F));

		// The horn box spans y -6 to 0, so its base sits on the pivot and a y scale shrinks it
		// toward the base.
		head.addOrReplaceChild("nose_horn", CubeListBuilder.create().texOffs(24, 50).addBox(-1.5F, -6.0F, -1.5F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, -21.5F));

		// Two 3×28×3 horns, one at x -6 and one at x 3, share this part; a 1.309 rad (about 75°)
		// pitch lays them forward along their length.
		head.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(36, 30).addBox(-6.0F, -29.7F, 4.0F, 3.0F, 28.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(36, 30).addBox(3.0F, -29.7F, 4.0F, 3.0F, 28.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.0F, -4.0F, 1.309F, 0.0F, 0.0F));

		// The first box has zero depth, giving a flat 30×29 frill plate; the second adds a thicker
		// 22×26×4 backing. Both tilt back about 10°.
		head.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(108, 4).addBox(-15.0F, -28.0F, -1.5F, 30.0F, 29.0F, 0.0F, new CubeDeformation(0.0F)).texOffs(52, 0).addBox(-11.0F, -25.0F, -1.4F, 22.0F, 26.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.0F, -4.0F, -0.1745F, 0.0F, 0.0F));

		// Every texOffs must fit inside 256×128. For example, cube_r3 at (224, 63) spans
		// 2×(6+10)=32 across, ending at 256, and 10+23=33 down, ending at 96.
		return LayerDefinition.create(meshdefinition, 256, 128);
	}

	/**
	 * HierarchicalModel searches under root() to find parts by name when it applies keyframe
	 * animations.
	 */
	@Override
	public ModelPart root() {
		return this.rootPart;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// The returned value replaces lastAction so the next frame starts from it.
		this.lastAction = DinosaurModelAnimationHelper.animate(this, this.triceratops, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		// Runs after the animation step, so the head rotation it sets is the last one written this
		// frame.
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
		// females have shorter horns
		this.brow_horns.yScale = DinosaurGender.isFemale(entity) ? 0.72f : 1.0f;
		// Both horns are set every frame, so a male drawn after a female gets 1.0 back. The scale
		// acts along each part's own y axis: the nose horn's 6 units shrink to 4.32 toward its
		// base, and the brow horns shorten along their tilted length.
		this.nose_horn.yScale = DinosaurGender.isFemale(entity) ? 0.72f : 1.0f;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// All other parts hang below "triceratops", so drawing it draws the whole model.
		triceratops.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
