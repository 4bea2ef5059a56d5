/*
 * Builds and drives the Pteranodon entity model: createBodyLayer defines a 128×64-textured tree of
 * legs, body, neck, head and two jointed wings, and the constructor looks the same names back up.
 * Each frame setupAnim runs DinosaurModelAnimationHelper.animate on the top "pteranodon" part and
 * keeps its int return value in lastAction for the next call. It then sizes the head crest by
 * gender and applies head look. The class loads the animation map once and all instances share it.
 * Each instance has its own lastAction and animationState.
 */
package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.client.model.animations.PteranodonAnimation;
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

public class ModelPteranodon<T extends LivingEntity> extends HierarchicalModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_pteranodon"), "main");
	/**
	 * Loaded once at class load from PteranodonAnimation and shared by all instances.
	 */
	private static final Map<Integer, AnimationDefinition> ANIMATIONS = DinosaurModelAnimationHelper.loadAnimations(PteranodonAnimation.class);
	private final AnimationState animationState = new AnimationState();
	/**
	 * Starts at Integer.MIN_VALUE and is overwritten each frame with animate's result, which is
	 * passed back in on the next frame.
	 */
	private int lastAction = Integer.MIN_VALUE;
	private final ModelPart rootPart;
	public final ModelPart pteranodon;
	public final ModelPart right_leg;
	public final ModelPart left_leg;
	public final ModelPart body;
	public final ModelPart MainBody;
	public final ModelPart neck;
	public final ModelPart head;
	private final ModelPart headCrest;
	public final ModelPart Left_wing;
	public final ModelPart upperwingleft;
	public final ModelPart lowerwingleft;
	public final ModelPart right_wing;
	public final ModelPart upperwingleft2;
	public final ModelPart lowerwingright;

	/**
	 * Names must match createBodyLayer exactly; upperwingleft2 is the upper segment under
	 * right_wing.
	 */
	public ModelPteranodon(ModelPart root) {
		this.rootPart = root;
		this.pteranodon = root.getChild("pteranodon");
		this.right_leg = pteranodon.getChild("right_leg");
		this.left_leg = pteranodon.getChild("left_leg");
		this.body = pteranodon.getChild("body");
		this.MainBody = body.getChild("MainBody");
		this.neck = MainBody.getChild("neck");
		this.head = neck.getChild("head");
		// Kept private because only setupAnim changes it, by scaling rather than hiding.
		this.headCrest = head.getChild("head_crest");
		this.Left_wing = body.getChild("Left_wing");
		this.upperwingleft = Left_wing.getChild("upperwingleft");
		this.lowerwingleft = upperwingleft.getChild("lowerwingleft");
		this.right_wing = body.getChild("right_wing");
		this.upperwingleft2 = right_wing.getChild("upperwingleft2");
		this.lowerwingright = upperwingleft2.getChild("lowerwingright");
	}

	/**
	 * Offsets are relative to the parent pivot, rotations are in radians, boxes are origin plus
	 * size.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The y offset of 24 places the whole tree 24 units down from the model origin, so the
		// parts above use negative y to rise from there.
		PartDefinition pteranodon = partdefinition.addOrReplaceChild("pteranodon", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// The legs hang directly off the top part, not off body, so animating body leaves them in
		// place.
		pteranodon.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(104, 42).mirror().addBox(-2.5F, -1.0F, -6.0F, 5.0F, 11.0F, 7.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-3.0F, -10.0F, 9.0F));

		pteranodon.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(104, 42).addBox(-2.5F, -1.0F, -6.0F, 5.0F, 11.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offset(3.0F, -10.0F, 9.0F));

		PartDefinition body = pteranodon.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -11.0F, 10.0F));

		PartDefinition MainBody = body.addOrReplaceChild("MainBody", CubeListBuilder.create(), PartPose.offset(0.0F, -2.0F, 0.0F));

		// -0.2182 rad, about -12.5°, tilts both torso boxes together since they share this pivot.
		MainBody.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(64, 20).addBox(-3.0F, -12.0F, 15.0F, 6.0F, 4.0F, 7.0F, new CubeDeformation(0.0F)).texOffs(68, 9).addBox(-4.0F, -12.0F, -7.0F, 8.0F, 11.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 1.0F, -13.0F, -0.2182F, 0.0F, 0.0F));

		PartDefinition neck = MainBody.addOrReplaceChild("neck", CubeListBuilder.create(), PartPose.offset(0.0F, -13.0F, -17.0F));

		// 1.2654 rad is about 72.5°, laying the neck boxes nearly horizontal.
		neck.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(14, 38).addBox(-1.0F, -1.75F, -3.0F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(0, 33).addBox(-1.0F, -4.75F, 0.0F, 2.0F, 8.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 1.2654F, 0.0F, 0.0F));

		PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 46).addBox(-3.0F, -4.0F, -8.0F, 6.0F, 8.0F, 10.0F, new CubeDeformation(0.0F)).texOffs(72, 42).addBox(-1.5F, -2.0F, -26.0F, 3.0F, 4.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, -5.0F));

		// Child of head, so it follows head look; 0.3491 rad is about 20° up.
		head.addOrReplaceChild("head_crest", CubeListBuilder.create().texOffs(32, 41).addBox(-2.0F, -8.0F, -4.0F, 4.0F, 7.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.3491F, 0.0F, 0.0F));

		// Left_wing pivots at x -4 and right_wing at x +4 (z -12 versus -13), with the Left_wing
		// cubes using mirrored UVs.
		PartDefinition Left_wing = body.addOrReplaceChild("Left_wing", CubeListBuilder.create(), PartPose.offset(-4.0F, -5.0F, -12.0F));

		PartDefinition upperwingleft = Left_wing.addOrReplaceChild("upperwingleft", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -1.0F));

		upperwingleft.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(38, 4).mirror().addBox(0.0F, 0.0F, -6.0F, 1.0F, 16.0F, 12.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5236F));

		// The lower segment is a child of the upper one, so rotating the upper wing carries it
		// along; 2.5133 rad on its cube is about 144°.
		PartDefinition lowerwingleft = upperwingleft.addOrReplaceChild("lowerwingleft", CubeListBuilder.create(), PartPose.offsetAndRotation(-8.0F, 14.0F, -1.0F, 0.0F, -0.0436F, 0.0F));

		lowerwingleft.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(16, 5).mirror().addBox(13.0F, -7.0F, -8.0F, 1.0F, 23.0F, 10.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(6.9991F, -13.0F, 0.9564F, -0.0436F, -0.1396F, 2.5133F));

		PartDefinition right_wing = body.addOrReplaceChild("right_wing", CubeListBuilder.create(), PartPose.offset(4.0F, -5.0F, -13.0F));

		PartDefinition upperwingleft2 = right_wing.addOrReplaceChild("upperwingleft2", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

		upperwingleft2.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(38, 4).addBox(-1.0F, 0.0F, -6.0F, 1.0F, 16.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.5236F));

		// Mirrors lowerwingleft's cube with x and the y and z rotations negated so the two wings
		// are symmetric.
		PartDefinition lowerwingright = upperwingleft2.addOrReplaceChild("lowerwingright", CubeListBuilder.create(), PartPose.offsetAndRotation(8.0F, 14.0F, -1.0F, 0.0F, -0.0436F, 0.0F));

		lowerwingright.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(16, 5).addBox(-14.0F, -7.0F, -8.0F, 1.0F, 23.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.9762F, -13.0F, 2.0032F, -0.0436F, 0.1396F, -2.5133F));

		// 128×64 is the texture size the texOffs values above index into.
		return LayerDefinition.create(meshdefinition, 128, 64);
	}

	@Override
	public ModelPart root() {
		return rootPart;
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// The layer root has only the pteranodon child, so this draws every cube.
		this.pteranodon.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// animate's return is stored so the next frame can pass it back.
		this.lastAction = DinosaurModelAnimationHelper.animate(this, this.pteranodon, entity, this.animationState, this.lastAction, limbSwing, limbSwingAmount, ageInTicks, ANIMATIONS);
		boolean male = DinosaurGender.isMale(entity);
		// Reset on every call so the crest shows for both genders.
		this.headCrest.visible = true;
		// Male keeps full size; otherwise the crest shrinks to 0.72 wide, 0.55 tall and 0.58 long,
		// e.g. the 16-long crest box becomes about 9.3. All three scales are set on every frame,
		// because one model instance draws every Pteranodon.
		this.headCrest.xScale = male ? 1.0F : 0.72F;
		this.headCrest.yScale = male ? 1.0F : 0.55F;
		this.headCrest.zScale = male ? 1.0F : 0.58F;
		// Runs after animate and the crest scaling, so the head look it applies is not overwritten
		// by animate in this call.
		DinosaurModelAnimationHelper.applyHeadLook(this.head, netHeadYaw, headPitch);
	}
}
