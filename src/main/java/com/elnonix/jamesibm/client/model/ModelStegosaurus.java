/*
 * Builds a Stegosaurus model from named parts on a 256 by 128 texture and poses it each frame.
 * createBodyLayer describes the boxes and pivots, and the constructor finds the baked parts again
 * by the same names. setupAnim first shows or hides the saddle-bag chest boxes, based on whether
 * the entity is a StegosaurusEntity with the chest upgrade. It then runs the shared animation
 * helper with this instance's playback state and applies head look. renderToBuffer draws
 * everything under the stegosaurus part.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.StegosaurusAnimation;
import com.elnonix.jamesibm.entity.StegosaurusEntity;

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

public class ModelStegosaurus<T extends LivingEntity> extends HierarchicalModel<T>
{
	/**
	 * Layer key "fossils_origins:model_stegosaurus", layer "main", which links this model to
	 * createBodyLayer.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath( "fossils_origins", "model_stegosaurus" ), "main"
	);
	/**
	 * Loaded once for the class from StegosaurusAnimation; all instances share the map, while each
	 * one keeps its own animationState and lastAction.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations( StegosaurusAnimation.class );
	private final AnimationState animationState = new AnimationState();
	/**
	 * Integer.MIN_VALUE before the first frame; after that it holds the value animate returned and
	 * is fed back to it.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart stegosaurus;
	public final ModelPart body_connected_to_head;
	public final ModelPart Body;
	public final ModelPart chest;
	public final ModelPart head;
	public final ModelPart tail_connected_to_body;
	public final ModelPart left_leg;
	public final ModelPart left_knee;
	public final ModelPart right_leg;
	public final ModelPart right_knee;
	public final ModelPart right_arm;
	public final ModelPart right_elbow;
	public final ModelPart left_arm;
	public final ModelPart left_elbow;

	/**
	 * The names must match createBodyLayer exactly, or getChild throws. The cube_r parts under
	 * knees and elbows are only reachable through those parents.
	 */
	public ModelStegosaurus( ModelPart root )
	{
		this.rootPart = root;
		this.stegosaurus = root.getChild( "stegosaurus" );
		this.body_connected_to_head = this.stegosaurus.getChild( "body_connected_to_head" );
		this.Body = this.body_connected_to_head.getChild( "Body" );
		this.chest = this.Body.getChild( "chest" );
		this.head = this.body_connected_to_head.getChild( "head" );
		this.tail_connected_to_body = this.body_connected_to_head.getChild( "tail_connected_to_body" );
		this.left_leg = this.stegosaurus.getChild( "left_leg" );
		this.left_knee = this.left_leg.getChild( "left_knee" );
		this.right_leg = this.stegosaurus.getChild( "right_leg" );
		this.right_knee = this.right_leg.getChild( "right_knee" );
		this.right_arm = this.stegosaurus.getChild( "right_arm" );
		this.right_elbow = this.right_arm.getChild( "right_elbow" );
		this.left_arm = this.stegosaurus.getChild( "left_arm" );
		this.left_elbow = this.left_arm.getChild( "left_elbow" );
	}

	public static LayerDefinition createBodyLayer()
	{
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// In entity model space, y 24 is the ground line, so everything below is placed relative
		// to the feet. For example, body_connected_to_head at -30 ends up at y -6.
		PartDefinition stegosaurus = partdefinition.addOrReplaceChild( "stegosaurus", CubeListBuilder.create(), PartPose.offset( 0.0F, 24.0F, 0.0F ) );

		// Empty pivot that joins body, head and tail, so one rotation here moves all three.
		PartDefinition body_connected_to_head = stegosaurus.addOrReplaceChild( "body_connected_to_head", CubeListBuilder.create(), PartPose.offset( 0.0F, -30.0F, 13.0F ) );

		// The two plate boxes are 0 wide, which makes them flat planes. They stand at x +3 and -3,
		// one step apart in z, and the second uses a mirrored texture.
		PartDefinition Body = body_connected_to_head.addOrReplaceChild( "Body", CubeListBuilder.create().texOffs( 0, 50 ).addBox( -15.0F, -17.0F, -31.0F, 30.0F, 34.0F, 44.0F, new CubeDeformation( 0.0F ) ).texOffs( 177, 72 ).addBox( 3.0F, -38.0F, -23.0F, 0.0F, 21.0F, 35.0F, new CubeDeformation( 0.0F ) ).texOffs( 177, 72 ).mirror().addBox( -3.0F, -38.0F, -24.0F, 0.0F, 21.0F, 35.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( 0.0F, 0.0F, 0.0F ) );

		// The four bag boxes span x 15 to 20 and -20 to -15, just outside Body's -15 to 15, so
		// they hang on its sides. The 1×3×2 boxes sit on their outer faces.
		Body.addOrReplaceChild( "chest", CubeListBuilder.create().texOffs( 53, 4 ).addBox( 15.0F, 4.0F, -22.0F, 5.0F, 7.0F, 17.0F, new CubeDeformation( 0.0F ) ).texOffs( 53, 4 ).addBox( 15.0F, -5.0F, -22.0F, 5.0F, 7.0F, 17.0F, new CubeDeformation( 0.0F ) ).texOffs( 53, 4 ).addBox( -20.0F, 4.0F, -22.0F, 5.0F, 7.0F, 17.0F, new CubeDeformation( 0.0F ) ).texOffs( 53, 4 ).addBox( -20.0F, -5.0F, -22.0F, 5.0F, 7.0F, 17.0F, new CubeDeformation( 0.0F ) ).texOffs( 63, 16 ).addBox( -21.0F, -2.0F, -14.6F, 1.0F, 3.0F, 2.0F, new CubeDeformation( 0.0F ) ).texOffs( 63, 16 ).addBox( 20.0F, -2.0F, -14.6F, 1.0F, 3.0F, 2.0F, new CubeDeformation( 0.0F ) ).texOffs( 63, 16 ).addBox( 20.0F, 7.0F, -14.6F, 1.0F, 3.0F, 2.0F, new CubeDeformation( 0.0F ) ).texOffs( 63, 16 ).addBox( -21.0F, 7.0F, -14.6F, 1.0F, 3.0F, 2.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, 0.0F, 0.0F ) );

		// Skull and snout are one part, with two flat crest plates at x ±2; the head is pivoted at
		// the body's front, z -31.
		body_connected_to_head.addOrReplaceChild( "head", CubeListBuilder.create().texOffs( 0, 71 ).addBox( -4.0F, -8.0F, -9.0F, 8.0F, 14.0F, 9.0F, new CubeDeformation( 0.0F ) ).texOffs( 243, 93 ).addBox( 2.0F, -16.0F, -7.0F, 0.0F, 8.0F, 6.0F, new CubeDeformation( 0.0F ) ).texOffs( 243, 93 ).mirror().addBox( -2.0F, -16.0F, -7.0F, 0.0F, 8.0F, 6.0F, new CubeDeformation( 0.0F ) ).mirror( false ).texOffs( 0, 0 ).addBox( -4.0F, -2.0F, -24.0F, 8.0F, 8.0F, 15.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, 11.0F, -31.0F ) );

		// Plates are flat boxes 0 wide. The two plates start at z 3 and z 1, so they are
		// staggered.
		body_connected_to_head.addOrReplaceChild( "tail_connected_to_body", CubeListBuilder.create().texOffs( 104, 65 ).addBox( -8.0F, -5.0F, 0.0F, 16.0F, 18.0F, 11.0F, new CubeDeformation( 0.0F ) ).texOffs( 176, 42 ).addBox( 2.0F, -20.0F, 3.0F, 0.0F, 15.0F, 40.0F, new CubeDeformation( 0.0F ) ).texOffs( 176, 42 ).addBox( -2.0F, -20.0F, 1.0F, 0.0F, 15.0F, 40.0F, new CubeDeformation( 0.0F ) ).texOffs( 186, 0 ).addBox( -4.0F, -5.0F, 11.0F, 8.0F, 11.0F, 27.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 0.0F, -9.0F, 13.0F ) );

		// Pivot at x 19, so the leg box (-4 to 4) covers x 15 to 23, outside the body's 30-unit
		// width.
		PartDefinition left_leg = stegosaurus.addOrReplaceChild( "left_leg", CubeListBuilder.create().texOffs( 130, 0 ).addBox( -4.0F, -2.0F, -9.0F, 8.0F, 24.0F, 20.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 19.0F, -37.0F, 19.0F ) );

		// Empty knee pivot; cube_r1 below gives the lower leg its fixed backward tilt.
		PartDefinition left_knee = left_leg.addOrReplaceChild( "left_knee", CubeListBuilder.create(), PartPose.offset( -2.0F, 19.0F, 8.0F ) );

		// Offset (2, -11, 4) moves the tilt pivot back up from the knee, so the -0.2618 rad (-15°)
		// shin tilt turns around a point 8 units below the leg's pivot.
		left_knee.addOrReplaceChild( "cube_r1", CubeListBuilder.create().texOffs( 228, 51 ).addBox( -4.0F, 9.0F, -4.0F, 5.0F, 22.0F, 9.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 2.0F, -11.0F, 4.0F, -0.2618F, 0.0F, 0.0F ) );

		PartDefinition right_leg = stegosaurus.addOrReplaceChild( "right_leg", CubeListBuilder.create().texOffs( 130, 0 ).mirror().addBox( -4.0F, -2.0F, -9.0F, 8.0F, 24.0F, 20.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( -19.0F, -37.0F, 19.0F ) );

		PartDefinition right_knee = right_leg.addOrReplaceChild( "right_knee", CubeListBuilder.create(), PartPose.offset( 2.0F, 19.0F, 8.0F ) );

		right_knee.addOrReplaceChild( "cube_r2", CubeListBuilder.create().texOffs( 228, 51 ).mirror().addBox( -1.0F, 9.0F, -4.0F, 5.0F, 22.0F, 9.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offsetAndRotation( -2.0F, -11.0F, 4.0F, -0.2618F, 0.0F, 0.0F ) );

		// Mirrored copy of left_arm's texture area, at x -15 instead of 15.
		PartDefinition right_arm = stegosaurus.addOrReplaceChild( "right_arm", CubeListBuilder.create().texOffs( 0, 48 ).mirror().addBox( -4.0F, -3.0F, -5.0F, 8.0F, 12.0F, 11.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offset( -15.0F, -18.0F, -16.0F ) );

		// Empty elbow pivot, 7 units below the shoulder.
		PartDefinition right_elbow = right_arm.addOrReplaceChild( "right_elbow", CubeListBuilder.create(), PartPose.offset( 1.0F, 7.0F, 2.0F ) );

		// Fixed -0.3054 rad (about -17.5°) tilt of the forearm around a point 2 units below the
		// elbow.
		right_elbow.addOrReplaceChild( "cube_r3", CubeListBuilder.create().texOffs( 0, 27 ).mirror().addBox( -1.0F, -3.0F, -3.0F, 5.0F, 13.0F, 8.0F, new CubeDeformation( 0.0F ) ).mirror( false ), PartPose.offsetAndRotation( -1.0F, 2.0F, 0.0F, -0.3054F, 0.0F, 0.0F ) );

		PartDefinition left_arm = stegosaurus.addOrReplaceChild( "left_arm", CubeListBuilder.create().texOffs( 0, 48 ).addBox( -4.0F, -3.0F, -5.0F, 8.0F, 12.0F, 11.0F, new CubeDeformation( 0.0F ) ), PartPose.offset( 15.0F, -18.0F, -16.0F ) );

		PartDefinition left_elbow = left_arm.addOrReplaceChild( "left_elbow", CubeListBuilder.create(), PartPose.offset( -1.0F, 7.0F, 2.0F ) );

		left_elbow.addOrReplaceChild( "cube_r4", CubeListBuilder.create().texOffs( 0, 27 ).addBox( -4.0F, -3.0F, -3.0F, 5.0F, 13.0F, 8.0F, new CubeDeformation( 0.0F ) ), PartPose.offsetAndRotation( 1.0F, 2.0F, 0.0F, -0.3054F, 0.0F, 0.0F ) );

		// Texture is 128 high, so all texOffs v values here stay below 128.
		return LayerDefinition.create( meshdefinition, 256, 128 );
	}

	@Override
	public ModelPart root()
	{
		return this.rootPart;
	}

	@Override
	public void setupAnim( T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch )
	{
		// The pattern match gives false for any other entity type, so the chest stays hidden. It
		// is set before animate on every frame, and a hidden part is skipped together with its
		// children when drawn.
		this.chest.visible = entity instanceof StegosaurusEntity stegosaurusEntity && stegosaurusEntity.hasChestUpgrade();
		// The subtree root passed here is stegosaurus; the return value becomes lastAction for the
		// next frame.
		this.lastAction = DinosaurModelAnimationHelper.animate( this, this.stegosaurus, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS );
		// Runs last, after the animation for this frame.
		DinosaurModelAnimationHelper.applyHeadLook( this.head, netHeadYaw, headPitch );
	}

	@Override
	public void renderToBuffer( PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color )
	{
		// Draws from stegosaurus, the only child of the root, so the ground offset of 24 is
		// applied.
		this.stegosaurus.render( poseStack, vertexConsumer, packedLight, packedOverlay, color );
	}
}
