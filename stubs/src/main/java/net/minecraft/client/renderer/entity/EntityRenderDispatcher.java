// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the host game is not available here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Builds the registered renderers once the layer definitions are known, and renders entities with them. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityModelSet modelSet = new EntityModelSet();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public <T extends Entity> void registerProvider(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public EntityModelSet getModelSet() {
        return modelSet;
    }

    /** Creates every registered renderer; one whose layer was never registered fails here, as in the game. */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(modelSet, itemInHandRenderer);
        providers.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to create model for " + type, e);
            }
        });
    }

    /**
     * Players are found by entity type here, while the game picks their renderer by skin model.
     */
    public EntityRenderer<?> getRenderer(Entity entity) {
        return renderers.get(entity.getType());
    }

    /**
     * The game also draws shadow, fire and hitboxes and adds the render offset; here only the
     * renderer's pass runs.
     */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<E> renderer = (EntityRenderer<E>) renderers.get(entity.getType());
        if (renderer != null) {
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            renderer.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
            poseStack.popPose();
        }
    }
}
