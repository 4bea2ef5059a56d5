/*
 * Draws the brachiosaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.Modelbrachiosaurus;
import com.elnonix.jamesibm.entity.BrachiosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class BrachiosaurusRenderer extends DinosaurMobRenderer<BrachiosaurusEntity, Modelbrachiosaurus<BrachiosaurusEntity>> {
	public BrachiosaurusRenderer(EntityRendererProvider.Context context) {
		// The shadow radius of 2.5 is the largest of the dinosaur renderers shown here.
		super(context, new Modelbrachiosaurus<>(context.bakeLayer(Modelbrachiosaurus.LAYER_LOCATION)), 2.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(BrachiosaurusEntity entity) {
		// The texture is resolved for each entity instance, not once for the species.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.BRACHIOSAURUS);
	}
}
