/*
 * Draws velociraptors with the model baked from its layer location, passing 0.4 through to
 * DinosaurMobRenderer. It picks each entity's texture from the genetic texture generator under the
 * velociraptor species.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.Modelvelociraptor;
import com.elnonix.jamesibm.entity.VelociraptorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class VelociraptorRenderer extends DinosaurMobRenderer<VelociraptorEntity, Modelvelociraptor<VelociraptorEntity>> {
	public VelociraptorRenderer(EntityRendererProvider.Context context) {
		super(context,
				new Modelvelociraptor<>(context.bakeLayer(Modelvelociraptor.LAYER_LOCATION)),
				0.4f);
	}

	@Override
	public ResourceLocation getTextureLocation(VelociraptorEntity entity) {
		// The texture is resolved per entity on every call, so individual raptors can render
		// differently.
		return DinosaurGeneticTextureGenerator.getTexture(entity,
				DinosaurGeneticTextureGenerator.Species.VELOCIRAPTOR);
	}
}
