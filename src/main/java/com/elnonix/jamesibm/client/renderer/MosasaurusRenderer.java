/*
 * Draws the mosasaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelMosasaurus;
import com.elnonix.jamesibm.entity.MosasaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MosasaurusRenderer extends DinosaurMobRenderer<MosasaurusEntity, ModelMosasaurus<MosasaurusEntity>> {
	public MosasaurusRenderer(EntityRendererProvider.Context context) {
		// 1.2 is the shadow radius passed on to MobRenderer.
		super(context, new ModelMosasaurus<>(context.bakeLayer(ModelMosasaurus.LAYER_LOCATION)), 1.2f);
	}

	@Override
	public ResourceLocation getTextureLocation(MosasaurusEntity entity) {
		// The texture is resolved for each entity instance.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.MOSASAURUS);
	}
}
