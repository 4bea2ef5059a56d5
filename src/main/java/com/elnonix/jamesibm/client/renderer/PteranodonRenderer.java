/*
 * Renders the Pteranodon entity through the shared dinosaur renderer, building its model from the
 * baked layer and asking the genetic texture generator for each individual's skin.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelPteranodon;
import com.elnonix.jamesibm.entity.PteranodonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PteranodonRenderer extends DinosaurMobRenderer<PteranodonEntity, ModelPteranodon<PteranodonEntity>> {
    public PteranodonRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelPteranodon<>(context.bakeLayer(ModelPteranodon.LAYER_LOCATION)), 0.45F);
    }


    @Override
    public ResourceLocation getTextureLocation(PteranodonEntity entity) {
        // The PTERANODON key selects the species, and the entity supplies the individual data.
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.PTERANODON);
    }
}
