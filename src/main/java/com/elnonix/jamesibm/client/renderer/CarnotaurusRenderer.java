/*
 * Draws the carnotaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelCarnotaurus;
import com.elnonix.jamesibm.entity.CarnotaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CarnotaurusRenderer extends DinosaurMobRenderer<CarnotaurusEntity, ModelCarnotaurus<CarnotaurusEntity>> {

	public CarnotaurusRenderer(EntityRendererProvider.Context context) {
		// 0.8 is the shadow radius passed on to MobRenderer.
		super(context, new ModelCarnotaurus<>(context.bakeLayer(ModelCarnotaurus.LAYER_LOCATION)), 0.8f);
	}

	@Override
	public ResourceLocation getTextureLocation(CarnotaurusEntity entity) {
		// The texture is resolved for each entity instance, not once for the species.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.CARNOTAURUS);
	}
}
