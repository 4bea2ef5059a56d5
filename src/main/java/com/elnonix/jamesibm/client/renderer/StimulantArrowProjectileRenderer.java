/*
 * Reuses the vanilla arrow renderer and overrides only the texture lookup, so geometry and flight
 * orientation come from ArrowRenderer while every stimulant arrow shows one fixed image.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.entity.StimulantArrowProjectileEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the stimulant arrow as an ordinary arrow with its own texture.
 */
public class StimulantArrowProjectileRenderer extends ArrowRenderer<StimulantArrowProjectileEntity> {
	/**
	 * Built once under the fossils_origins namespace; the path is relative to that namespace's
	 * assets folder.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fossils_origins", "textures/entities/stimulant_arrow.png");

	public StimulantArrowProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation getTextureLocation(StimulantArrowProjectileEntity entity) {
		return TEXTURE;
	}
}
