/*
 * Builds a three-dimensional Spinosaurus model as a tree of named parts and poses it every frame.
 * createBodyLayer describes the boxes and pivots on a 256 by 256 texture, and the game bakes that
 * description into the ModelPart tree passed to the constructor. The constructor then finds the
 * parts again by the same string names. setupAnim first hands animation to
 * DinosaurModelAnimationHelper, using a map shared by the class and a playback state kept by this
 * instance, then sets crest visibility and head look. renderToBuffer draws the tree from
 * body_connected_to_neck down.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.SpinosaurusAnimation;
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

public class ModelSpinosaurus<T extends LivingEntity> extends HierarchicalModel<T>
{
	/**
	 * Key under which the layer from createBodyLayer is registered and looked up: namespace
	 * "fossils_origins", path "model_spinosaurus", layer "main".
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath( "fossils_origins", "model_spinosaurus" ), "main"
	);
	/**
	 * Built once, when the class loads, from SpinosaurusAnimation and shared by every instance;
	 * setupAnim only reads it through the helper.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations( SpinosaurusAnimation.class );
	private final AnimationState animationState = new AnimationState();
	/**
	 * Integer.MIN_VALUE until the first setupAnim call; after that it holds what animate returned
	 * and is passed back to it on the next frame.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart body_connected_to_neck;
	public final ModelPart MainBody;
	public final ModelPart neck_connected_to_neck_connected_to_head;
	public final ModelPart neck_connected_to_head;
	public final ModelPart head;
	/**
	 * Private because only setupAnim uses it, to switch the crest on or off by gender.
	 */
	private final ModelPart headCrest;
	public final ModelPart lower;
	public final ModelPart rightArm;
	public final ModelPart leftArm;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart left_foot;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_foot;

	/**
	 * Each getChild name must match a name given in createBodyLayer, or getChild throws while the
	 * model is built. The cube_r parts have no fields and stay reachable only through their
	 * parents.
	 */
	public ModelSpinosaurus( ModelPart root )
	{
		this.rootPart = root;
		this.body_connected_to_neck = root.getChild( "body_connected_to_neck" );
		this.MainBody = this.body_connected_to_neck.getChild( "MainBody" );
		this.neck_connected_to_neck_connected_to_head = this.MainBody.getChild( "neck_connected_to_neck_connected_to_head" );
		this.neck_connected_to_head = this.neck_connected_to_neck_connected_to_head.getChild( "neck_connected_to_head" );
		this.head = this.neck_connected_to_head.getChild( "head" );
		this.headCrest = this.head.getChild( "head_crest" );
		this.lower = this.head.getChild( "lower" );
		this.rightArm = this.neck_connected_to_neck_connected_to_head.getChild( "rightArm" );
		this.leftArm = this.neck_connected_to_neck_connected_to_head.getChild( "leftArm" );
		this.tail_connected_to_body = this.MainBody.getChild( "tail_connected_to_body" );
		this.tail_connected_to_tail = this.tail_connected_to_body.getChild( "tail_connected_to_tail" );
		this.left_leg = this.body_connected_to_neck.getChild( "left_leg" );
		this.left_knee = this.left_leg.getChild( "left_knee" );
		this.left_foot = this.left_knee.getChild( "left_foot" );
		this.right_leg = this.body_connected_to_neck.getChild( "right_leg" );
		this.right_knee = this.right_leg.getChild( "right_knee" );
		this.right_foot = this.right_knee.getChild( "right_foot" );
	}

	public static LayerDefinition createBodyLayer()
	{
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Empty pivot with no boxes; the body, neck, tail and both legs hang under it, so moving
		// it moves the whole animal.
		PartDefinition body_connected_to_neck = partdefinition.addOrReplaceChild( "body_connected_to_neck", CubeListBuilder.create(), PartPose.offset( 0.0F, -16.0F, 9.0F ) );

		// Second box is the sail: 2 units thick, rising from y -45 to -22, right on top of the
		// main body box, which starts at y -22.
		PartDefinition MainBody = body_connected_to_neck.addOrReplaceChild( "MainBody", CubeListBuilder.create().texOffs( 0, 187 ).addBox( -12.0F, -22.0F, -30.5F, 24.0F, 30.0F, 39.0F, new CubeDeformation( 0.0F ) ).texOffs( 175, 0 ).addBox( -1.0F, -45.0F, -37.5F, 2.0F, 23.0F, 38.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, 5.0F, 0.5F ) );

		// Tilted about -0.2182 rad (about -12.5°) around x; every neck, head and arm part below
		// inherits this tilt.
		PartDefinition neck_connected_to_neck_connected_to_head = MainBody.addOrReplaceChild( "neck_connected_to_neck_connected_to_head", CubeListBuilder.create().texOffs( 196, 87 ).addBox( -8.0F, -10.0F, -17.0F, 16.0F, 22.0F, 14.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 0.0F, -11.0F, -25.0F, -0.2182F, 0.0F, 0.0F ) );

		PartDefinition neck_connected_to_head = neck_connected_to_neck_connected_to_head.addOrReplaceChild( "neck_connected_to_head", CubeListBuilder.create().texOffs( 214, 61 ).addBox( -4.0F, -8.0F, -13.0F, 8.0F, 13.0F, 13.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, -2.0F, -17.0F ) );

		// The +0.2182 rad here cancels the parent neck's -0.2182 rad, because
		// neck_connected_to_head adds no rotation, so the head sits level with MainBody.
		PartDefinition head = neck_connected_to_head.addOrReplaceChild( "head", CubeListBuilder.create().texOffs( 0, 0 ).addBox( -5.0F, -3.0F, -11.0F, 10.0F, 9.0F, 13.0F, new CubeDeformation( 0.0F ) ).texOffs( 0, 22 ).addBox( -3.0F, 0.0F, -32.0F, 6.0F, 9.0F, 22.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 0.0F, -5.0F, -15.0F, 0.2182F, 0.0F, 0.0F ) );

		// PartPose.ZERO puts the crest on the head's own pivot, so it follows every head movement
		// with no offset.
		head.addOrReplaceChild( "head_crest", CubeListBuilder.create().texOffs( 0, 31 ).addBox( -0.5F, -6.0F, -17.0F, 1.0F, 6.0F, 7.0F, new CubeDeformation( 0.0F ) ), PartPose.ZERO );

		// Separate child of head so the lower jaw can be posed apart from the skull; its pivot is
		// 6 down and 2 back from the head's.
		head.addOrReplaceChild( "lower", CubeListBuilder.create().texOffs( 46, 5 ).addBox( -5.0F, 0.0F, -12.0F, 10.0F, 5.0F, 12.0F, new CubeDeformation( 0.0F ) ).texOffs( 50, 25 ).addBox( -2.5F, 1.0F, -33.9F, 5.0F, 4.0F, 22.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, 6.0F, 2.0F ) );

		// mirror() flips the texture for the boxes after it, and mirror(false) turns that off
		// again; this arm uses the same texture areas as leftArm, at x -12 instead of +12. The
		// claw box has a height of 0, so it is a flat plane.
		neck_connected_to_neck_connected_to_head.addOrReplaceChild( "rightArm", CubeListBuilder.create().texOffs( 236, 166 ).mirror().addBox( -1.0F, -4.0F, -4.5F, 2.0F, 28.0F, 8.0F, new CubeDeformation( 0.0F ) ).mirror( false ).texOffs( 229, 164 ).mirror().addBox( -1.0F, 20.0F, 1.5F, 2.0F, 0.0F, 2.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( -12.0F, 9.0F, -6.0F ) );

		neck_connected_to_neck_connected_to_head.addOrReplaceChild( "leftArm", CubeListBuilder.create().texOffs( 236, 166 ).addBox( -1.0F, -4.0F, -4.5F, 2.0F, 28.0F, 8.0F, new CubeDeformation( 0.0F ) ).texOffs( 229, 164 ).addBox( -1.0F, 20.0F, 1.5F, 2.0F, 0.0F, 2.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 12.0F, 9.0F, -6.0F ) );

		// Empty pivot; cube_r1 and tail_connected_to_tail both turn around this point.
		PartDefinition tail_connected_to_body = MainBody.addOrReplaceChild( "tail_connected_to_body", CubeListBuilder.create(), PartPose.offset( 0.0F, -11.0F, 8.5F ) );

		// Tilted about -0.1745 rad (-10°). Its sibling tail_connected_to_tail does not take this
		// tilt.
		tail_connected_to_body.addOrReplaceChild( "cube_r1", CubeListBuilder.create().texOffs( 178, 213 ).addBox( -7.0F, -2.0F, 0.0F, 14.0F, 18.0F, 25.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 0.0F, -6.0F, 0.0F, -0.1745F, 0.0F, 0.0F ) );

		tail_connected_to_body.addOrReplaceChild( "tail_connected_to_tail", CubeListBuilder.create().texOffs( 132, 148 ).addBox( -4.0F, -4.0F, 0.0F, 8.0F, 9.0F, 54.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, 4.0F, 22.0F ) );

		PartDefinition left_leg = body_connected_to_neck.addOrReplaceChild( "left_leg", CubeListBuilder.create().texOffs( 126, 160 ).mirror().addBox( -6.0F, -4.0F, -8.0F, 12.0F, 24.0F, 18.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( -13.0F, -2.0F, 1.0F ) );

		// Empty pivot for the lower leg and foot.
		PartDefinition left_knee = left_leg.addOrReplaceChild( "left_knee", CubeListBuilder.create(), PartPose.offset( 3.0F, 17.0F, 5.0F ) );

		// Its offset (-3, -17, -5) cancels the knee's (3, 17, 5), so the shin box turns its fixed
		// -0.2618 rad (-15°) around the leg's pivot, not the knee's.
		left_knee.addOrReplaceChild( "cube_r2", CubeListBuilder.create().texOffs( 94, 189 ).mirror().addBox( 0.0F, 11.0F, 5.0F, 6.0F, 27.0F, 10.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offsetAndRotation( -3.0F, -17.0F, -5.0F, -0.2618F, 0.0F, 0.0F ) );

		// A child of the knee, not of cube_r2, so the shin's fixed tilt does not reach the foot.
		left_knee.addOrReplaceChild( "left_foot", CubeListBuilder.create().texOffs( 126, 211 ).addBox( -5.0F, 0.0F, -13.0F, 10.0F, 5.0F, 22.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( -1.0F, 20.0F, -6.0F ) );

		PartDefinition right_leg = body_connected_to_neck.addOrReplaceChild( "right_leg", CubeListBuilder.create().texOffs( 126, 160 ).addBox( -6.0F, -4.0F, -8.0F, 12.0F, 24.0F, 18.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 13.0F, -2.0F, 1.0F ) );

		PartDefinition right_knee = right_leg.addOrReplaceChild( "right_knee", CubeListBuilder.create(), PartPose.offset( -3.0F, 17.0F, 5.0F ) );

		right_knee.addOrReplaceChild( "cube_r3", CubeListBuilder.create().texOffs( 94, 189 ).addBox( -6.0F, 11.0F, 5.0F, 6.0F, 27.0F, 10.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 3.0F, -17.0F, -5.0F, -0.2618F, 0.0F, 0.0F ) );

		right_knee.addOrReplaceChild( "right_foot", CubeListBuilder.create().texOffs( 126, 211 ).mirror().addBox( -5.0F, 0.0F, -13.0F, 10.0F, 5.0F, 22.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( 1.0F, 20.0F, -6.0F ) );

		// Texture size must match the texOffs values above; the largest is at 0,187 with a body
		// box 39 deep.
		return LayerDefinition.create( meshdefinition, 256, 256 );
	}

	@Override
	public ModelPart root()
	{
		return this.rootPart;
	}

	@Override
	public void setupAnim( T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch )
	{
		// The helper receives this model, the subtree root, the per-instance state and the shared
		// map; its return value replaces lastAction for the next frame.
		this.lastAction = DinosaurModelAnimationHelper.animate( this, this.body_connected_to_neck, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS );

		// Called on every frame, so the crest follows the entity's current gender and never keeps
		// an old value.
		this.headCrest.visible = DinosaurGender.isMale( entity );
		// Comes after animate, so the head look is not followed by another animate call in the
		// same frame.
		DinosaurModelAnimationHelper.applyHeadLook( this.head, netHeadYaw, headPitch );
	}

	@Override
	public void renderToBuffer( PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color )
	{
		// Starts at body_connected_to_neck, the only child added to the root in createBodyLayer.
		this.body_connected_to_neck.render( poseStack, vertexConsumer, packedLight, packedOverlay, color );
	}
}
