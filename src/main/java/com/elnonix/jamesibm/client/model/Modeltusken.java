package com.elnonix.jamesibm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Placeholder Tusken model: the geometry is missing art, so the mesh is a body cube standing on
 * the ground and two arm cubes. The arms carry the held item (ArmedModel), and nothing is animated.
 */
public class Modeltusken<T extends LivingEntity> extends HierarchicalModel<T> implements ArmedModel {
	/**
	 * The client must register createBodyLayer under this same location, or baking the model
	 * fails.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "modeltusken"), "main");
	private final ModelPart rootPart;
	public final ModelPart body;
	public final ModelPart right_arm;
	public final ModelPart left_arm;

	public Modeltusken(ModelPart root) {
		this.rootPart = root;
		this.body = root.getChild("body");
		// These names must match the children added in createBodyLayer; getChild throws on an
		// unknown name.
		this.right_arm = root.getChild("right_arm");
		this.left_arm = root.getChild("left_arm");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Model y 24 is the ground; the body reaches from the ground to head height.
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -32.0F, -2.0F, 8.0F, 32.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// The shoulder pivot sits at x -5, y 2, inside the body's span of y -8..24. The cube runs
		// x -3..1, so the arm hangs 12 pixels down and slightly outward.
		partdefinition.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(24, 0).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(-5.0F, 2.0F, 0.0F));
		// mirror() flips the UVs so both arms can share texOffs 24,0. mirror(false) keeps later
		// cubes from being mirrored.
		partdefinition.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(24, 0).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(5.0F, 2.0F, 0.0F));

		// The body's UVs fill 24x36 at 0,0 and the arms' fill 16x16 at 24,0; both fit in 64x64.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	@Override
	public ModelPart root() {
		return rootPart;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	/**
	 * Moves the pose to the pivot of the arm that holds the item.
	 */
	@Override
	public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
		(arm == HumanoidArm.LEFT ? left_arm : right_arm).translateAndRotate(poseStack);
	}
}
