/*
 * Defines the geometry and per-frame posing of a large four-legged model for any LivingEntity.
 * createBodyLayer builds a part tree on a 256 by 256 texture, with a chain of neck segments ending
 * in a head. The constructor walks the baked copy of that tree by the same child names and keeps a
 * reference to each part. On each frame, setupAnim hands the body and the animation table to
 * DinosaurModelAnimationHelper and stores the int it returns for the next frame. It then sets
 * whether the crest is visible from the entity's gender and applies the head look, and
 * renderToBuffer draws from the single top-level part down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.brachiosaurusAnimation;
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

public class Modelbrachiosaurus<T extends LivingEntity> extends HierarchicalModel<T> {

    /**
     * Identifies the layer this model is baked from: namespace fossils_origins, path
     * modelbrachiosaurus, layer name main.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "modelbrachiosaurus"), "main");

    /**
     * Loaded once, when the class initializes, and shared by every instance; the whole map is
     * handed to animate on every frame.
     */
    private static final Map<Integer, AnimationDefinition> ANIMATIONS =
            DinosaurModelAnimationHelper.loadAnimations(brachiosaurusAnimation.class);

    /**
     * This state and lastAction belong to this model instance rather than to an entity, and carry
     * over from one setupAnim call to the next.
     */
    private final AnimationState animationState = new AnimationState();
    /**
     * Holds Integer.MIN_VALUE until the first setupAnim call; after that it always holds the value
     * animate returned on the previous call.
     */
    private int lastAction = Integer.MIN_VALUE;

	/**
	 * Kept so root() can return the whole baked tree, whose only child is body_connect_to_neck.
	 */
	private final ModelPart rootPart;

    public final ModelPart body_connect_to_neck;
    public final ModelPart left_arm;
    public final ModelPart right_arm;
    public final ModelPart right_leg;
    public final ModelPart left_leg;
    public final ModelPart MainBody;
    public final ModelPart tail_connect_to_tail;
    public final ModelPart tail;
    public final ModelPart tailend;
    public final ModelPart chest;
    public final ModelPart neck_connect_to_neck_connect_to_neck;
    public final ModelPart neck_connect_to_neck;
    public final ModelPart neck_connect_to_neck_connect_to_head;
    public final ModelPart neck_connect_to_head;
    public final ModelPart head;

    /**
     * Unlike the other parts this one is private, and setupAnim only ever sets its visibility.
     */
    private final ModelPart headCrest;

	/**
	 * Each lookup must use the exact name and parent used in createBodyLayer, because
	 * ModelPart.getChild throws when a child is missing. Renaming a part in one place but not the
	 * other fails here, at construction.
	 */
	public Modelbrachiosaurus(ModelPart root) {
        this.rootPart = root;
        this.body_connect_to_neck = root.getChild("body_connect_to_neck");
        this.left_arm = body_connect_to_neck.getChild("left_arm");
        this.right_arm = body_connect_to_neck.getChild("right_arm");
        this.right_leg = body_connect_to_neck.getChild("right_leg");
        this.left_leg = body_connect_to_neck.getChild("left_leg");
        this.MainBody = body_connect_to_neck.getChild("MainBody");
        this.tail_connect_to_tail = MainBody.getChild("tail_connect_to_tail");
        this.tail = tail_connect_to_tail.getChild("tail");
        this.tailend = tail.getChild("tailend");
        this.chest = MainBody.getChild("chest");
        this.neck_connect_to_neck_connect_to_neck = MainBody.getChild("neck_connect_to_neck_connect_to_neck");
        this.neck_connect_to_neck = neck_connect_to_neck_connect_to_neck.getChild("neck_connect_to_neck");
        this.neck_connect_to_neck_connect_to_head = neck_connect_to_neck.getChild("neck_connect_to_neck_connect_to_head");
        this.neck_connect_to_head = neck_connect_to_neck_connect_to_head.getChild("neck_connect_to_head");
        this.head = neck_connect_to_head.getChild("head");
        this.headCrest = head.getChild("head_crest");
	}

	/**
	 * Offsets are in model pixels with y pointing down. Each child's offset and rotation are in
	 * its parent's frame, so moving one part moves every part below it.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// An empty pivot placed 35 pixels up. Every other part hangs from it, so its offset sets
		// the height of the whole model.
		PartDefinition body_connect_to_neck = partdefinition.addOrReplaceChild(
            "body_connect_to_neck",
            CubeListBuilder.create(),
            PartPose.offset(0.0F, -35.0F, 4.0F)
        );

		// The arm pivot sits at y = -35 - 1 = -36 and the box reaches 60 below it, so the foot
		// ends at y = 24, the same line as the legs.
		body_connect_to_neck
                .addOrReplaceChild("left_arm",
                    CubeListBuilder.create()
                        .texOffs(128, 92)
                        .addBox(-8.0F, -8.0F, -8.0F, 16.0F, 68.0F, 16.0F, new CubeDeformation(0.0F)),
                    PartPose.offset(15.0F, -1.0F, -23.0F)
                );

		// mirror() flips the texture on this box so both arms share the region at (128, 92);
		// mirror(false) turns it off again for any box added later.
		body_connect_to_neck
                .addOrReplaceChild("right_arm",
                    CubeListBuilder.create()
                        .texOffs(128, 92)
                        .mirror()
                        .addBox(-8.0F, -8.0F, -8.0F, 16.0F, 68.0F, 16.0F, new CubeDeformation(0.0F)).mirror(false),
                    PartPose.offset(-15.0F, -1.0F, -23.0F)
                );

		// The leg pivot is at -35 + 9 = -26 and the box goes 50 below it, so it ends at y = 24
		// like the arms. It shares the arms' texture region, mirrored on this side.
		body_connect_to_neck
                .addOrReplaceChild("right_leg",
                    CubeListBuilder.create()
                        .texOffs(128, 92)
                        .mirror()
                        .addBox(-8.0F, -13.0F, -8.0F, 16.0F, 63.0F, 16.0F, new CubeDeformation(0.0F)).mirror(false),
                    PartPose.offset(-15.0F, 9.0F, 17.0F)
                );

		body_connect_to_neck.addOrReplaceChild(
            "left_leg",
            CubeListBuilder.create()
                .texOffs(128, 92)
                .addBox(-8.0F, -13.0F, -8.0F, 16.0F, 63.0F, 16.0F, new CubeDeformation(0.0F)),
            PartPose.offset(15.0F, 9.0F, 17.0F)
        );

		PartDefinition MainBody = body_connect_to_neck.addOrReplaceChild(
            "MainBody",
            CubeListBuilder.create()
                .texOffs(0, 186)
                .addBox(-16.0F, -27.0F, -1.0F, 32.0F, 38.0F, 32.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, 9.0F, -3.0F)
        );

		// Tail segments chain backward, each pivot near the far end of the previous box: z 30 on a
		// body box ending at 31, then 20.0945 and 21.1555 on boxes 22 long. Bending one segment
		// therefore carries the rest.
		PartDefinition tail_connect_to_tail = MainBody.addOrReplaceChild(
            "tail_connect_to_tail",
            CubeListBuilder.create()
                .texOffs(0, 147)
                .addBox(-11.0F, -10.0F, -1.0F, 22.0F, 17.0F, 22.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -9.0F, 30.0F)
        );

		// The y offsets -2.0174 here and +0.0174 on tailend add to -2.0, so the tail end's pivot
		// sits two pixels above the connector's.
		PartDefinition tail = tail_connect_to_tail.addOrReplaceChild(
            "tail",
            CubeListBuilder.create()
                .texOffs(0, 114)
                .addBox(-6.0F, -5.5F, 0.0F, 12.0F, 11.0F, 22.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -2.0174F, 20.0945F)
        );

		tail.addOrReplaceChild("tailend",
                CubeListBuilder.create()
                    .texOffs(0, 95)
                    .addBox(-3.0F, -3.5F, 0.0F, 6.0F, 7.0F, 12.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0174F, 21.1555F)
        );

		// In MainBody's frame the chest box spans y -37 to 11 and z -33 to -1. Its bottom lines up
		// with MainBody's (y -27 to 11), and it sits just in front of it.
		MainBody.addOrReplaceChild(
            "chest",
            CubeListBuilder.create()
                .texOffs(128, 176)
                .addBox(-16.0F, -12.0F, -32.0F, 32.0F, 48.0F, 32.0F, new CubeDeformation(0.0F)),
            PartPose.offset(0.0F, -25.0F, -1.0F)
        );

		// Neck segments tilt in turn by -0.0873, -0.1745, 0.2618 and 0.5236 radians about x, and
		// the head by -0.3054. Rotations compound down the chain, so the head rests 0.2182 radians
		// from MainBody. Each child pivot (-30, -29, -20 on boxes 32, 32 and 22 tall) sits just
		// below the top of its parent's box.
		PartDefinition neck_connect_to_neck_connect_to_neck = MainBody.addOrReplaceChild(
            "neck_connect_to_neck_connect_to_neck",
            CubeListBuilder.create()
                .texOffs(0, 28)
                .addBox(-7.0F, -13.0F, -22.0F, 14.0F, 23.0F, 22.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, -12.0F, -31.0F, -0.0873F, 0.0F, 0.0F)
        );

		PartDefinition neck_connect_to_neck = neck_connect_to_neck_connect_to_neck
                .addOrReplaceChild("neck_connect_to_neck",
                    CubeListBuilder.create()
                        .texOffs(192, 0)
                        .addBox(-6.0F, -32.0F, -8.0F, 12.0F, 32.0F, 17.0F, new CubeDeformation(0.0F)),
                    PartPose.offsetAndRotation(0.0F, -11.5F, -14.0F, -0.1745F, 0.0F, 0.0F)
                );

		PartDefinition neck_connect_to_neck_connect_to_head = neck_connect_to_neck.addOrReplaceChild(
            "neck_connect_to_neck_connect_to_head",
            CubeListBuilder.create()
                .texOffs(144, 0)
                .addBox(-5.0F, -32.0F, -6.0F, 10.0F, 32.0F, 14.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, -30.0F, -1.0F, 0.2618F, 0.0F, 0.0F)
        );

		PartDefinition neck_connect_to_head = neck_connect_to_neck_connect_to_head.addOrReplaceChild(
            "neck_connect_to_head",
            CubeListBuilder.create()
                .texOffs(106, 0)
                .addBox(-3.5F, -22.0F, -6.0F, 7.0F, 22.0F, 12.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, -29.0F, 1.0F, 0.5236F, 0.0F, 0.0F)
        );

		PartDefinition head = neck_connect_to_head
                .addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(68, 0)
                        .addBox(-4.0F, -4.0F, -11.0F, 8.0F, 13.0F, 11.0F, new CubeDeformation(0.0F))
                        .texOffs(38, 0)
                        .addBox(-3.0F, 2.0F, -20.0F, 6.0F, 7.0F, 9.0F, new CubeDeformation(0.0F)),
                    PartPose.offsetAndRotation(0.0F, -20.0F, 1.0F, -0.3054F, 0.0F, 0.0F)
                );

		// PartPose.ZERO puts the crest at the head's pivot with no turn of its own, so it follows
		// every head rotation.
		head.addOrReplaceChild("head_crest",
                CubeListBuilder.create()
                    .texOffs(0, 0)
                    .addBox(-2.0F, -11.0F, -17.0F, 4.0F, 13.0F, 15.0F, new CubeDeformation(0.0F)),
                PartPose.ZERO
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
        // animate receives the previous lastAction and returns the value for the next call, so
        // this assignment must stay.
        lastAction = DinosaurModelAnimationHelper.animate(this, body_connect_to_neck, entity, animationState, lastAction,
                limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);

        // The crest is only shown on males.
        headCrest.visible = DinosaurGender.isMale(entity);

        // Runs after animate, so its change to head is written after animate's pose for this
        // frame.
        DinosaurModelAnimationHelper.applyHeadLook(head, netHeadYaw, headPitch);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		 // Draws from body_connect_to_neck rather than root(); as the root's only child it covers
		 // the same parts, and a hidden crest is skipped.
		 body_connect_to_neck.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
