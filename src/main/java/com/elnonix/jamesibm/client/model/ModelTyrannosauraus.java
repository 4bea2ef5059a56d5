/*
 * Defines a tyrannosaurus entity model as a tree of posed boxes and drives it each frame.
 * createBodyLayer builds the part tree and texture size, and the constructor looks up the named
 * parts from a root baked from that tree. setupAnim hands the parts, the entity, a per-model
 * AnimationState and the action value remembered from the previous frame to
 * DinosaurModelAnimationHelper, then passes the head and look angles to it. renderToBuffer draws
 * the tree from its top part.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.TyrannosaurausAnimation;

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

@SuppressWarnings("unchecked")
public class ModelTyrannosauraus<T extends LivingEntity> extends HierarchicalModel<T> {
	/**
	 * Identifies this model's layer by the namespace and path shown plus the layer name main.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_tyrannosauraus"), "main");
	/**
	 * Loaded once when the class initialises and shared by every instance; keys are integers and
	 * values are animation definitions, all passed unchanged to the helper each frame.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(TyrannosaurausAnimation.class);
	/**
	 * Belongs to this model instance, not to any one entity, and is passed to the helper alongside
	 * lastAction on every setupAnim call.
	 */
	private final AnimationState animationState = new AnimationState();
	/**
	 * Starts at Integer.MIN_VALUE before any frame has run; each setupAnim stores the helper's
	 * return value here, so the next call hands back the value from the frame before.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart whole;
	public final ModelPart body_connected_to_neck;
	public final ModelPart body;
	public final ModelPart chest;
	public final ModelPart leftArm;
	public final ModelPart rightArm;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	public final ModelPart lower;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail_connected_to_body;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_foot;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart left_foot;

	/**
	 * Each lookup follows the same parent chain that createBodyLayer builds, so the names here
	 * must match those names exactly. For example, lower is reached through whole,
	 * body_connected_to_neck, body, chest, neck_connected_to_head and head. The cube_r children
	 * are not kept as fields; they move with their parents.
	 */
	public ModelTyrannosauraus(ModelPart root) {
		this.rootPart = root;
		this.whole = root.getChild("whole");
		this.body_connected_to_neck = this.whole.getChild("body_connected_to_neck");
		this.body = this.body_connected_to_neck.getChild("body");
		this.chest = this.body.getChild("chest");
		this.leftArm = this.chest.getChild("leftArm");
		this.rightArm = this.chest.getChild("rightArm");
		this.neck_connected_to_head = this.chest.getChild("neck_connected_to_head");
		this.head = this.neck_connected_to_head.getChild("head");
		this.lower = this.head.getChild("lower");
		this.tail_connected_to_body = this.body_connected_to_neck.getChild("tail_connected_to_body");
		this.tail_connected_to_tail_connected_to_body = this.tail_connected_to_body.getChild("tail_connected_to_tail_connected_to_body");
		this.right_leg = this.whole.getChild("right_leg");
		this.right_knee = this.right_leg.getChild("right_knee");
		this.right_foot = this.right_knee.getChild("right_foot");
		this.left_leg = this.whole.getChild("left_leg");
		this.left_knee = this.left_leg.getChild("left_knee");
		this.left_foot = this.left_knee.getChild("left_foot");
	}

	/**
	 * Coordinates are in model pixels. whole sits at y 24, the usual ground line for entity
	 * models, and parts reach upward through negative y offsets. For example,
	 * body_connected_to_neck at -72 lies at 24 - 72 = -48 from the model origin, and each leg at
	 * -55 lies at -31.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		PartDefinition whole = partdefinition.addOrReplaceChild("whole", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
		PartDefinition body_connected_to_neck = whole.addOrReplaceChild("body_connected_to_neck", CubeListBuilder.create(), PartPose.offset(0.0F, -72.0F, -3.0F));
		PartDefinition body = body_connected_to_neck.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, 9.0F, -3.0F));
		// The pitch of -0.3927 radians is about -22.5 degrees, tilting the torso box forward. The
		// 0.02 deformation grows every face slightly outward.
		body.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(338, 136).addBox(-16.0F, -33.0F, -28.0F, 32.0F, 65.0F, 55.0F, new CubeDeformation(0.02F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3927F, 0.0F, 0.0F));
		PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create(), PartPose.offset(0.0F, -38.4315F, -14.3881F));
		// This box's offset cancels most of the chest's own offset, so its pivot lands near the
		// body's pivot while still turning with the chest.
		chest.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 71).addBox(-16.0F, -28.2564F, -31.4651F, 32.0F, 56.0F, 28.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 27.4315F, -7.6119F, -0.3927F, 0.0F, 0.0F));
		PartDefinition leftArm = chest.addOrReplaceChild("leftArm", CubeListBuilder.create(), PartPose.offset(18.0F, 35.4271F, -35.6806F));
		// The first box has a height of 0, so it renders as a flat plane beneath the arm box.
		leftArm.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(280, 159).addBox(16.0F, 32.0F, -52.0F, 4.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(275, 167).addBox(16.0F, 13.0F, -52.0F, 4.0F, 22.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-18.0F, 3.0044F, 50.0687F, -0.3927F, 0.0F, 0.0F));
		PartDefinition rightArm = chest.addOrReplaceChild("rightArm", CubeListBuilder.create(), PartPose.offset(-18.0F, 35.4272F, -35.6806F));
		// mirror() flips the texture across the box for the right side, and mirror(false) resets
		// it so the next box is not mirrored by accident.
		rightArm.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(280, 159).mirror().addBox(-20.0F, 32.0F, -52.0F, 4.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false).texOffs(275, 167).mirror().addBox(-20.0F, 13.0F, -52.0F, 4.0F, 22.0F, 9.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(18.0F, 3.0044F, 50.0687F, -0.3927F, 0.0F, 0.0F));
		PartDefinition neck_connected_to_head = chest.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -36.1F, -22.0F, 16.0F, 45.0F, 26.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 12.4315F, -28.6119F));
		// The last two boxes have zero width, making flat vertical planes at x -5 and x 5. The
		// second of them is mirrored so the texture reads the same on both sides.
		PartDefinition head = neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(170, 0).addBox(-10.0F, -20.0F, -22.0F, 20.0F, 22.0F, 23.0F, new CubeDeformation(0.0F)).texOffs(182, 78).addBox(-8.0F, -15.0F, -42.0F, 16.0F, 20.0F, 21.0F, new CubeDeformation(0.0F)).texOffs(268, 113).addBox(-5.0F, 3.0F, -40.0F, 0.0F, 8.0F, 20.0F, new CubeDeformation(0.0F)).texOffs(268, 113).mirror().addBox(5.0F, 3.0F, -40.0F, 0.0F, 8.0F, 20.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, -16.0F, -15.0F));
		head.addOrReplaceChild("lower", CubeListBuilder.create().texOffs(172, 45).addBox(-10.0F, -5.0F, -17.0F, 20.0F, 11.0F, 22.0F, new CubeDeformation(0.0F)).texOffs(186, 119).addBox(-8.0F, -2.0F, -36.0F, 16.0F, 8.0F, 19.0F, new CubeDeformation(0.0F)).texOffs(268, 129).addBox(-3.0F, -7.0F, -35.0F, 0.0F, 8.0F, 20.0F, new CubeDeformation(0.0F)).texOffs(268, 129).mirror().addBox(3.0F, -7.0F, -35.0F, 0.0F, 8.0F, 20.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 7.0F, -4.0F));
		PartDefinition tail_connected_to_body = body_connected_to_neck.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0F, 33.0F));
		tail_connected_to_body.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(380, 59).addBox(-11.0F, -1.0F, 0.0F, 22.0F, 33.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -11.0F, 0.0F, -0.5236F, 0.0F, 0.0F));
		PartDefinition tail_connected_to_tail_connected_to_body = tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail_connected_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 22.0F, 29.0F));
		tail_connected_to_tail_connected_to_body.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(268, 22).addBox(-8.0F, -9.0F, 0.0F, 16.0F, 19.0F, 62.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3491F, 0.0F, 0.0F));
		// The right leg reuses the left leg's texture at 84, 138 but mirrored. The two legs sit at
		// x -24 and x 24.
		PartDefinition right_leg = whole.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(84, 138).mirror().addBox(-8.0F, -19.0F, -20.0F, 16.0F, 42.0F, 44.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-24.0F, -55.0F, -3.0F));
		PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(0.0F, 17.0F, 17.0F));
		right_knee.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(335, 128).mirror().addBox(-2.0F, 10.0F, 20.0F, 10.0F, 44.0F, 19.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, -28.0F, -17.0F, -0.4363F, 0.0F, 0.0F));
		right_knee.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(212, 202).mirror().addBox(-8.0F, -5.0F, -26.0F, 16.0F, 9.0F, 38.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(3.0F, 34.0F, -9.0F));
		PartDefinition left_leg = whole.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(84, 138).addBox(-8.0F, -19.0F, -20.0F, 16.0F, 42.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.offset(24.0F, -55.0F, -3.0F));
		// The knee and foot offsets differ from the right side's, so the two legs are not exact
		// mirror images.
		PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(-3.0F, 15.0F, 17.0F));
		left_knee.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(335, 128).addBox(-8.0F, 10.0F, 20.0F, 10.0F, 44.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -26.0F, -17.0F, -0.4363F, 0.0F, 0.0F));
		left_knee.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(212, 202).addBox(-8.0F, -5.0F, -26.0F, 16.0F, 9.0F, 38.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 36.0F, -9.0F));
		// The 512 by 256 size must match the texture image. cube_r5's strip at u 380 spans 2 x (44
		// + 22) = 132 pixels, reaching exactly 512, and its height of 44 + 33 = 77 from v 59 ends
		// at 136.
		return LayerDefinition.create(meshdefinition, 512, 256);
	}

	/**
	 * HierarchicalModel uses this root to find parts; it is the unmodified root passed to the
	 * constructor.
	 */
	public ModelPart root() {
		return this.rootPart;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Storing the return value keeps lastAction current between frames. The helper receives
		// this model and whole so it can reach the parts it poses.
		lastAction = DinosaurModelAnimationHelper.animate(this, this.whole, entity, animationState, lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		// Runs after the helper's animate call, with the look angles as given by the caller.
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Drawing whole covers the entire model, because whole is the root's only child in the
		// tree built by createBodyLayer.
		this.whole.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
