/*
 * Renders the Tusken entity with its baked model and adds a layer that draws held items. Instead
 * of generating a texture, it picks one of two fixed textures by the entity's gender.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.client.model.Modeltusken;
import com.elnonix.jamesibm.entity.TuskenEntity;
import com.elnonix.jamesibm.entity.system.DinosaurGender;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class TuskenRenderer extends DinosaurMobRenderer<TuskenEntity, Modeltusken<TuskenEntity>> {

    /**
     * Both textures are parsed once at class load and shared by every Tusken.
     */
    private static final ResourceLocation FEMALE_TEXTURE = ResourceLocation.parse("fossils_origins:textures/entities/piglin.png");
    private static final ResourceLocation MALE_TEXTURE = ResourceLocation.parse("fossils_origins:textures/entities/anubis.png");

    public TuskenRenderer(EntityRendererProvider.Context context) {
        super(context, new Modeltusken<>(context.bakeLayer(Modeltusken.LAYER_LOCATION)), 0.5F);
        // ItemInHandLayer needs this renderer as its parent so it can place held items on the
        // model.
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(TuskenEntity entity) {
        // Any entity not reported as male gets the female texture.
        return DinosaurGender.isMale(entity) ? MALE_TEXTURE : FEMALE_TEXTURE;
    }
}
