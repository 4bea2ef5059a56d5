/*
 * Defines the box geometry of a two-legged dinosaur model and animates it through the shared
 * helper. createBodyLayer builds a part tree, textured at 256×256, with a single body part under
 * the root. The constructor looks up the named parts in that tree again and keeps them as fields.
 * Each frame, setupAnim plays the clip for the entity's action from a table loaded once from
 * CarnotaurusAnimation and then adds a head turn. renderToBuffer draws everything by rendering
 * body.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.CarnotaurusAnimation;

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

public class ModelCarnotaurus<T extends LivingEntity> extends HierarchicalModel<T> {

    /**
     * Key under which this mesh's layer definition is looked up.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_carnotaurus"), "main");

    /**
     * Loaded once when the class initializes and shared by every instance; it maps action ids to
     * clips, with gaps already filled.
     */
    private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(CarnotaurusAnimation.class);
    private final AnimationState animationState = new AnimationState();
    /**
     * Holds the action the helper returned for the last frame; it is Integer.MIN_VALUE before the
     * first frame.
     */
    private int lastAction = Integer.MIN_VALUE;
    private final ModelPart rootPart;
    public final ModelPart body;
	public final ModelPart body2;
	public final ModelPart body_connected_to_body;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	public final ModelPart lower;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail_connected_to_body;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart left_foot;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_foot;

    /**
     * Each name must match a part created in createBodyLayer, reached through the same parent; a
     * missing or misspelled name makes getChild fail when the model is constructed.
     */
    public ModelCarnotaurus(ModelPart root) {
        this.rootPart = root;
        this.body = root.getChild("body");
		this.body2 = body.getChild("body2");
		this.body_connected_to_body = body2.getChild("body_connected_to_body");
		this.neck_connected_to_head = body_connected_to_body.getChild("neck_connected_to_head");
		this.head = neck_connected_to_head.getChild("head");
		this.lower = head.getChild("lower");
		this.tail_connected_to_body = body2.getChild("tail_connected_to_body");
		this.tail_connected_to_tail_connected_to_body = tail_connected_to_body.getChild("tail_connected_to_tail_connected_to_body");
		this.left_leg = body.getChild("left_leg");
		this.left_knee = left_leg.getChild("left_knee");
		this.left_foot = left_knee.getChild("left_foot");
		this.right_leg = body.getChild("right_leg");
		this.right_knee = right_leg.getChild("right_knee");
		this.right_foot = right_knee.getChild("right_foot");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Everything hangs off this empty part, whose pivot is 23 pixels up and 3 toward the head;
        // the head lies along -z and the tail along +z.
        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -23.0F, -3.0F));

        // Texture offsets must leave room for a box's unwrapped faces: a 20×36×27 box at (82, 65)
        // spans 2×(27+20) = 94 wide and 27+36 = 63 tall, ending at 176 and 128.
        PartDefinition body2 = body.addOrReplaceChild("body2", CubeListBuilder.create().texOffs(82, 65).addBox(-10.0F, -16.0F, -10.0F, 20.0F, 36.0F, 27.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition body_connected_to_body = body2.addOrReplaceChild("body_connected_to_body", CubeListBuilder.create(), PartPose.offset(0.0F, 1.5122F, -8.2134F));

        // mirror() flips the texture for the second box and mirror(false) resets it. With the
        // part's x offset of 10, the two boxes span x 8..10 and -10..-8, a symmetric pair, tilted
        // -0.7854 rad (-45°).
        PartDefinition cube_r1 = body_connected_to_body.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(83, 76).addBox(-2.0F, -3.9829F, -1.2611F, 2.0F, 5.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(83, 76).mirror().addBox(-20.0F, -3.9829F, -1.2611F, 2.0F, 5.0F, 11.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(10.0F, 8.0F, -20.0F, -0.7854F, 0.0F, 0.0F));

        // This offset nearly cancels the parent's pivot of (0, 1.5122, -8.2134), leaving the box 1
        // pixel forward of body2's origin, tilted -0.1309 rad (-7.5°).
        PartDefinition cube_r2 = body_connected_to_body.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 72).addBox(-8.0F, -13.0F, -32.0F, 16.0F, 31.0F, 25.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -1.5122F, 7.2134F, -0.1309F, 0.0F, 0.0F));

        PartDefinition neck_connected_to_head = body_connected_to_body.addOrReplaceChild("neck_connected_to_head", CubeListBuilder.create(), PartPose.offset(0.0F, -11.5122F, -22.2867F));

        PartDefinition cube_r3 = neck_connected_to_head.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(56, 0).addBox(-3.0F, -7.0F, -16.0F, 6.0F, 16.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3054F, 0.0F, 0.0F));

        // head carries the lower jaw as a child, so the turn applyHeadLook gives head also moves
        // the jaw.
        PartDefinition head = neck_connected_to_head.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -5.0F, -20.0F, 8.0F, 16.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -6.25F, -13.5F));

        // cube_r4 and cube_r5 mirror each other across x = 0, spanning x 2..4 and -4..-2, and are
        // tilted +0.3491 and -0.3491 rad (±20°) about z.
        PartDefinition cube_r4 = head.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(36, 5).mirror().addBox(0.0F, -9.0F, -10.0F, 2.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(2.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.3491F));

        PartDefinition cube_r5 = head.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(36, 5).addBox(-2.0F, -9.0F, -10.0F, 2.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.3491F));

        PartDefinition lower = head.addOrReplaceChild("lower", CubeListBuilder.create().texOffs(0, 36).addBox(-3.5F, 0.0F, -18.0F, 7.0F, 4.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 9.0F, 0.0F));

        PartDefinition tail_connected_to_body = body2.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(194, 88).addBox(-6.0F, -10.0F, 0.0F, 12.0F, 21.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -6.0F, 17.0F));

        // Second tail segment: an 8×13×57 box at (0, 186) unwraps to 130×70, reaching exactly the
        // 256-pixel texture height.
        PartDefinition tail_connected_to_tail_connected_to_body = tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail_connected_to_body", CubeListBuilder.create().texOffs(0, 186).addBox(-4.0F, 0.0F, 0.0F, 8.0F, 13.0F, 57.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -10.0F, 19.0F));

        PartDefinition left_leg = body.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(13.0F, -3.0F, 2.0F));

        PartDefinition cube_r6 = left_leg.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(210, 209).addBox(-3.0F, -5.0F, -8.0F, 6.0F, 30.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.2618F, 0.0F, 0.0F));

        // The knee pivot is 20 down and 4 back from the hip. cube_r7's -20 y offset cancels it, so
        // the shin box pivots at the same point as the thigh box and both tilt -0.2618 rad (-15°).
        PartDefinition left_knee = left_leg.addOrReplaceChild("left_knee", CubeListBuilder.create(), PartPose.offset(0.0F, 20.0F, 4.0F));

        PartDefinition cube_r7 = left_knee.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(182, 212).addBox(-3.0F, 14.0F, 1.0F, 4.0F, 34.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -20.0F, 0.0F, -0.2618F, 0.0F, 0.0F));

        PartDefinition left_foot = left_knee.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(194, 183).addBox(-6.0F, -1.0F, -14.0F, 10.0F, 5.0F, 21.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 26.0F, -6.0F));

        // The right leg mirrors the left across x = 0: its pivot x is -13, and its boxes are
        // shifted to match, for example the shin spans -1..3 against the left's -3..1.
        PartDefinition right_leg = body.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-13.0F, -3.0F, 2.0F));

        PartDefinition cube_r8 = right_leg.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(210, 209).mirror().addBox(-3.0F, -5.0F, -8.0F, 6.0F, 30.0F, 17.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -0.2618F, 0.0F, 0.0F));

        PartDefinition right_knee = right_leg.addOrReplaceChild("right_knee", CubeListBuilder.create(), PartPose.offset(0.0F, 20.0F, 4.0F));

        PartDefinition cube_r9 = right_knee.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(182, 212).mirror().addBox(-1.0F, 14.0F, 1.0F, 4.0F, 34.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, -20.0F, 0.0F, -0.2618F, 0.0F, 0.0F));

        PartDefinition right_foot = right_knee.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(194, 183).mirror().addBox(-4.0F, -1.0F, -14.0F, 10.0F, 5.0F, 21.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 26.0F, -6.0F));

        // UV coordinates are scaled against this 256×256 size.
        return LayerDefinition.create(meshdefinition, 256, 256);
    }
    
    /**
     * Returns the full mesh root rather than body; keyframe animations look up animated parts by
     * name under this part.
     */
    public ModelPart root() {
        return rootPart;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The pose is set first and the head turn added second, because animate resets every part
        // under body and would erase a head turn applied before it. body is passed as the reset
        // root, and every other part in the tree sits under it.
        this.lastAction = DinosaurModelAnimationHelper.animate(this, body, entity, animationState, lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
        DinosaurModelAnimationHelper.applyHeadLook(head, netHeadYaw, headPitch);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // The mesh root's only child is body, so rendering body draws the whole model.
        body.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}
