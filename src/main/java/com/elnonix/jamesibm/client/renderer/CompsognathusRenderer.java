/*
 * Draws the compsognathus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelCompsognathus;
import com.elnonix.jamesibm.entity.CompsognathusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CompsognathusRenderer extends DinosaurMobRenderer<CompsognathusEntity, ModelCompsognathus<CompsognathusEntity>> {
	public CompsognathusRenderer(EntityRendererProvider.Context context) {
		// The shadow radius of 0.2 is the smallest of the dinosaur renderers shown here.
		super(context, new ModelCompsognathus<>(context.bakeLayer(ModelCompsognathus.LAYER_LOCATION)), 0.2f);
	}

	@Override
	public ResourceLocation getTextureLocation(CompsognathusEntity entity) {
		// The texture is resolved for each entity instance, not once for the species.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.COMPSOGNATHUS);
	}
}
