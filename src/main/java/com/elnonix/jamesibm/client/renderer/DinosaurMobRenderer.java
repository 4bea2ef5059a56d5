/*
 * Shared base for the dinosaur renderers: every subclass gets the armor layer added in the
 * constructor and has its pose stack scaled by the entity's growth scale before the vanilla
 * scaling runs.
 */
package com.elnonix.jamesibm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.elnonix.jamesibm.client.model.GrowthAnchoredModel;
import com.elnonix.jamesibm.entity.system.DinosaurGrowthSystem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.world.entity.Mob;

public abstract class DinosaurMobRenderer<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {
    protected DinosaurMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        addLayer(new DinosaurArmorLayer<>(this));
    }

    @Override
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // partialTick is passed through so the growth scale can be interpolated between ticks.
        float growthScale = (float) DinosaurGrowthSystem.getVisualScale(entity, partialTick);
        // Scales within 0.001 of 1 are treated as full size and leave the pose untouched.
        if (growthScale < 0.999F || growthScale > 1.001F) {
            // For example, a growth root offset of 24 at scale 0.5 gives 24 * 0.5 / 16 = 0.75
            // blocks of lift; dividing by 16 turns model units into blocks. The translation comes
            // before the scale, so it is not itself shrunk.
            if (this.model instanceof GrowthAnchoredModel growthAnchoredModel) {
                // Keep the model anchored at its growth root while scaling.
                poseStack.translate(0.0F, growthAnchoredModel.getGrowthRootOffsetY() * (1.0F - growthScale) / 16.0F, 0.0F);
            }
            poseStack.scale(growthScale, growthScale, growthScale);
        }
        // The vanilla scale step runs after the growth scale, so any scaling it adds is applied on
        // top.
        super.scale(entity, poseStack, partialTick);
    }
}
