/*
 * Renders the Triceratops entity by combining the baked ModelTriceratops layer with a texture
 * chosen for each individual by the genetic texture generator.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelTriceratops;
import com.elnonix.jamesibm.entity.TriceratopsEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class TriceratopsRenderer extends DinosaurMobRenderer<TriceratopsEntity, ModelTriceratops<TriceratopsEntity>> {
    public TriceratopsRenderer(EntityRendererProvider.Context context) {
        // The 0.9F is forwarded to DinosaurMobRenderer unchanged; the Stegosaurus renderer passes
        // the same value.
        super(context, new ModelTriceratops<>(context.bakeLayer(ModelTriceratops.LAYER_LOCATION)), 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(TriceratopsEntity entity) {
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.TRICERATOPS);
    }
}
