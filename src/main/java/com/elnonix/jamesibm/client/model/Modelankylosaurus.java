/*
 * Defines the ankylosaurus model mesh and poses it each frame. The mesh is a single body part
 * holding the torso, the head, four limbs and a three-segment tail chain. setupAnim takes one of
 * two paths. For a mounted walk it resets the pose and plays the walk keyframes. Otherwise it
 * hands posing to the shared animation helper and keeps the action that helper returns in
 * lastAction, carried from frame to frame. Head look is added on top after either path. The
 * constructor must receive the part tree baked from createBodyLayer, because it looks up every
 * bone by the names defined there.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.ankylosaurusAnimation;
import com.elnonix.jamesibm.entity.AnkylosaurusEntity;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurRideSystem;
import com.elnonix.jamesibm.entity.system.DinosaurSeatAnimationSystem;

import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class Modelankylosaurus<T extends LivingEntity> extends HierarchicalModel<T> {
	/**
	 * Identifies the baked layer for this model; the part names fetched in the constructor must
	 * exist in the layer built by createBodyLayer.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "modelankylosaurus"), "main");
	/**
	 * Degrees-to-radians factor; for example 35 degrees becomes about 0.611 radians.
	 */
	private static final float DEG_TO_RAD = (float) Math.PI / 180F;
	/**
	 * Scratch vector reused by every keyframe evaluation so no vector is allocated per frame;
	 * being static, all instances share it.
	 */
	private static final Vector3f ANIMATION_VECTOR_CACHE = new Vector3f();
	/**
	 * Animations keyed by action id, loaded once from the ankylosaurusAnimation class; a lookup
	 * can return null, which animateMountedWalk handles.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(ankylosaurusAnimation.class);
	private final AnimationState animationState = new AnimationState();
	/**
	 * Starts at Integer.MIN_VALUE so the first frame carries no earlier action; each setupAnim
	 * call overwrites it.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart body;
	public final ModelPart mainbody;
	public final ModelPart head_connected_to_body;
	public final ModelPart left_arm;
	public final ModelPart right_arm;
	public final ModelPart left_leg;
	public final ModelPart right_leg;
	public final ModelPart tail_connected_to_body;
	public final ModelPart tail_connected_to_tail2;
	public final ModelPart tail_connected_to_tail_connected_tail;

	/**
	 * Fetches every bone by name from the baked tree; a name missing from the layer fails here, at
	 * construction, rather than during rendering.
	 */
	public Modelankylosaurus(ModelPart root) {
		this.rootPart = root;
		this.body = root.getChild("body");
		this.mainbody = body.getChild("mainbody");
		this.head_connected_to_body = body.getChild("head_connected_to_body");
		this.left_arm = body.getChild("left_arm");
		this.right_arm = body.getChild("right_arm");
		this.left_leg = body.getChild("left_leg");
		this.right_leg = body.getChild("right_leg");
		this.tail_connected_to_body = body.getChild("tail_connected_to_body");
		// The tail segments are nested, each a child of the one before, so rotating an inner
		// segment also carries every segment beyond it.
		this.tail_connected_to_tail2 = tail_connected_to_body.getChild("tail_connected_to_tail2");
		this.tail_connected_to_tail_connected_tail = tail_connected_to_tail2.getChild("tail_connected_to_tail_connected_tail");
	}

	/**
	 * Every part hangs under body, so rendering body alone draws the whole mesh; the texture sheet
	 * is 256 by 128.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// body has no cubes of its own; it is the pivot that the procedural poses move up and down
		// through body.y.
		PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -8.0F, -2.0F));

		// Torso box of 26 by 34 by 47, plus two 7 by 7 by 54 side rails at x 10 and x -17; the
		// second rail is mirrored so its texture flips.
		PartDefinition mainbody = body.addOrReplaceChild("mainbody", CubeListBuilder.create().texOffs(0, 47).addBox(-13.0F, -18.0F, -25.0F, 26.0F, 34.0F, 47.0F, new CubeDeformation(0.0F))
		.texOffs(134, 33).addBox(10.0F, -7.0F, -27.0F, 7.0F, 7.0F, 54.0F, new CubeDeformation(0.0F))
		.texOffs(134, 33).mirror().addBox(-17.0F, -7.0F, -27.0F, 7.0F, 7.0F, 54.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(0.0F, 0.0F, 0.0F));

		// Head pivot sits at (0, 11, -25) relative to body, and head-look rotations turn the whole
		// head group around this point.
		PartDefinition head_connected_to_body = body.addOrReplaceChild("head_connected_to_body", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -17.0F, -19.0F, 12.0F, 17.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 11.0F, -25.0F));

		// Fixed-rotation child cubes of the head; 0.2618 radians is 15 degrees of pitch.
		PartDefinition cube_r1 = head_connected_to_body.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(0, 75).addBox(-4.0F, -17.0F, -22.0F, 8.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.2618F, 0.0F, 0.0F));

		// cube_r2 and cube_r5 form a mirrored pair at x = 5 and x = -5 with yaw of plus and minus
		// 0.4363 (25 degrees); cube_r3 and cube_r4 pair the same way with 0.48 (about 27.5
		// degrees).
		PartDefinition cube_r2 = head_connected_to_body.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(43, 0).mirror().addBox(-3.0F, -3.0F, -2.0F, 7.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(5.0F, -16.0F, -10.0F, 0.48F, 0.4363F, 0.0F));

		PartDefinition cube_r3 = head_connected_to_body.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(74, 1).mirror().addBox(-2.0F, 9.0F, 3.0F, 5.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(5.0F, -16.0F, -10.0F, -0.3491F, 0.48F, 0.0F));

		PartDefinition cube_r4 = head_connected_to_body.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(74, 1).addBox(-3.0F, 9.0F, 3.0F, 5.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, -16.0F, -10.0F, -0.3491F, -0.48F, 0.0F));

		PartDefinition cube_r5 = head_connected_to_body.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(43, 0).addBox(-4.0F, -3.0F, -2.0F, 7.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, -16.0F, -10.0F, 0.48F, -0.4363F, 0.0F));

		// Limb boxes start at y 0 and extend 16 down from a pivot at y 16, so xRot swings them
		// from the shoulder or hip. Arms sit at z -16, legs at z 14, and x is 8 or -8.
		PartDefinition left_arm = body.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(210, 58).addBox(-5.2F, 0.0F, -6.0F, 10.0F, 16.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(8.0F, 16.0F, -16.0F));

		// The right-side limbs mirror the left texture, and their box x origins differ slightly
		// from the left ones (-4.9 against -5.2 or -5.1).
		PartDefinition right_arm = body.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(210, 58).mirror().addBox(-4.9F, 0.0F, -6.0F, 10.0F, 16.0F, 13.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-8.0F, 16.0F, -16.0F));

		PartDefinition left_leg = body.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(146, 99).addBox(-5.1F, 0.0F, -6.0F, 10.0F, 16.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(8.0F, 16.0F, 14.0F));

		PartDefinition right_leg = body.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(146, 99).mirror().addBox(-4.9F, 0.0F, -6.0F, 10.0F, 16.0F, 13.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-8.0F, 16.0F, 14.0F));

		// First tail segment is 13 deep, and the next segment's pivot at z 13 places it at this
		// segment's far end.
		PartDefinition tail_connected_to_body = body.addOrReplaceChild("tail_connected_to_body", CubeListBuilder.create().texOffs(198, 0).addBox(-8.0F, -8.0F, 0.0F, 16.0F, 18.0F, 13.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -2.0F, 22.0F));

		PartDefinition tail_connected_to_tail2 = tail_connected_to_body.addOrReplaceChild("tail_connected_to_tail2", CubeListBuilder.create().texOffs(209, 102).addBox(-4.0F, -5.0F, 0.0F, 8.0F, 10.0F, 15.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -3.0F, 13.0F));

		// The last segment's pivot at z 13 lies inside the 15-deep middle segment, so the two
		// overlap by 2 units.
		PartDefinition tail_connected_to_tail_connected_tail = tail_connected_to_tail2.addOrReplaceChild("tail_connected_to_tail_connected_tail", CubeListBuilder.create().texOffs(103, 47).addBox(-8.0F, -7.0F, 0.0F, 16.0F, 15.0F, 25.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 13.0F));

		// Texture size must match the sheet the renderer binds, or UVs from texOffs will be scaled
		// wrongly.
		return LayerDefinition.create(meshdefinition, 256, 128);
	}

	/**
	 * KeyframeAnimations.animate looks up animated bones by name under this part.
	 */
	public ModelPart root() {
		return rootPart;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// A ridden ankylosaurus that should show mounted walking bypasses the helper and uses the
		// walk clip on its own time source.
		if (entity instanceof AnkylosaurusEntity ankylosaurus && DinosaurRideSystem.shouldRenderMountedWalk(ankylosaurus)) {
			animateMountedWalk(ankylosaurus, ageInTicks);
			// Records ACTION_MOVE so that when the helper takes over again, it sees move as the
			// previous action.
			this.lastAction = DinosaurAnimationSystem.ACTION_MOVE;
		} else {
			// The helper returns the action it posed for, which becomes the previous action on the
			// next frame.
			this.lastAction = DinosaurModelAnimationHelper.animate(this, this.body, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		}
		// Applied last so the look rotation adds to whatever pose either path produced.
		DinosaurModelAnimationHelper.applyHeadLook(this.head_connected_to_body, netHeadYaw, headPitch);
	}

	/**
	 * Resets first because keyframes and procedural offsets add to the current pose; without the
	 * reset they would stack up from frame to frame.
	 */
	private void animateMountedWalk(AnkylosaurusEntity entity, float ageInTicks) {
		resetModelPose();
		AnimationDefinition walk = ANIMATIONS.get(DinosaurAnimationSystem.ACTION_MOVE);
		if (walk != null) {
			// Fraction of the current tick, for example ageInTicks 100.4 with tickCount 100 gives
			// 0.4, clamped into 0 to 1.
			float partialTick = Mth.clamp(ageInTicks - (float)entity.tickCount, 0.0F, 1.0F);
			// Time comes from the seat system rather than age, so leg motion follows ground
			// movement; the scale is 1.0.
			KeyframeAnimations.animate(this, walk, DinosaurSeatAnimationSystem.groundLocomotionTimeMillis(entity, partialTick), 1.0F, ANIMATION_VECTOR_CACHE);
		} else {
			// With no walk clip, age drives the stride and amount is fixed at 1.0, which is above
			// 0.05, so animateWalk's standing-still branch is not taken.
			animateWalk(ageInTicks, 1.0F, ageInTicks, 1.0F, 1.0F);
		}
	}

	/**
	 * getAllParts covers body and all its descendants, putting back the poses baked from
	 * createBodyLayer.
	 */
	private void resetModelPose() {
		this.body.getAllParts().forEach(ModelPart::resetPose);
	}

	/**
	 * Non-ankylosaurus entities always report the idle action.
	 */
	private int getAction(T entity) {
		if (entity instanceof AnkylosaurusEntity ankylosaurus) {
			return DinosaurAnimationSystem.getCurrentAction(ankylosaurus);
		}
		return DinosaurAnimationSystem.ACTION_IDLE;
	}

	/**
	 * Clamps input in degrees before converting, for example yaw 50 becomes 35, then 0.611 radians
	 * times strength; all changes are added to the existing rotation.
	 */
	private void applyHeadLook(float netHeadYaw, float headPitch, float strength) {
		this.head_connected_to_body.yRot += Mth.clamp(netHeadYaw, -35.0F, 35.0F) * DEG_TO_RAD * strength;
		this.head_connected_to_body.xRot += Mth.clamp(headPitch, -25.0F, 25.0F) * DEG_TO_RAD * strength;
	}

	/**
	 * Slow breathing sine with a period of about 79 ticks (2π / 0.08). Tail phases step by 0.6, so
	 * the sway travels from base to tip.
	 */
	private void animateIdle(float ageInTicks) {
		float breathe = Mth.sin(ageInTicks * 0.08F);
		this.body.y += breathe * 0.35F;
		this.mainbody.xRot += breathe * 0.012F;
		this.head_connected_to_body.xRot += Mth.sin(ageInTicks * 0.05F) * 0.035F;
		this.tail_connected_to_body.yRot += Mth.sin(ageInTicks * 0.06F) * 0.045F;
		this.tail_connected_to_tail2.yRot += Mth.sin(ageInTicks * 0.06F + 0.6F) * 0.055F;
		this.tail_connected_to_tail_connected_tail.yRot += Mth.sin(ageInTicks * 0.06F + 1.2F) * 0.065F;
	}

	/**
	 * amount is limbSwingAmount clamped to 0 to 1, times strength. Below 0.05 the cycle switches
	 * to age times 0.45 with a fixed amount of 0.12 × strength, so a near-still animal still
	 * shuffles slightly.
	 */
	private void animateWalk(float limbSwing, float limbSwingAmount, float ageInTicks, float speed, float strength) {
		float amount = Mth.clamp(limbSwingAmount, 0.0F, 1.0F) * strength;
		float cycle = limbSwing * speed;
		if (amount < 0.05F) {
			cycle = ageInTicks * 0.45F * speed;
			amount = 0.12F * strength;
		}
		// Doubled frequency gives two body bobs per stride, one for each footfall pair.
		this.body.y += Mth.sin(cycle * 2.0F) * 0.45F * amount;
		this.mainbody.zRot += Mth.sin(cycle) * 0.018F * amount;
		this.mainbody.xRot += Mth.sin(cycle * 2.0F) * 0.018F * amount;
		// Diagonal limbs share a phase: the left arm and right leg use cos(cycle), and the right
		// arm and left leg are shifted by π.
		this.left_arm.xRot += Mth.cos(cycle) * 0.42F * amount;
		this.right_arm.xRot += Mth.cos(cycle + Mth.PI) * 0.42F * amount;
		this.left_leg.xRot += Mth.cos(cycle + Mth.PI) * 0.38F * amount;
		this.right_leg.xRot += Mth.cos(cycle) * 0.38F * amount;
		this.left_arm.zRot += Mth.sin(cycle) * 0.04F * amount;
		// Sideways roll uses opposite signs per side, so the limbs splay symmetrically.
		this.right_arm.zRot -= Mth.sin(cycle) * 0.04F * amount;
		this.left_leg.zRot -= Mth.sin(cycle) * 0.035F * amount;
		this.right_leg.zRot += Mth.sin(cycle) * 0.035F * amount;
		this.head_connected_to_body.xRot += Mth.sin(cycle * 2.0F + 0.5F) * 0.055F * amount;
		// Phase offsets of 0.4, 0.9 and 1.4 with growing amplitude make the tail whip lag toward
		// the tip.
		this.tail_connected_to_body.yRot += Mth.sin(cycle + 0.4F) * 0.09F * amount;
		this.tail_connected_to_tail2.yRot += Mth.sin(cycle + 0.9F) * 0.12F * amount;
		this.tail_connected_to_tail_connected_tail.yRot += Mth.sin(cycle + 1.4F) * 0.15F * amount;
	}

	private void animateAttack(float ageInTicks) {
		// 42-tick loop. strike rises from 0 to 1 at mid-cycle and back to 0, while recover is a
		// full sine, so the tail swings one way then the other. At age 21: cycle 0.5, strike 1,
		// recover about 0.
		float cycle = (ageInTicks % 42.0F) / 42.0F;
		float strike = Mth.sin(cycle * Mth.PI);
		float recover = Mth.sin(cycle * Mth.PI * 2.0F);
		this.body.y += strike * 1.2F;
		this.mainbody.xRot += strike * 0.08F;
		// At full strike the head pitches down 0.45 radians and moves 4.5 units forward and 1.5
		// down.
		this.head_connected_to_body.xRot += -0.45F * strike;
		this.head_connected_to_body.z += -4.5F * strike;
		this.head_connected_to_body.y += 1.5F * strike;
		this.left_arm.xRot += 0.25F * strike;
		this.right_arm.xRot += 0.25F * strike;
		this.left_leg.xRot += -0.16F * strike;
		this.right_leg.xRot += -0.16F * strike;
		this.tail_connected_to_body.yRot += recover * 0.22F;
		this.tail_connected_to_tail2.yRot += recover * 0.34F;
		this.tail_connected_to_tail_connected_tail.yRot += recover * 0.48F;
	}

	private void animateCall(float ageInTicks) {
		float wave = Mth.sin(ageInTicks * 0.22F);
		this.body.y += wave * 0.35F;
		this.mainbody.xRot += -0.035F + wave * 0.02F;
		// Constant -0.42 raises the head, with a small wobble added.
		this.head_connected_to_body.xRot += -0.42F + wave * 0.08F;
		this.head_connected_to_body.yRot += wave * 0.08F;
		this.tail_connected_to_body.yRot += Mth.sin(ageInTicks * 0.12F) * 0.08F;
		this.tail_connected_to_tail2.yRot += Mth.sin(ageInTicks * 0.12F + 0.7F) * 0.1F;
		this.tail_connected_to_tail_connected_tail.yRot += Mth.sin(ageInTicks * 0.12F + 1.4F) * 0.12F;
	}

	private void animateDisplay(float ageInTicks) {
		float wave = Mth.sin(ageInTicks * 0.16F);
		float wave2 = Mth.sin(ageInTicks * 0.28F);
		this.body.y += wave2 * 0.55F;
		this.mainbody.zRot += wave * 0.045F;
		this.mainbody.xRot += -0.025F;
		this.head_connected_to_body.xRot += -0.20F + wave2 * 0.06F;
		this.head_connected_to_body.yRot += wave * 0.14F;
		// Tail yaw is the negative of the head's wave, so head and tail swing to opposite sides.
		this.tail_connected_to_body.yRot += -wave * 0.20F;
		this.tail_connected_to_tail2.yRot += -wave * 0.28F;
		this.tail_connected_to_tail_connected_tail.yRot += -wave * 0.38F;
	}

	private void animateGraze(float ageInTicks) {
		float chew = Mth.sin(ageInTicks * 0.28F);
		float sway = Mth.sin(ageInTicks * 0.09F);
		this.body.y += sway * 0.25F;
		this.mainbody.xRot += 0.035F;
		// Constant 0.68 radians pitches the head down toward the ground, with small chewing
		// motion; it also drops 3.5 and shifts 1.5 forward.
		this.head_connected_to_body.xRot += 0.68F + chew * 0.035F;
		this.head_connected_to_body.y += 3.5F;
		this.head_connected_to_body.z += -1.5F;
		this.head_connected_to_body.yRot += sway * 0.08F;
		this.tail_connected_to_body.yRot += Mth.sin(ageInTicks * 0.06F) * 0.06F;
		this.tail_connected_to_tail2.yRot += Mth.sin(ageInTicks * 0.06F + 0.7F) * 0.08F;
		this.tail_connected_to_tail_connected_tail.yRot += Mth.sin(ageInTicks * 0.06F + 1.4F) * 0.10F;
	}

	private void animateLayStart(float ageInTicks) {
		// Eases 0 to 1 over 36 ticks: sin runs from -1 to 1 as the loop goes from 0 to π, then +1
		// and halving map it to 0..1. At tick 18 progress is 0.5, and the value wraps back to 0
		// every 36 ticks.
		float progress = (Mth.sin(((ageInTicks % 36.0F) / 36.0F) * Mth.PI - Mth.HALF_PI) + 1.0F) * 0.5F;
		applyLyingPose(progress);
	}

	private void animateLayMid(float ageInTicks) {
		// Full lying pose with slow head and breathing motion added.
		applyLyingPose(1.0F);
		this.head_connected_to_body.xRot += Mth.sin(ageInTicks * 0.05F) * 0.025F;
		this.body.y += Mth.sin(ageInTicks * 0.06F) * 0.20F;
	}

	private void animateLayEnd(float ageInTicks) {
		// Mirror of animateLayStart over 40 ticks, falling from 1 to 0; it also wraps at each
		// period.
		float progress = 1.0F - (Mth.sin((((ageInTicks % 40.0F) / 40.0F) * Mth.PI) - Mth.HALF_PI) + 1.0F) * 0.5F;
		applyLyingPose(progress);
	}

	private void animateRest(float ageInTicks) {
		// A partial lying pose at three quarters depth.
		applyLyingPose(0.75F);
		this.body.y += Mth.sin(ageInTicks * 0.06F) * 0.25F;
		this.head_connected_to_body.xRot += Mth.sin(ageInTicks * 0.05F) * 0.03F;
		this.tail_connected_to_tail_connected_tail.yRot += Mth.sin(ageInTicks * 0.05F) * 0.05F;
	}

	private void applyLyingPose(float progress) {
		// Out-of-range progress is clamped, so it produces either no lying pose or the full one.
		progress = Mth.clamp(progress, 0.0F, 1.0F);
		// Model-space y points down, so at full progress the whole body sinks 9 units while limbs
		// fold forward and the tail dips.
		this.body.y += 9.0F * progress;
		this.mainbody.xRot += 0.06F * progress;
		this.head_connected_to_body.xRot += 0.38F * progress;
		this.head_connected_to_body.y += 2.5F * progress;
		this.head_connected_to_body.z += -1.0F * progress;
		this.left_arm.xRot += 0.95F * progress;
		this.right_arm.xRot += 0.95F * progress;
		this.left_leg.xRot += 0.85F * progress;
		this.right_leg.xRot += 0.85F * progress;
		this.left_arm.zRot += 0.20F * progress;
		this.right_arm.zRot -= 0.20F * progress;
		this.left_leg.zRot += 0.18F * progress;
		this.right_leg.zRot -= 0.18F * progress;
		this.tail_connected_to_body.xRot += -0.18F * progress;
		this.tail_connected_to_tail2.xRot += -0.12F * progress;
		this.tail_connected_to_tail_connected_tail.xRot += -0.08F * progress;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Only body is drawn, which covers every part, since createBodyLayer places all parts
		// beneath it.
		body.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
