/*
 * Builds and animates a jointed velociraptor model. createBodyLayer defines the tree of named
 * parts and a 128x64 texture layout. The constructor fetches those parts back from the baked root
 * by the same names, so a name changed in one place must be changed in the other. setupAnim runs
 * every frame: it hands the animation state and the last action to the shared dinosaur helper,
 * stores the action the helper returns, then turns the head. The animation map is static and
 * shared by every instance, while the animation state and last action belong to each model
 * instance.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.velociraptorAnimation;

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

public class Modelvelociraptor<T extends LivingEntity> extends HierarchicalModel<T> {
	/**
	 * Key under which createBodyLayer's mesh is registered and baked: namespace "fossils_origins",
	 * path "modelvelociraptor", layer "main".
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "modelvelociraptor"), "main");
	/**
	 * Built once when the class loads and shared by all instances; its Integer keys are whatever
	 * the helper derives from velociraptorAnimation.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS =
			DinosaurModelAnimationHelper.loadAnimations(velociraptorAnimation.class);
	private final AnimationState animationState = new AnimationState();
	/**
	 * On each setupAnim call this is passed to the helper and then replaced by the helper's return
	 * value; before the first call it holds Integer.MIN_VALUE.
	 */
	private int lastAction = Integer.MIN_VALUE;
	/**
	 * Kept only so root() can return it to HierarchicalModel.
	 */
	private final ModelPart rootPart;
	public final ModelPart velociraptor;
	public final ModelPart body_connected_to_head;
	public final ModelPart body_connected_to_body;
	public final ModelPart left_arm;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	public final ModelPart right_arm;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart right_leg;
	public final ModelPart right_knee;

	/**
	 * The lookups follow the tree built in createBodyLayer. The tails hang from
	 * body_connected_to_head, and the legs hang straight from velociraptor, so moving the body
	 * parts does not move the legs. The cube_rN parts are never fetched and move only with their
	 * parents.
	 */
	public Modelvelociraptor(ModelPart root) {
		this.rootPart = root;
		this.velociraptor = root.getChild("velociraptor");
		this.body_connected_to_head = this.velociraptor.getChild("body_connected_to_head");
		this.body_connected_to_body = this.body_connected_to_head.getChild("body_connected_to_body");
		this.left_arm = this.body_connected_to_body.getChild("left_arm");
		this.neck_connected_to_head = this.body_connected_to_body.getChild("neck_connected_to_head");
		this.head = this.neck_connected_to_head.getChild("head");
		this.right_arm = this.body_connected_to_body.getChild("right_arm");
		this.tail_connected_to_body = this.body_connected_to_head.getChild("tail_connected_to_body");
		this.tail_connected_to_tail = this.tail_connected_to_body.getChild("tail_connected_to_tail");
		this.left_leg = this.velociraptor.getChild("left_leg");
		this.left_knee = this.left_leg.getChild("left_knee");
		this.right_leg = this.velociraptor.getChild("right_leg");
		this.right_knee = this.right_leg.getChild("right_knee");
	}

	/**
	 * Offsets are in model units and add up through the parents. For example, velociraptor sits at
	 * y 24 and body_connected_to_head at -21 below it, so the body pivot ends up at y 3, while
	 * left_leg (-19) ends up at y 5. The rotations are in radians; -0.3927 is about -22.5 degrees.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Uses the usual entity-model convention that y 24 is ground level, so every child uses
		// negative y to rise above it.
		PartDefinition velociraptor = partdefinition.addOrReplaceChild("velociraptor", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		PartDefinition body_connected_to_head = velociraptor.addOrReplaceChild("body_connected_to_head", CubeListBuilder.create().texOffs(82, 27).addBox(-5.0F, -6.0F, -6.0F, 10.0F, 14.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -21.0F, -2.0F));

		PartDefinition body_connected_to_body = body_connected_to_head.addOrReplaceChild("body_connected_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 1.0F, -3.25F));

		body_connected_to_body.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(30, 45).addBox(-4.0F, -5.2374F, -8.0016F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3927F, 0.0F, 0.0F));

		PartDefinition left_arm = body_connected_to_body.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(4.0F, -0.75F, -3.5F));

		// The box is zero units wide on x, so the arm is a flat plane. mirror() flips the texture
		// for this side, and mirror(false) turns it off again for any later boxes.
		left_arm.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(25, 30).mirror().addBox(0.0F, 0.0F, -1.5F, 0.0F, 16.0F, 3.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3914F, -0.0334F, -0.0807F));

		PartDefinition neck_connected_to_head = body_connected_to_body.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -13.0F, -2.75F, 0.5236F, 0.0F, 0.0F));

		neck_connected_to_head.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(0, 33).addBox(-1.5F, -7.0F, -4.0F, 3.0F, 8.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 6.2942F, -7.0981F, -0.6545F, 0.0F, 0.0F));

		neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 46).addBox(-3.0F, -5.0F, -8.0F, 6.0F, 9.0F, 9.0F, new CubeDeformation(0.0F)).texOffs(0, 0).addBox(-2.0F, -2.0F, -17.0F, 4.0F, 6.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.7058F, -0.0981F, -0.5672F, 0.0F, 0.0F));

		// Unlike left_arm, the (-4, -0.75, -3.5) offset is on the child cube_r4 and not on
		// right_arm itself, so right_arm pivots at the body_connected_to_body origin.
		PartDefinition right_arm = body_connected_to_body.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

		right_arm.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(25, 30).addBox(0.0F, 0.0F, -1.5F, 0.0F, 16.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -0.75F, -3.5F, -0.3914F, 0.0334F, 0.0807F));

		PartDefinition tail_connected_to_body = body_connected_to_head.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(82, 1).addBox(-2.5F, -2.0F, 0.0F, 5.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.0F, 6.75F, -0.0873F, 0.0F, 0.0F));

		tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail", CubeListBuilder.create().texOffs(43, 12).addBox(-1.5F, -2.0F, 0.0F, 3.0F, 5.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 3.0F, 5.25F, -0.2618F, 0.0F, 0.0F));

		PartDefinition left_leg = velociraptor.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(6.0F, -19.0F, 2.0F));

		left_leg.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(106, 0).addBox(-1.5F, -1.0F, -4.0F, 3.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -3.0F, 1.0F, -0.3054F, 0.0F, 0.0F));

		left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create().texOffs(62, 45).addBox(-1.5F, 0.0F, -7.0F, 3.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 2.0F));

		PartDefinition right_leg = velociraptor.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-6.0F, -19.0F, 2.0F));

		right_leg.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(106, 0).mirror().addBox(-1.5F, -1.0F, -4.0F, 3.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, -3.0F, 1.0F, -0.3054F, 0.0F, 0.0F));

		right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create().texOffs(62, 45).mirror().addBox(-1.5F, 0.0F, -7.0F, 3.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 7.0F, 2.0F));

		// Every texOffs above must fit inside this 128 by 64 texture.
		return LayerDefinition.create(meshdefinition, 128, 64);
	}

	@Override
	public ModelPart root() {
		return this.rootPart;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		velociraptor.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.lastAction = DinosaurModelAnimationHelper.animate(
				this, this.velociraptor, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}

}
