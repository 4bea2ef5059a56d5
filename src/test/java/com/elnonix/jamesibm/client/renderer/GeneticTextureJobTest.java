/*
 * Tests the renderers that build a dinosaur's texture from its colour genes. Each test spawns
 * still mobs with chosen gene attribute values and renders one frame. It then reads the texture
 * location each mob's renderer reports and checks that the frame requested a cutout render type
 * with it. Equal genes must share one texture and different genes give different pixels; two coat
 * variants must come out grey and dark. Sources that are missing or of an unusable size fall back
 * to a species texture, found by swapping the client's resource manager through reflection and
 * restoring it in a finally block.
 */
package com.elnonix.jamesibm.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class GeneticTextureJobTest {
    /**
     * Shared by every test: each spawn moves 40 blocks further along x at z 0, so the first mob
     * stands at x 40 and no two mobs share a spot.
     */
    private static int nextX = 0;

    @Test
    void eachDinosaurIsDrawnWithTheTextureItsColourGenesMake() {
        StandInLauncher game = StandInLauncher.boot(true);
        Mob raptorA = spawn(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), 1, 20, 1);
        Mob raptorB = spawn(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), 5, 80, 1);
        // Same family, hue and coat as raptorA, only at another position.
        Mob twinOfA = spawn(game, FossilsOriginsModEntities.VELOCIRAPTOR.get(), 1, 20, 1);
        Mob rex = spawn(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), 2, 30, 1);
        game.client.renderFrame(0.0F);

        ResourceLocation a = drawnTexture(game, raptorA);
        ResourceLocation b = drawnTexture(game, raptorB);
        assertTrue(a.getPath().startsWith("genetic_dinosaurs/velociraptor/"), a.toString());
        assertTrue(drawnTexture(game, rex).getPath().startsWith("genetic_tyrannosaurus/"));
        assertEquals(a, drawnTexture(game, twinOfA), "equal genes share one texture");
        assertNotEquals(a, b);
        // Only the pixel at (40, 40) is compared.
        assertNotEquals(pixel(a), pixel(b), "other genes give other pixels");
    }

    @Test
    void albinoAndMelanisticCoatsGetTheirOwnPixels() {
        StandInLauncher game = StandInLauncher.boot(true);
        for (EntityType<? extends Mob> type : java.util.List.of(FossilsOriginsModEntities.VELOCIRAPTOR.get(),
                FossilsOriginsModEntities.TYRANNOSAURUS.get(), FossilsOriginsModEntities.CARNOTAURUS.get())) {
            // Coat values 1, 0 and 2 are the ones the assertions below treat as normal, albino and
            // melanistic.
            Mob normal = spawn(game, type, 3, 50, 1);
            Mob albino = spawn(game, type, 3, 50, 0);
            Mob melanistic = spawn(game, type, 3, 50, 2);
            game.client.renderFrame(0.0F);
            int normalPixel = pixel(drawnTexture(game, normal));
            int albinoPixel = pixel(drawnTexture(game, albino));
            int melanisticPixel = pixel(drawnTexture(game, melanistic));
            // Equal red, green and blue channels make the pixel grey.
            assertTrue(red(albinoPixel) == green(albinoPixel) && green(albinoPixel) == blue(albinoPixel), type + " albino is grey");
            assertNotEquals(red(normalPixel), blue(normalPixel), type + " normal coat is tinted");
            // 0.25·255 is 63.75, so every channel of the melanistic pixel must be at most 63 and
            // its brightest channel darker than the normal one's.
            assertTrue(max(melanisticPixel) < 0.25F * 255 && max(melanisticPixel) < max(normalPixel), type + " melanistic is dark");
            assertNotEquals(red(melanisticPixel), blue(melanisticPixel), type + " melanistic keeps a hue");
            // The top byte of the ABGR value is alpha; 0xFF is fully opaque.
            assertEquals(0xFF, melanisticPixel >>> 24);
        }
    }

    @Test
    void aSourceThatCannotBeUsedFallsBackAsTheCodeSays() throws Exception {
        StandInLauncher game = StandInLauncher.boot(true);
        ResourceManager shipped = game.client.getResourceManager();
        ResourceLocation smallMask = ResourceLocation.fromNamespaceAndPath("fossils_origins", "textures/entities/genetic_masks/compsognathus.png");
        // Missing sources, a mask of another size, and layers of a size the layered code refuses.
        Map<String, ResourceLocation> replaced = Map.of(
                "textures/entities/genetic_masks/gallimimus.png", smallMask,
                "textures/entities/dilo_layer1.png", smallMask,
                "textures/entities/dilo_layer2.png", smallMask,
                "textures/entities/genetic_masks/dilophosaurus.png", smallMask);
        // Three source paths report no resource, the four listed paths load the compsognathus mask
        // instead, and any other path goes to the shipped manager.
        setResourceManager(game.client, location -> {
            String path = location.getPath();
            if (path.equals("textures/entities/tyrannosuarus-grey_scale.png") || path.equals("textures/entities/triceratops-female-grayscale-overlay.png")
                    || path.equals("textures/entities/genetic_masks/ankylosaurus.png")) {
                return Optional.empty();
            }
            return shipped.getResource(replaced.getOrDefault(path, location));
        });
        try {
            // With its greyscale source missing, the Tyrannosaurus is expected to be drawn with
            // that same path.
            assertFallback(game, FossilsOriginsModEntities.TYRANNOSAURUS.get(), "textures/entities/tyrannosuarus-grey_scale.png");
            assertFallback(game, FossilsOriginsModEntities.ANKYLOSAURUS.get(), "textures/entities/ankylosaurus-grayscale.png");
            assertFallback(game, FossilsOriginsModEntities.GALLIMIMUS.get(), "textures/entities/gallimimus-grayscale.png");
            assertFallback(game, FossilsOriginsModEntities.DILOPHOSAURUS.get(), "textures/entities/dilo_layer2.png");
            // Only the female overlay is missing, so the female must fall back while a male with
            // the same genes does not.
            Mob female = assertFallback(game, FossilsOriginsModEntities.TRICERATOPS.get(), "textures/entities/triceratops-female-grayscale.png");
            // Same genes (4, 61, 1) as the female Triceratops, so the two differ only by gender.
            Mob male = spawn(game, FossilsOriginsModEntities.TRICERATOPS.get(), 4, 61, 1);
            DinosaurGender.setMale(male, true);
            game.client.renderFrame(0.0F);
            assertTrue(drawnTexture(game, male).getPath().endsWith("_male"), "the male's own sources still load");
            // The fallback is cached: once the sources are back, the same genes keep it.
            setResourceManager(game.client, shipped);
            game.client.renderFrame(0.0F);
            assertEquals("textures/entities/triceratops-female-grayscale.png", drawnTexture(game, female).getPath());
        } finally {
            // Restoring here means a failed assertion does not leave the replacement manager in
            // place for later code in this game.
            setResourceManager(game.client, shipped);
        }
    }

    private static Mob assertFallback(StandInLauncher game, EntityType<? extends Mob> type, String expectedPath) {
        // Every fallback mob gets family 4, hue 61 and coat 1, and is set female before the frame.
        Mob mob = spawn(game, type, 4, 61, 1);
        DinosaurGender.setFemale(mob, true);
        game.client.renderFrame(0.0F);
        assertEquals(expectedPath, drawnTexture(game, mob).getPath(), type.toString());
        return mob;
    }

    /** Spawns a still animal with a solid coat of the given family and hue, shade 50. */
    private static Mob spawn(StandInLauncher game, EntityType<? extends Mob> type, int family, int hue, int coat) {
        // The pre-increment moves nextX before the spawn, so the mob stands 40 blocks past the
        // previous one.
        Mob mob = type.spawn(game.level, new BlockPos(nextX += 40, 64, 0), MobSpawnType.SPAWN_EGG);
        mob.setNoAi(true);
        for (var gene : java.util.List.of(FossilsOriginsModAttributes.GENE_COLOR_BODY_FAMILY, FossilsOriginsModAttributes.GENE_COLOR_MARKING_FAMILY,
                FossilsOriginsModAttributes.GENE_COLOR_BELLY_FAMILY, FossilsOriginsModAttributes.GENE_COLOR_ACCENT_FAMILY)) {
            mob.getAttribute(gene).setBaseValue(family);
        }
        for (var gene : java.util.List.of(FossilsOriginsModAttributes.GENE_COLOR_BODY_HUE, FossilsOriginsModAttributes.GENE_COLOR_MARKING_HUE,
                FossilsOriginsModAttributes.GENE_COLOR_BELLY_HUE, FossilsOriginsModAttributes.GENE_COLOR_ACCENT_HUE)) {
            mob.getAttribute(gene).setBaseValue(hue);
        }
        mob.getAttribute(FossilsOriginsModAttributes.GENE_COLOR_SHADE).setBaseValue(50);
        mob.getAttribute(FossilsOriginsModAttributes.GENE_COAT_VARIANT).setBaseValue(coat);
        return mob;
    }

    /** The texture the last frame drew this animal with (its renderer names it, the frame asked for it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceLocation drawnTexture(StandInLauncher game, Mob mob) {
        // The raw renderer type allows getTextureLocation to be called with a Mob without matching
        // generics.
        var renderer = (net.minecraft.client.renderer.entity.EntityRenderer) game.client.getEntityRenderDispatcher().getRenderer(mob);
        ResourceLocation texture = renderer.getTextureLocation(mob);
        // The check relies on entityCutoutNoCull giving an equal render type for an equal texture
        // location.
        assertTrue(game.client.renderBuffers().bufferSource().drawnTypes().contains(RenderType.entityCutoutNoCull(texture)), texture + " was drawn");
        return texture;
    }

    private static int pixel(ResourceLocation texture) {
        // The texture under this location must be a DynamicTexture at least 41 pixels on a side,
        // or the cast or the read fails.
        NativeImage image = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels();
        return image.getPixelRGBA(40, 40);
    }

    /**
     * getPixelRGBA returns ABGR, so red is the lowest byte, green the next and blue the third.
     */
    private static int red(int abgr) {
        return abgr & 0xFF;
    }

    private static int green(int abgr) {
        return (abgr >>> 8) & 0xFF;
    }

    private static int blue(int abgr) {
        return (abgr >>> 16) & 0xFF;
    }

    private static int max(int abgr) {
        return Math.max(red(abgr), Math.max(green(abgr), blue(abgr)));
    }

    private static void setResourceManager(Minecraft client, ResourceManager manager) throws ReflectiveOperationException {
        // The private resourceManager field is set directly, so every later resource lookup goes
        // to the given manager.
        Field field = Minecraft.class.getDeclaredField("resourceManager");
        field.setAccessible(true);
        field.set(client, manager);
    }
}
