/*
 * Renders the Stegosaurus entity by pairing its baked model with a texture that the genetic
 * texture generator picks for the individual entity.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelStegosaurus;
import com.elnonix.jamesibm.entity.StegosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class StegosaurusRenderer extends DinosaurMobRenderer<StegosaurusEntity, ModelStegosaurus<StegosaurusEntity>> {
    public StegosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelStegosaurus<>(context.bakeLayer(ModelStegosaurus.LAYER_LOCATION)), 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(StegosaurusEntity entity) {
        // This runs on each render, so the lookup for the STEGOSAURUS key is repeated every frame
        // the entity is drawn.
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.STEGOSAURUS);
    }
}
