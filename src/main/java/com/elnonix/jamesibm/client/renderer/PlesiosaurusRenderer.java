/*
 * Renders the Plesiosaurus entity with the model baked from its layer location, and leaves the
 * texture choice to the genetic texture generator under the PLESIOSAURUS species key.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.Modelplesiosaurus;
import com.elnonix.jamesibm.entity.PlesiosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PlesiosaurusRenderer extends DinosaurMobRenderer<PlesiosaurusEntity, Modelplesiosaurus<PlesiosaurusEntity>> {
    public PlesiosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new Modelplesiosaurus<>(context.bakeLayer(Modelplesiosaurus.LAYER_LOCATION)), 1F);
    }


    @Override
    public ResourceLocation getTextureLocation(PlesiosaurusEntity entity) {
        // This is asked for on each render of the entity, so the lookup runs every frame the
        // entity is drawn.
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.PLESIOSAURUS);
    }
}
