/*
 * Builds and drives a cube-based creature model for the game client. createBodyLayer defines the
 * part tree on a 256 by 128 texture: a root whose one child carries a midsection, the body, neck,
 * head and arms, two tail segments, and two legs of leg, knee and foot. The constructor looks that
 * same tree up by name so each part can be posed directly. Each frame setupAnim passes the top
 * part, the entity and the animation table to DinosaurModelAnimationHelper, keeps the returned
 * action value for the next frame, then applies head look to head. renderToBuffer draws from the
 * top part down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.FA_TR_TherizinoAnimation;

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

public class ModelFA_TR_Therizino<T extends LivingEntity>
extends HierarchicalModel<T>
implements GrowthAnchoredModel {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(
                    ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_fa_tr_therizino"),
                    "main");
    /**
     * Loaded once per class from the animation class and shared by every instance of this model;
     * the whole map is handed to animate on each frame.
     */
    private static final Map<Integer, AnimationDefinition> ANIMATIONS =
            DinosaurModelAnimationHelper.loadAnimations(
                    FA_TR_TherizinoAnimation.class);

    /**
     * Both fields live on the model instance rather than on an entity: animationState is passed to
     * animate every frame, and lastAction holds what animate returned last frame, starting at
     * Integer.MIN_VALUE before the first call.
     */
    private final AnimationState animationState = new AnimationState();
    private int lastAction = Integer.MIN_VALUE;

    private final ModelPart rootPart;
    /**
     * Set to 25 in the constructor and only read through getGrowthRootOffsetY.
     */
    private final float growthRootOffsetY;

    /**
     * Public handles on every named part except the root, so animation code can set their poses;
     * the cube_r parts from createBodyLayer are not kept.
     */
    public final ModelPart body_connected_to_neck;
    public final ModelPart midsec;
    public final ModelPart body;
    public final ModelPart neck_connected_to_head;
    public final ModelPart head;
    public final ModelPart left_arm;
    public final ModelPart right_arm;
    public final ModelPart tail_connected_to_body;
    public final ModelPart tail_connected_to_tail;
    public final ModelPart left_leg;
    public final ModelPart left_knee;
    public final ModelPart left_foot;
    public final ModelPart right_leg;
    public final ModelPart right_knee;
    public final ModelPart right_foot;

    /**
     * Each getChild runs on the parent field assigned just above it, following the nesting
     * createBodyLayer builds, so parents must be assigned first. A part that is renamed or looked
     * up on the wrong parent makes ModelPart.getChild throw when the model is built.
     */
    public ModelFA_TR_Therizino(ModelPart root) {
        this.rootPart = root;
        this.growthRootOffsetY = 25.0f;
        this.body_connected_to_neck = root.getChild("body_connected_to_neck");
        this.midsec = body_connected_to_neck.getChild("midsec");
        this.body = midsec.getChild("body");
        this.neck_connected_to_head = body.getChild("neck_connected_to_head");
        this.head = neck_connected_to_head.getChild("head");
        this.left_arm = body.getChild("left_arm");
        this.right_arm = body.getChild("right_arm");
        this.tail_connected_to_body = midsec.getChild("tail_connected_to_body");
        this.tail_connected_to_tail = tail_connected_to_body.getChild("tail_connected_to_tail");
        this.left_leg = body_connected_to_neck.getChild("left_leg");
        this.left_knee = left_leg.getChild("left_knee");
        this.left_foot = left_knee.getChild("left_foot");
        this.right_leg = body_connected_to_neck.getChild("right_leg");
        this.right_knee = right_leg.getChild("right_knee");
        this.right_foot = right_knee.getChild("right_foot");
    }

    public ModelPart root() {
        return this.rootPart;
    }

    @Override
    public float getGrowthRootOffsetY() {
        return growthRootOffsetY;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Pivot sits 16 units up and 13 back from the root, and every other part hangs below this
        // one, so moving it moves the whole model.
        PartDefinition body_connected_to_neck = partdefinition.addOrReplaceChild("body_connected_to_neck", CubeListBuilder.create(), PartPose.offset(0.0F, -16.0F, 13.0F));

        // Holds no cubes and has a zero offset; it only groups the torso box, body and tail so
        // they turn together about this pivot.
        PartDefinition midsec = body_connected_to_neck.addOrReplaceChild("midsec", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Rotations are in radians: -0.3491 tilts the torso box about 20 degrees about the X axis.
        midsec.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(26, 77).addBox(-9.0F, -11.0F, -16.0F, 18.0F, 28.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3491F, 0.0F, 0.0F));

        PartDefinition body = midsec.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -8.0357F, -9.0125F));

        // The body pivot (0, -8.0357, -9.0125) and this offset (0, 8.0357, 9.0125) cancel, so the
        // chest box is placed as if at the midsec origin while still rotating with body; changing
        // one without the other shifts the box.
        body.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 23).addBox(-7.0F, -8.0F, -28.0F, 14.0F, 22.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 8.0357F, 9.0125F, -0.4800F, 0.0F, 0.0F));

        // Adding body's offset gives a pivot of (0, -13, -25) in midsec space; the 37-tall box
        // runs from y 4 up to y -33, and head is pivoted at y -32 near its top.
        PartDefinition neck_connected_to_head = body.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create().texOffs(0, 82).addBox(-2.0F, -33.0F, -6.0F, 4.0F, 37.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.9643F, -15.9875F));

        neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.0F, -14.0F, 5.0F, 7.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -32.0F, -3.0F));

        // Five boxes share one part, two of them flat 2 by 2 planes with zero depth; the arm is
        // pitched 0.7418 rad (about 42.5 degrees) and rolled -0.3054 rad about Z.
        body.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(68, 32).addBox(-1.0F, 12.0F, -39.0F, 2.0F, 6.0F, 26.0F, new CubeDeformation(0.0F))
                .texOffs(95, 60).addBox(-1.0F, 12.0F, -33.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(95, 60).addBox(-1.0F, 16.0F, -30.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(108, 92).addBox(-1.0F, -3.0F, -13.0F, 2.0F, 20.0F, 16.0F, new CubeDeformation(0.0F))
                .texOffs(146, 103).addBox(-1.0F, -3.0F, -13.0F, 2.0F, 15.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.0F, 7.0357F, -15.9875F, 0.7418F, 0.0F, -0.3054F));

        // Same boxes as left_arm, each wrapped in mirror() so its texture flips, with
        // mirror(false) resetting before the next box; the pivot x goes from 8 to -8 and the Z
        // roll from -0.3054 to 0.3054.
        body.addOrReplaceChild("right_arm", CubeListBuilder.create().mirror().texOffs(68, 32).addBox(-1.0F, 12.0F, -39.0F, 2.0F, 6.0F, 26.0F, new CubeDeformation(0.0F)).mirror(false)
                .mirror().texOffs(95, 60).addBox(-1.0F, 12.0F, -33.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .mirror().texOffs(95, 60).addBox(-1.0F, 16.0F, -30.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .mirror().texOffs(108, 92).addBox(-1.0F, -3.0F, -13.0F, 2.0F, 20.0F, 16.0F, new CubeDeformation(0.0F)).mirror(false)
                .mirror().texOffs(146, 103).addBox(-1.0F, -3.0F, -13.0F, 2.0F, 15.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-8.0F, 7.0357F, -15.9875F, 0.7418F, 0.0F, 0.3054F));

        PartDefinition tail_connected_to_body = midsec.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 2.0F, 5.0F));

        tail_connected_to_body.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(210, 0).addBox(-6.0F, -11.0F, 0.0F, 12.0F, 20.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.4363F, 0.0F, 0.0F));

        // Pivoted at z 11, the far end of cube_r3's 11-deep box, and tilted by the same -0.4363
        // rad, so the two tail segments meet end to end.
        tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail", CubeListBuilder.create().texOffs(170, 31).addBox(-3.0F, -6.0F, 0.0F, 6.0F, 10.0F, 37.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 1.0F, 11.0F, -0.4363F, 0.0F, 0.0F));

        PartDefinition left_leg = body_connected_to_neck.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(167, 31).addBox(-3.0F, -5.0F, -7.0F, 6.0F, 23.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(12.0F, 3.0F, -1.0F));

        PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(-1.0F, 12.7344F, 4.2686F));

        // left_knee's pivot (-1, 12.7344, 4.2686) and this offset (1, -12.7344, -4.2686) cancel,
        // placing the shin box in left_leg space while it bends about the knee pivot; left_foot's
        // z of -4.2686 likewise cancels the knee's z.
        left_knee.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(234, 33).addBox(-3.0F, 7.0F, 5.5F, 4.0F, 28.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.0F, -12.7344F, -4.2686F, -0.3054F, 0.0F, 0.0F));

        left_knee.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(204, 78).addBox(-5.0F, -2.0F, -12.0F, 10.0F, 5.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 21.2656F, -4.2686F));

        PartDefinition right_leg = body_connected_to_neck.addOrReplaceChild("right_leg", CubeListBuilder.create().mirror().texOffs(167, 31).addBox(-3.0F, -5.0F, -7.0F, 6.0F, 23.0F, 14.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-12.0F, 3.0F, -1.0F));

        // Uses (1, 13, 4) where the left knee uses (-1, 12.7344, 4.2686); cube_r5 and right_foot
        // cancel these values, so this side is consistent within itself.
        PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(1.0F, 13.0F, 4.0F));

        right_knee.addOrReplaceChild("cube_r5", CubeListBuilder.create().mirror().texOffs(234, 33).addBox(-1.0F, 7.0F, 5.5F, 4.0F, 28.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-1.0F, -13.0F, -4.0F, -0.3054F, 0.0F, 0.0F));

        right_knee.addOrReplaceChild("right_foot", CubeListBuilder.create().mirror().texOffs(204, 78).addBox(-5.0F, -2.0F, -12.0F, 10.0F, 5.0F, 16.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 21.0F, -4.0F));

        // Every texOffs above is a pixel position in a texture of this width and height.
        return LayerDefinition.create(meshdefinition, 256, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // animate receives the previous lastAction and its return value replaces it, carrying the
        // value into the next frame.
        lastAction = DinosaurModelAnimationHelper.animate(this, body_connected_to_neck, entity, animationState, lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
        // Called after animate, so whatever it sets on head comes after this frame's animation
        // pose.
        DinosaurModelAnimationHelper.applyHeadLook(head, netHeadYaw, headPitch);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int color) {
        // Only body_connected_to_neck is drawn; the root holds no cubes and no other child, so
        // every cube is still drawn, but a pose set on the root part itself is not applied.
        body_connected_to_neck.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
