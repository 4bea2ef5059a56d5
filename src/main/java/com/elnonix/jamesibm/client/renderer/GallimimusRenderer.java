/*
 * Draws the gallimimus with the ModelFA_TR_Galli model and a texture chosen for each entity, and
 * inherits growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelFA_TR_Galli;
import com.elnonix.jamesibm.entity.GallimimusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class GallimimusRenderer extends DinosaurMobRenderer<GallimimusEntity, ModelFA_TR_Galli<GallimimusEntity>> {
	public GallimimusRenderer(EntityRendererProvider.Context context) {
		// 0.5 is the shadow radius passed on to MobRenderer.
		super(context, new ModelFA_TR_Galli<>(context.bakeLayer(ModelFA_TR_Galli.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(GallimimusEntity entity) {
		// The texture is resolved for each entity instance.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.GALLIMIMUS);
	}
}
