/*
 * Renders the Spinosaurus entity with a model baked from its own layer location and a per-entity
 * texture from the genetic texture generator.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelSpinosaurus;
import com.elnonix.jamesibm.entity.SpinosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class SpinosaurusRenderer extends DinosaurMobRenderer<SpinosaurusEntity, ModelSpinosaurus<SpinosaurusEntity>> {
    public SpinosaurusRenderer(EntityRendererProvider.Context context) {
        // The 1.3F passed to DinosaurMobRenderer matches the Tyrannosaurus renderer and is the
        // largest value among these renderers.
        super(context, new ModelSpinosaurus<>(context.bakeLayer(ModelSpinosaurus.LAYER_LOCATION)), 1.3F);
    }


    @Override
    public ResourceLocation getTextureLocation(SpinosaurusEntity entity) {
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.SPINOSAURUS);
    }
}
