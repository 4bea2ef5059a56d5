/*
 * Draws a timed outline of territory cells that a network message sends to the client. The message
 * overwrites the static state below or clears it. Each frame after particles, the handler drops
 * the state once its wall-clock expiry passes. It draws only in the matching dimension, as one
 * flat box per cell plus a box around the selected entity, with all lines in a single batch.
 */
package com.elnonix.jamesibm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.elnonix.jamesibm.entity.territory.TerritoryCellPacker;
import com.elnonix.jamesibm.network.TerritoryHighlightMessage;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "fossils_origins", value = Dist.CLIENT)
public final class TerritoryHighlightClient {

    /**
     * Each packed cell covers a 4 by 4 block square horizontally.
     */
    private static final int CELL_SIZE = 4;

    /**
     * Only one highlight exists at a time; these fields are shared between the message handler and
     * the render handler, and clear() resets them all.
     */
    private static ResourceLocation dimension;
    private static int entityId = -1;
    private static double lastKnownEntityY;
    private static long[] cells = new long[0];
    private static boolean complete;
    private static long expiresAtMillis;

    private TerritoryHighlightClient() {
    }

    public static void accept(TerritoryHighlightMessage message) {
        if (message.shouldClear()) {
            clear();
            return;
        }

        dimension = message.dimension();
        entityId = message.entityId();
        lastKnownEntityY = message.entityY();
        cells = message.cells();
        complete = message.isComplete();
        // Ticks become wall-clock milliseconds at 50 ms per tick, so the highlight expires even
        // when the game is paused.
        expiresAtMillis = Util.getMillis() + message.durationTicks() * 50L;
    }

    @SubscribeEvent
    public static void renderTerritory(RenderLevelStageEvent event) {
        // An empty cell array means nothing to show, which is also the state after clear().
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || cells.length == 0) {
            return;
        }

        if (Util.getMillis() >= expiresAtMillis) {
            clear();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || !level.dimension().location().equals(dimension)) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        // Complete territories draw green, incomplete ones orange.
        float red = complete ? 0.2F : 1.0F;
        float green = complete ? 0.95F : 0.62F;
        float blue = complete ? 0.35F : 0.08F;

        Entity selectedEntity = level.getEntity(entityId);
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Cells without their own height sit one block above the entity, interpolated for the
        // frame, or one block above the last Y the message sent if the entity is not loaded.
        double highlightY = selectedEntity == null
                ? lastKnownEntityY + 1.0D
                : Mth.lerp(partialTick, selectedEntity.yOld, selectedEntity.getY()) + 1.0D;

        poseStack.pushPose();
        // Boxes are built in world coordinates, so the pose is shifted by the negative camera
        // position to put them in view space.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        for (long cell : cells) {
            renderCell(level, poseStack, lines, cell, highlightY, red, green, blue);
        }
        renderSelectedEntity(selectedEntity, poseStack, lines, partialTick);

        poseStack.popPose();
        // Flushing here makes the lines draw in this stage rather than later.
        buffers.endBatch(RenderType.lines());
    }

    private static void renderCell(ClientLevel level, PoseStack poseStack, VertexConsumer lines,
            long cell, double highlightY, float red, float green, float blue) {
        // Cell coordinates times CELL_SIZE give the block corner; cellX 3 starts at block 12.
        int minX = TerritoryCellPacker.cellX(cell) * CELL_SIZE;
        int minZ = TerritoryCellPacker.cellZ(cell) * CELL_SIZE;
        // A cell that carries a vertical level is drawn one block above it instead of at the
        // shared highlight height.
        double renderedY = TerritoryCellPacker.hasVerticalLevel(cell)
                ? TerritoryCellPacker.cellY(cell) + 1.0D
                : highlightY;
        BlockPos center = new BlockPos(minX + CELL_SIZE / 2, (int) renderedY, minZ + CELL_SIZE / 2);

        // Cells whose centre chunk is not loaded on the client are skipped.
        if (!level.hasChunkAt(center)) {
            return;
        }

        // The 0.04 inset keeps outlines of neighbouring cells apart (12.04 to 15.96 in the
        // example), and the box is 0.12 blocks tall.
        AABB box = new AABB(
                minX + 0.04D, renderedY, minZ + 0.04D,
                minX + CELL_SIZE - 0.04D, renderedY + 0.12D, minZ + CELL_SIZE - 0.04D);
        LevelRenderer.renderLineBox(poseStack, lines, box, red, green, blue, 0.9F);
    }

    private static void renderSelectedEntity(
            Entity entity, PoseStack poseStack, VertexConsumer lines, float partialTick
    ) {
        if (entity == null) {
            return;
        }
        double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        // Bounding boxes sit at the current position, so the box is shifted by the interpolated
        // offset to follow the entity smoothly, then grown by 0.08 so it clears the model.
        AABB box = entity.getBoundingBox()
                .move(x - entity.getX(), y - entity.getY(), z - entity.getZ())
                .inflate(0.08D);
        LevelRenderer.renderLineBox(poseStack, lines, box, 1.0F, 0.92F, 0.2F, 1.0F);
    }

    private static void clear() {
        dimension = null;
        entityId = -1;
        lastKnownEntityY = 0.0D;
        cells = new long[0];
        complete = false;
        expiresAtMillis = 0L;
    }
}
