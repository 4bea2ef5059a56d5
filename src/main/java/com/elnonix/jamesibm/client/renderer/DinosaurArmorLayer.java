/*
 * Draws the parent model a second time with an armor texture when the mob has the armor upgrade
 * and is visible. The texture is picked from the path of the entity type's registry key. Only
 * types in the "fossils_origins" namespace that have an entry in the map get one; for any other
 * type the layer draws nothing. Because it reuses the parent model, the armor follows the same
 * pose as the body.
 */
package com.elnonix.jamesibm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.entity.system.DinosaurArmorSystem;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public final class DinosaurArmorLayer<T extends Mob, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Joined with a file name from the map, so for example "velociraptor" becomes
     * "fossils_origins:textures/entities/armor_layer/velociraptor.png".
     */
    private static final String TEXTURE_ROOT = "textures/entities/armor_layer/";
    /**
     * The keys are entity type registry paths, and the values are file names used exactly as
     * written. Map.ofEntries gives an unmodifiable map and rejects duplicate keys when the class
     * loads.
     */
    private static final Map<String, String> ARMOR_TEXTURES = Map.ofEntries(
            Map.entry("carnotaurus", "carnotaurus.png"),
            Map.entry("dilophosaurus", "dilophosaurus.png"),
            Map.entry("mosasaurus", "mosasuarus.png"),
            Map.entry("pachycephalosaurus", "pachycephalosaurus.png"),
            Map.entry("pteranodon", "pteranodon.png"),
            Map.entry("spinosaurus", "spinosaurus.png"),
            Map.entry("stegosaurus", "stegosaurus.png"),
            Map.entry("therizinosaurus", "therizinosaurus.png"),
            Map.entry("triceratops", "triceratops.png"),
            Map.entry("tyrannosaurus", "tyrannosuarus-female.png"),
            Map.entry("velociraptor", "velociraptor.png"));

    public DinosaurArmorLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // If the mob has no upgrade or is invisible, the layer skips drawing before any texture
        // lookup is done.
        if (!DinosaurArmorSystem.hasArmorUpgrade(entity) || entity.isInvisible()) {
            return;
        }

        ResourceLocation texture = textureFor(entity);
        if (texture == null) {
            return;
        }

        // The cutout render type keeps the texture's transparent pixels out, and no-cull also
        // draws back faces.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        // The overlay coords carry the mob's hurt flash into the armor pass. The colour 0xFFFFFFFF
        // is opaque white, so the texture is not tinted.
        this.getParentModel().renderToBuffer(poseStack, consumer, packedLight,
                LivingEntityRenderer.getOverlayCoords(entity, 0.0F), 0xFFFFFFFF);
    }

    private static ResourceLocation textureFor(Mob entity) {
        // The namespace check keeps other namespaces' entities whose path matches a key from
        // picking up these textures.
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (typeId == null || !"fossils_origins".equals(typeId.getNamespace())) {
            return null;
        }

        String file = ARMOR_TEXTURES.get(typeId.getPath());
        return file == null ? null : ResourceLocation.fromNamespaceAndPath("fossils_origins", TEXTURE_ROOT + file);
    }
}
