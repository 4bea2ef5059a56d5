/*
 * Draws the ankylosaurus with its baked model and a texture chosen for each entity, and inherits
 * growth scaling and the armor overlay from DinosaurMobRenderer.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.Modelankylosaurus;
import com.elnonix.jamesibm.entity.AnkylosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class AnkylosaurusRenderer extends DinosaurMobRenderer<AnkylosaurusEntity, Modelankylosaurus<AnkylosaurusEntity>> {

	public AnkylosaurusRenderer(EntityRendererProvider.Context context) {
		// 0.5 is the shadow radius passed on to MobRenderer.
		super(context, new Modelankylosaurus<>(context.bakeLayer(Modelankylosaurus.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(AnkylosaurusEntity entity) {
		// The texture is resolved for each entity instance, not once for the species.
		return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.ANKYLOSAURUS);
	}
}
