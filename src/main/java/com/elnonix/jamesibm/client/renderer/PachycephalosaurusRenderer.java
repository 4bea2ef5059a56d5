/*
 * Renders the Pachycephalosaurus entity with its baked model and takes the skin for each
 * individual from the shared genetic texture generator.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelPachycephalosaurus;
import com.elnonix.jamesibm.entity.PachycephalosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PachycephalosaurusRenderer extends DinosaurMobRenderer<PachycephalosaurusEntity, ModelPachycephalosaurus<PachycephalosaurusEntity>> {
    public PachycephalosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelPachycephalosaurus<>(context.bakeLayer(ModelPachycephalosaurus.LAYER_LOCATION)), 0.55F);
    }

    @Override
    public ResourceLocation getTextureLocation(PachycephalosaurusEntity entity) {
        // The entity itself is passed along with the species key, so the texture may differ
        // between individuals of the same species.
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.PACHYCEPHALOSAURUS);
    }
}
