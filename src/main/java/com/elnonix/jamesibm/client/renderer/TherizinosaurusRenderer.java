/*
 * Renders the Therizinosaurus entity using the ModelFA_TR_Therizino model baked from that model's
 * own layer location, with the skin chosen per entity by the genetic texture generator.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.ModelFA_TR_Therizino;
import com.elnonix.jamesibm.entity.TherizinosaurusEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class TherizinosaurusRenderer extends DinosaurMobRenderer<TherizinosaurusEntity, ModelFA_TR_Therizino<TherizinosaurusEntity>> {
    public TherizinosaurusRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelFA_TR_Therizino<>(context.bakeLayer(ModelFA_TR_Therizino.LAYER_LOCATION)), 0.85F);
    }

    @Override
    public ResourceLocation getTextureLocation(TherizinosaurusEntity entity) {
        // The entity is passed along with the species key, so two Therizinosaurus entities can get
        // different textures.
        return DinosaurGeneticTextureGenerator.getTexture(entity, DinosaurGeneticTextureGenerator.Species.THERIZINOSAURUS);
    }
}
