/*
 * Draws the dilophosaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelDilophosaurus;
import com.elnonix.jamesibm.entity.DilophosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DilophosaurusRenderer extends DinosaurMobRenderer<DilophosaurusEntity, ModelDilophosaurus<DilophosaurusEntity>> {
	public DilophosaurusRenderer(EntityRendererProvider.Context context) {
		// 0.5 is the shadow radius passed on to MobRenderer.
		super(context, new ModelDilophosaurus<>(context.bakeLayer(ModelDilophosaurus.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(DilophosaurusEntity entity) {
		// The texture is resolved for each entity instance, not once for the species.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.DILOPHOSAURUS);
	}
}
