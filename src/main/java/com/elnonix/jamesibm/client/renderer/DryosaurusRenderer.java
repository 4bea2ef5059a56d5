/*
 * Draws the dryosaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelDryosaurus;
import com.elnonix.jamesibm.entity.DryosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DryosaurusRenderer extends DinosaurMobRenderer<DryosaurusEntity, ModelDryosaurus<DryosaurusEntity>> {
	public DryosaurusRenderer(EntityRendererProvider.Context context) {
		// 0.4 is the shadow radius passed on to MobRenderer.
		super(context, new ModelDryosaurus<>(context.bakeLayer(ModelDryosaurus.LAYER_LOCATION)), 0.4f);
	}

	@Override
	public ResourceLocation getTextureLocation(DryosaurusEntity entity) {
		// The texture is resolved for each entity instance.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.DRYOSAURUS);
	}
}
