/*
 * Defines the Dilophosaurus entity model: the part tree with its boxes and texture layout, and the
 * per-frame posing and drawing of that tree. createBodyLayer builds the mesh, and the constructor
 * then looks up parts from the baked tree by the same child names, so the names in both must stay
 * in step. Each frame, setupAnim passes the entity and the stored lastAction to the shared
 * helper's animate, keeps the value it returns, and scales the crest by gender. It then turns the
 * head toward the look angles. renderToBuffer then draws the tree from the dilophosaurus part
 * down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.DilophosaurusAnimation;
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

public class ModelDilophosaurus<T extends LivingEntity> extends HierarchicalModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_dilophosaurus"), "main");
	/**
	 * Built once per class from DilophosaurusAnimation and keyed by integer. Every instance of
	 * this model shares it and hands it to animate on each frame.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(DilophosaurusAnimation.class);

	private final AnimationState animationState = new AnimationState();
	/**
	 * Holds the value animate returned on the last frame, which is passed back in on the next
	 * call. It is Integer.MIN_VALUE until the first setupAnim.
	 */
	private int lastAction = Integer.MIN_VALUE;

	private final ModelPart rootPart;
	public final ModelPart dilophosaurus;
	public final ModelPart body;
	public final ModelPart chest;
	public final ModelPart leftArm;
	public final ModelPart rightArm;
	public final ModelPart neck;
	public final ModelPart head;
	/**
	 * Private because only setupAnim touches it, rescaling it on every frame.
	 */
	private final ModelPart crest;
	public final ModelPart lower;
	public final ModelPart tail_connect_to_body;
	public final ModelPart tail_connect_to_tail_connect_to_body;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart left_foot;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_foot;

	/**
	 * Expects the tree made by createBodyLayer, and each getChild name must match a name used
	 * there. The crest is reached through root, dilophosaurus, body, chest, neck, head. cube_r1
	 * and cube_r2 get no field: as children of the knees they follow knee motion without being
	 * posed directly.
	 */
	public ModelDilophosaurus(ModelPart root) {
		this.rootPart = root;
		this.dilophosaurus = root.getChild("dilophosaurus");
		this.body = this.dilophosaurus.getChild("body");
		this.chest = this.body.getChild("chest");
		this.leftArm = this.chest.getChild("leftArm");
		this.rightArm = this.chest.getChild("rightArm");
		this.neck = this.chest.getChild("neck");
		this.head = this.neck.getChild("head");
		this.crest = this.head.getChild("crest");
		this.lower = this.head.getChild("lower");
		this.tail_connect_to_body = this.body.getChild("tail_connect_to_body");
		this.tail_connect_to_tail_connect_to_body = this.tail_connect_to_body.getChild("tail_connect_to_tail_connect_to_body");
		this.left_leg = this.dilophosaurus.getChild("left_leg");
		this.left_knee = this.left_leg.getChild("left_knee");
		this.left_foot = this.left_knee.getChild("left_foot");
		this.right_leg = this.dilophosaurus.getChild("right_leg");
		this.right_knee = this.right_leg.getChild("right_knee");
		this.right_foot = this.right_knee.getChild("right_foot");
	}

	/**
	 * Offsets are relative to the parent pivot. The body's pivot sits at 24 + (-23) = 1 in model
	 * space, and both leg pivots sit at 24 + (-29) = -5, so the legs hang from the bare root
	 * rather than from the body and do not follow body motion.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Holds no cubes and only moves everything down by 24. Because it is root's only child,
		// rendering it draws the whole mesh.
		PartDefinition dilophosaurus = partdefinition.addOrReplaceChild("dilophosaurus", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// With box UV, a box takes 2 × (depth + width) texels across. For this box that is 74 + 2
		// × (17 + 10) = 128, exactly the texture width passed at the end.
		PartDefinition body = dilophosaurus.addOrReplaceChild("body", CubeListBuilder.create().texOffs(74, 58).addBox(-5.0F, -11.0F, -8.0F, 10.0F, 21.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -23.0F, 5.0F));

		PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(78, 96).addBox(-5.0F, -5.0F, -15.0F, 10.0F, 17.0F, 15.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -6.0F, -8.0F));

		// The left arm mirrors the right arm's UVs and sits at x = +4.5, against -4.5 for the
		// right. The claw box has zero width, so it is a flat plane.
		chest.addOrReplaceChild("leftArm", CubeListBuilder.create().texOffs(83, 33).mirror().addBox(0.5F, -2.0F, -2.5F, 1.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false).texOffs(35, 34).mirror().addBox(1.5F, 8.0F, -3.5F, 0.0F, 6.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(4.5F, 8.0F, -11.5F));

		chest.addOrReplaceChild("rightArm", CubeListBuilder.create().texOffs(83, 33).addBox(-1.5F, -2.0F, -2.5F, 1.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(35, 34).addBox(-1.5F, 8.0F, -3.5F, 0.0F, 6.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(-4.5F, 8.0F, -11.5F));

		PartDefinition neck = chest.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(0, 96).addBox(-2.5F, -18.0F, -9.0F, 5.0F, 21.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 2.0F, -14.0F));

		// The two zero-height boxes use negative U offsets. The top face of a box starts at u +
		// depth, so it begins at -9 + 9 = 0 and at -11 + 11 = 0 on the texture.
		PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(42, 0).addBox(-3.0F, -4.0F, -19.0F, 6.0F, 9.0F, 20.0F, new CubeDeformation(0.0F)).texOffs(-9, 36).addBox(-3.0F, 4.0F, -8.0F, 6.0F, 0.0F, 9.0F, new CubeDeformation(0.0F)).texOffs(-11, 25).addBox(-3.0F, 4.0F, -19.0F, 6.0F, 0.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -14.0F, -5.0F));

		head.addOrReplaceChild("crest", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -8.0F, -8.5F, 4.0F, 8.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, -9.5F));

		head.addOrReplaceChild("lower", CubeListBuilder.create().texOffs(-11, 25).addBox(-3.0F, -1.0F, -20.0F, 6.0F, 0.0F, 11.0F, new CubeDeformation(0.0F)).texOffs(-9, 36).addBox(-3.0F, -1.0F, -9.0F, 6.0F, 0.0F, 9.0F, new CubeDeformation(0.0F)).texOffs(42, 29).addBox(-3.0F, -1.0F, -20.0F, 6.0F, 3.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 5.0F, 1.0F));

		PartDefinition tail_connect_to_body = body.addOrReplaceChild("tail_connect_to_body", CubeListBuilder.create().texOffs(0, 38).addBox(-3.0F, -2.0F, 0.0F, 6.0F, 10.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -9.0F, 9.0F));

		tail_connect_to_body.addOrReplaceChild("tail_connect_to_tail_connect_to_body", CubeListBuilder.create().texOffs(27, 73).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 5.0F, 29.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 2.0F, 17.0F));

		PartDefinition left_leg = dilophosaurus.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 65).addBox(-2.0F, 0.0F, -8.0F, 5.0F, 16.0F, 15.0F, new CubeDeformation(0.0F)), PartPose.offset(7.0F, -29.0F, 4.0F));

		PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(0.0F, 10.0F, 4.0F));

		// Tilted -0.5672 rad (about -32.5°) around X, and offset up by 8 so that the shin leans
		// from the knee pivot. The right side uses -9 against its knee's 11.
		left_knee.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(110, 22).addBox(-2.0F, 3.0F, 8.0F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -8.0F, -4.0F, -0.5672F, 0.0F, 0.0F));

		left_knee.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(50, 56).addBox(-2.0F, 0.0F, -10.0F, 5.0F, 3.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.0F, 16.0F, -5.0F));

		PartDefinition right_leg = dilophosaurus.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 65).mirror().addBox(-3.0F, 0.0F, -8.0F, 5.0F, 16.0F, 15.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-7.0F, -29.0F, 4.0F));

		PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(0.0F, 11.0F, 4.0F));

		right_knee.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(110, 22).mirror().addBox(-1.0F, 3.0F, 8.0F, 3.0F, 20.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, -9.0F, -4.0F, -0.5672F, 0.0F, 0.0F));

		right_knee.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(50, 56).mirror().addBox(-3.0F, 0.0F, -10.0F, 5.0F, 3.0F, 14.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(1.0F, 15.0F, -5.0F));

		// The texture is 128 × 128, and every texOffs plus box span above must fit inside it.
		return LayerDefinition.create(meshdefinition, 128, 128);
	}

	public ModelPart root() {
		return this.rootPart;
	}

	/**
	 * animate runs first, so its pass over the tree comes before the crest scaling and the
	 * head-look change made below.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.lastAction = DinosaurModelAnimationHelper.animate(
			this,
			this.dilophosaurus,
			entity,
			this.animationState,
			this.lastAction,
			limbSwing,
			limbSwingAmount,
			ageInTicks,
			ANIMATIONS
		);
		// Female entities get a crest at 0.7 of full size on every axis. Both branches assign all
		// three scales, so a scale set for one entity never carries over to the next entity drawn
		// with this model instance.
		float crestScale = DinosaurGender.isFemale(entity) ? 0.7F : 1.0F;
		this.crest.xScale = crestScale;
		this.crest.yScale = crestScale;
		this.crest.zScale = crestScale;
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}

	/**
	 * Draws from the dilophosaurus part, not from rootPart, so any pose set on the root itself is
	 * not applied. The root has no other child.
	 */
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		this.dilophosaurus.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
