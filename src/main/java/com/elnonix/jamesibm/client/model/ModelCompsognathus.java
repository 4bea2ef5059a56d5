package com.elnonix.jamesibm.client.model;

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
import net.minecraft.world.entity.LivingEntity;

/**
 * Placeholder compsognathus model: the geometry is missing art, so the mesh is a single body cube standing
 * on the ground, and nothing is animated.
 */
public class ModelCompsognathus<T extends LivingEntity> extends HierarchicalModel<T> {
	/**
	 * The client must register createBodyLayer under this same location, or baking the model
	 * fails.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fossils_origins", "model_compsognathus"), "main");
	private final ModelPart rootPart;
	public final ModelPart body;

	public ModelCompsognathus(ModelPart root) {
		this.rootPart = root;
		// This name must match the child added in createBodyLayer; getChild throws on an unknown
		// name.
		this.body = root.getChild("body");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// The cube spans x -2..2, y -6..0 and z -4..4 around its pivot. The pivot at y 24 puts it
		// at y 18..24.
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Model y 24 is the ground, so the cube's bottom face rests on it.
		partdefinition.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -6.0F, -4.0F, 4.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));

		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	@Override
	public ModelPart root() {
		return rootPart;
	}

	/**
	 * Left empty, so the pose stays as built every frame.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}
}
