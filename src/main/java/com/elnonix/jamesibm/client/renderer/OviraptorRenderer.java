/*
 * Draws the oviraptor with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelOviraptor;
import com.elnonix.jamesibm.entity.OviraptorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class OviraptorRenderer extends DinosaurMobRenderer<OviraptorEntity, ModelOviraptor<OviraptorEntity>> {
	public OviraptorRenderer(EntityRendererProvider.Context context) {
		// 0.35 is the shadow radius passed on to MobRenderer.
		super(context, new ModelOviraptor<>(context.bakeLayer(ModelOviraptor.LAYER_LOCATION)), 0.35f);
	}

	@Override
	public ResourceLocation getTextureLocation(OviraptorEntity entity) {
		// The texture is resolved for each entity instance.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.OVIRAPTOR);
	}
}
