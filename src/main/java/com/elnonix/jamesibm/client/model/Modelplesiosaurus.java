/*
 * Defines the geometry and per-frame posing of a model with a two-segment neck, a head, two arms,
 * two legs and a tail, for any LivingEntity. In the tree createBodyLayer builds, each named part
 * except the body is an empty pivot carrying rotated cube children. The constructor looks up those
 * named pivots by the same names, and the cube children are reached only through their parents.
 * Each frame, setupAnim passes the body and the animation table to DinosaurModelAnimationHelper,
 * keeps the int it returns for the next frame and then applies the head look. renderToBuffer draws
 * from the body down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.plesiosaurusAnimation;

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

public class Modelplesiosaurus<T extends LivingEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "modelplesiosaurus"), "main");

    /**
     * Read once when the class initializes, shared across instances, and passed whole to animate
     * every frame.
     */
    private static final Map<Integer, AnimationDefinition> ANIMATIONS =
            DinosaurModelAnimationHelper.loadAnimations(plesiosaurusAnimation.class);

    /**
     * Belongs to this model instance and persists across setupAnim calls, together with
     * lastAction.
     */
    private final AnimationState animationState = new AnimationState();
    /**
     * Holds Integer.MIN_VALUE until the first setupAnim call, then whatever animate last returned.
     */
    private int lastAction = Integer.MIN_VALUE;

	private final ModelPart rootPart;

    public final ModelPart body_connected_to_neck;
    public final ModelPart left_arm;
    public final ModelPart right_arm;
    public final ModelPart neck_connected_to_neck;
    public final ModelPart neck_connected_to_head;
    public final ModelPart head;
    public final ModelPart tail_connected_to_body;
    public final ModelPart left_leg;
    public final ModelPart right_leg;

	/**
	 * Names and nesting must match createBodyLayer, since getChild throws when a child is missing.
	 * The cube_rN children are not looked up because they move with their parents.
	 */
	public Modelplesiosaurus(ModelPart root) {
		this.rootPart = root;
        this.body_connected_to_neck = root.getChild("body_connected_to_neck");
        this.left_arm = body_connected_to_neck.getChild("left_arm");
        this.right_arm = body_connected_to_neck.getChild("right_arm");
        this.neck_connected_to_neck = body_connected_to_neck.getChild("neck_connected_to_neck");
        this.neck_connected_to_head = neck_connected_to_neck.getChild("neck_connected_to_head");
        this.head = neck_connected_to_head.getChild("head");
        this.tail_connected_to_body = body_connected_to_neck.getChild("tail_connected_to_body");
        this.left_leg = body_connected_to_neck.getChild("left_leg");
        this.right_leg = body_connected_to_neck.getChild("right_leg");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Two boxes: the main hull (z -27 to 28) and a plate 7 deep (z -34 to -27) directly ahead
		// of it. With the pivot at y = 6 and the hull reaching 18 below it, the bottom sits at y =
		// 24.
		PartDefinition body_connected_to_neck = partdefinition.addOrReplaceChild(
            "body_connected_to_neck",
            CubeListBuilder.create()
                .texOffs(0, 163)
                .addBox(-16.0F, -20.0F, -27.0F, 32.0F, 38.0F, 55.0F, new CubeDeformation(0.0F))
                .texOffs(0, 39)
                .addBox(-16.0F, -20.0F, -34.0F, 32.0F, 31.0F, 7.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, 6.0F, -1.0F)
        );

		// The arm pivot has no rotation; the 1.0472-radian tilt about z lives on cube_r1. Rotating
		// left_arm therefore turns the already tilted box around the shoulder point.
		PartDefinition left_arm = body_connected_to_neck.addOrReplaceChild(
            "left_arm",
            CubeListBuilder.create(),
            PartPose.offset(-16.0F, 7.0F, -17.0F)
        );

		left_arm.addOrReplaceChild("cube_r1",
                CubeListBuilder.create()
                    .texOffs(174, 210)
                    .addBox(-4.0F, 0.0F, -9.0F, 4.0F, 27.0F, 19.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0472F)
        );

		PartDefinition right_arm = body_connected_to_neck.addOrReplaceChild(
            "right_arm",
            CubeListBuilder.create(),
            PartPose.offset(16.0F, 7.0F, -17.0F)
        );

		// Mirrors cube_r1: the box spans x 0 to 4 instead of -4 to 0, and both the x offset and
		// the z rotation change sign. mirror() flips the shared texture and mirror(false) resets
		// it.
		right_arm.addOrReplaceChild("cube_r2",
                CubeListBuilder.create()
                    .texOffs(174, 210)
                    .mirror()
                    .addBox(0.0F, 0.0F, -9.0F, 4.0F, 27.0F, 19.0F, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0472F)
        );

		// The cube rotations (-0.7854 on cube_r3, -1.1781 on cube_r4) sit on children, so they do
		// not carry into the next segment. Only the pivot offsets (0, -15, -20) and (0, -22.5,
		// -7.5) place what comes next.
		PartDefinition neck_connected_to_neck = body_connected_to_neck.addOrReplaceChild(
            "neck_connected_to_neck",
            CubeListBuilder.create(),
            PartPose.offset(0.0F, -1.0F, -28.0F)
        );

		neck_connected_to_neck.addOrReplaceChild("cube_r3",
                CubeListBuilder.create()
                    .texOffs(156, 0)
                    .addBox(-8.0F, -8.0F, -27.0F, 16.0F, 16.0F, 27.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F)
        );

		PartDefinition neck_connected_to_head = neck_connected_to_neck.addOrReplaceChild(
            "neck_connected_to_head",
            CubeListBuilder.create(),
            PartPose.offset(0.0F, -15.0F, -20.0F)
        );

		neck_connected_to_head.addOrReplaceChild("cube_r4",
                CubeListBuilder.create()
                    .texOffs(80, 0)
                    .addBox(-6.0F, -6.0F, -26.0F, 12.0F, 11.0F, 26.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -1.1781F, 0.0F, 0.0F)
        );

		// Unlike the neck pivots, head has its own rest rotation of 0.2618, which cube_r5 inherits
		// on top of its -0.0873. This is the part handed to applyHeadLook.
		PartDefinition head = neck_connected_to_head.addOrReplaceChild(
            "head",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(0.0F, -22.5F, -7.5F, 0.2618F, 0.0F, 0.0F)
        );

		head.addOrReplaceChild("cube_r5",
            CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-7.0F, -3.0F, -24.0F, 14.0F, 13.0F, 26.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.0873F, 0.0F, 0.0F)
        );

		// Two cubes share this pivot: cube_r7 is raised 8 and tilted -0.0873, while cube_r6 starts
		// 8.75 back and tilts -0.3491. Both swing together when the pivot rotates.
		PartDefinition tail_connected_to_body = body_connected_to_neck.addOrReplaceChild(
            "tail_connected_to_body",
            CubeListBuilder.create(),
            PartPose.offset(0.0F, -7.0F, 26.0F)
        );

		tail_connected_to_body.addOrReplaceChild("cube_r6",
                CubeListBuilder.create()
                    .texOffs(0, 115)
                    .addBox(-6.0F, -1.25F, 8.75F, 12.0F, 14.0F, 34.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3491F, 0.0F, 0.0F)
        );

		tail_connected_to_body.addOrReplaceChild("cube_r7",
                CubeListBuilder.create()
                    .texOffs(119, 185)
                    .addBox(-9.0F, 0.0F, 0.0F, 18.0F, 23.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, -0.0873F, 0.0F, 0.0F)
        );

		// Here the pivot itself is rotated 1.0036 about z, and cube_r8 adds -0.1745, for 0.8291
		// radians in all. Unlike the arms, part of this tilt belongs to left_leg's own pose.
		PartDefinition left_leg = body_connected_to_neck.addOrReplaceChild(
            "left_leg",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(-13.5F, 4.0F, 15.0F, 0.0F, 0.0F, 1.0036F)
        );

		left_leg.addOrReplaceChild("cube_r8",
                CubeListBuilder.create()
                    .texOffs(218, 191)
                    .addBox(-2.0F, 0.0F, -7.0F, 4.0F, 23.0F, 15.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.1745F)
        );

		// Negates the left leg's x offset and both rotations, giving -0.8291 radians in all.
		PartDefinition right_leg = body_connected_to_neck.addOrReplaceChild(
            "right_leg",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(13.5F, 4.0F, 15.0F, 0.0F, 0.0F, -1.0036F)
        );

		right_leg.addOrReplaceChild("cube_r9",
                CubeListBuilder.create()
                    .texOffs(218, 191)
                    .mirror()
                    .addBox(-2.0F, 0.0F, -7.0F, 4.0F, 23.0F, 15.0F, new CubeDeformation(0.0F)).mirror(false),
                PartPose.offsetAndRotation(2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1745F)
        );

		// The UV offsets and box sizes above are laid out on a 256 by 256 texture.
		return LayerDefinition.create(meshdefinition, 256, 256);
	}

    @Override
    public ModelPart root() {
        return rootPart;
    }

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The returned value must be stored, because animate receives it back as the previous
        // value on the next call.
        lastAction = DinosaurModelAnimationHelper.animate(this, body_connected_to_neck, entity, animationState, lastAction,
                limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
        // Runs after animate, so its change to head is written after animate's pose for this
        // frame.
        DinosaurModelAnimationHelper.applyHeadLook(head, netHeadYaw, headPitch);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// body_connected_to_neck is the root's only child, so drawing it draws the whole tree.
		body_connected_to_neck.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
