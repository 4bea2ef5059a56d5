/*
 * Renders the Tyrannosaurus entity with its baked model. Unlike the renderers beside it, it takes
 * its skin from the Tyrannosaurus generator, which recolours a grayscale image from the entity's
 * colour genes.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelTyrannosauraus;
import com.elnonix.jamesibm.entity.TyrannosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class TyrannosaurusRenderer extends DinosaurMobRenderer<TyrannosaurusEntity, ModelTyrannosauraus<TyrannosaurusEntity>> {
    public TyrannosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelTyrannosauraus<>(context.bakeLayer(ModelTyrannosauraus.LAYER_LOCATION)), 1.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(TyrannosaurusEntity entity) {
        return TyrannosaurusGeneticTextureGenerator.getTexture(entity);
    }
}
