/*
 * Reuses the vanilla arrow renderer and overrides only the texture lookup, so geometry and flight
 * orientation come from ArrowRenderer while every tranquilizer arrow shows one fixed image.
 */
package com.elnonix.jamesibm.client.renderer;

import com.elnonix.jamesibm.entity.TranquilizerArrowProjectileEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the tranquilizer arrow as an ordinary arrow with its own texture.
 */
public class TranquilizerArrowProjectileRenderer extends ArrowRenderer<TranquilizerArrowProjectileEntity> {
	/**
	 * Built once under the fossils_origins namespace; the path is relative to that namespace's
	 * assets folder.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fossils_origins", "textures/entities/tranquilizer_arrow.png");

	public TranquilizerArrowProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation getTextureLocation(TranquilizerArrowProjectileEntity entity) {
		return TEXTURE;
	}
}
