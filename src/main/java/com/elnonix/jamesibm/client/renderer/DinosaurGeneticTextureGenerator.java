/*
 * Builds recoloured entity textures at runtime from grayscale source images, per-species anatomy
 * masks and an entity's colour genes, and registers each result with the client texture manager.
 * getTexture builds a key from species, genes and, for Triceratops only, sex; the static CACHE
 * makes sure each key's image is built just once. createTexture sends six species to their own
 * layered compositors and every other species through a per-pixel loop around tintPixel. All paths
 * share the same helpers: a part classifier over the mask, palette lookup with gene-driven hue and
 * saturation shifts, per-part brightness curves driven by source luminance, and HSV-to-pixel
 * packing.
 */
package com.elnonix.jamesibm.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.elnonix.jamesibm.FossilsOriginsMod;
import com.elnonix.jamesibm.entity.system.DinosaurGender;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Every pixel read through NativeImage.getPixelRGBA is split here with red in the low byte, green
 * in bits 8 to 15, blue in bits 16 to 23 and alpha in the top byte. Mth.hsvToRgb returns 0xRRGGBB,
 * so tinted results have red and blue swapped before they are written. Mask pixels are likewise
 * swapped into 0xRRGGBB before they are compared with PRESERVE_MASK_COLOR and the GroupMap
 * constants.
 */
public final class DinosaurGeneticTextureGenerator {
    /**
     * In tintPixel, a source pixel whose red, green and blue are all at or above this value keeps
     * its colour, unless it is one of the white details a species retints. For example (240, 238,
     * 236) is kept, while (240, 238, 230) is tinted.
     */
    private static final int WHITE_THRESHOLD = 235;
    /**
     * Used by isAuthoredMosasaurusDetail: a near-gray layer pixel whose channel average is at
     * least this value is kept as authored. So (190, 190, 191) stays, while (188, 188, 188) is
     * tinted.
     */
    private static final int MOSASAURUS_PRESERVE_BRIGHT_THRESHOLD = 189;
    /**
     * Minimum channel average for a pixel inside the Stegosaurus claw rectangles to keep its
     * colour; darker pixels in those rectangles are tinted like the rest of the layer.
     */
    private static final int STEGOSAURUS_CLAW_MIN_LUMINANCE = 205;
    /**
     * Mask colour, in 0xRRGGBB form, that marks pixels whose source colour is kept. It is compared
     * only after a mask pixel has been swapped out of memory channel order, and several species
     * retint some of these pixels instead.
     */
    private static final int PRESERVE_MASK_COLOR = 0xffffff;
    /**
     * Half-width of the hue shift applied by varyColor. A hue gene of 0 turns the palette hue 12
     * degrees down, 50 leaves it unchanged, and 100 turns it 12 degrees up.
     */
    private static final float HUE_VARIATION_DEGREES = 12.0F;
    /**
     * Lower saturation bound kept by varyColor, shiftColor and the Triceratops frill colour, so
     * even a nearly gray palette entry is given at least this much colour.
     */
    private static final float MIN_NORMAL_SATURATION = 0.26F;
    /**
     * Upper saturation bound paired with MIN_NORMAL_SATURATION. Every colour produced by
     * varyColor, shiftColor and triceratopsFrillColor ends up between 0.26 and 0.78.
     */
    private static final float MAX_NORMAL_SATURATION = 0.78F;

    /**
     * Triceratops uses these four sex-specific images in createTriceratopsTexture instead of the
     * species' own sourceTexture. The base and overlay for one sex must match the shared anatomy
     * mask in size.
     */
    private static final ResourceLocation TRICERATOPS_MALE_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/triceratops-male-grayscale.png"
    );
    private static final ResourceLocation TRICERATOPS_MALE_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/triceratops-male-grayscale-overlay.png"
    );
    private static final ResourceLocation TRICERATOPS_FEMALE_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/triceratops-female-grayscale.png"
    );
    private static final ResourceLocation TRICERATOPS_FEMALE_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/triceratops-female-grayscale-overlay.png"
    );
    /**
     * Carnotaurus layer copied through without any tint wherever the tinted pattern layer is
     * transparent.
     */
    private static final ResourceLocation CARNOTAURUS_BASE_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/carnotaurus_lowerbody_dontcolor.png"
    );
    /**
     * Dilophosaurus layer drawn under the tinted pattern. liftDilophosaurusDarkDetail only lifts
     * its pixels into a narrow gray range and never gives them colour.
     */
    private static final ResourceLocation DILOPHOSAURUS_UNCOLORED_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/dilo_layer1.png"
    );
    /**
     * Mosasaurus lower layer, 256x128. It is tinted as the LIGHT part and composited under the
     * 256x164 upper layer.
     */
    private static final ResourceLocation MOSASAURUS_LOWER_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/mosa_grayscale_lowerbody.png"
    );
    /**
     * Stegosaurus layer tinted as the BODY part and shown wherever the pattern layer is
     * transparent.
     */
    private static final ResourceLocation STEGOSAURUS_REST_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/stegosaurus_layer2.png"
    );
    /**
     * Pteranodon layer copied through unchanged wherever the tinted grayscale layer is
     * transparent.
     */
    private static final ResourceLocation PTERANODON_SECONDARY_LAYER_SOURCE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/pteranodon_grayscale_layer_2.png"
    );
    /**
     * Holds one result location per TextureKey. CACHE is private and no code here removes entries,
     * so a key is built at most once for the life of the class. A hit depends on TextureKey
     * equality, which in turn uses the equality of ColorGenes.
     */
    private static final Map<TextureKey, ResourceLocation> CACHE = new HashMap<>();

    private DinosaurGeneticTextureGenerator() {
    }

    /**
     * Returns the texture location used to render an entity. The first call for a key builds and
     * registers the image; later calls with an equal key return the same location from CACHE.
     */
    public static ResourceLocation getTexture(Mob entity, Species species) {
        DinosaurGeneticsSystem.ColorGenes genes = DinosaurGeneticsSystem.getColorGenes(entity);
        // Sex only matters for Triceratops. For every other species this stays false, so male and
        // female entities with equal genes share one cached texture.
        boolean maleDisplay = species == Species.TRICERATOPS && DinosaurGender.isMale(entity);
        TextureKey key = new TextureKey(species, genes, maleDisplay);
        // Whatever createTexture returns is stored, including a fallback source location after a
        // failure, so a failed key is not rebuilt on later calls.
        return CACHE.computeIfAbsent(key, DinosaurGeneticTextureGenerator::createTexture);
    }

    /**
     * Builds the image for one key. Six species have their own layered compositors, and every
     * other species goes through the generic loop below, which tints each source pixel using the
     * anatomy-mask pixel at the same spot. Any exception is logged and the untinted source
     * location is returned instead.
     */
    private static ResourceLocation createTexture(TextureKey key) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        // The suffix keeps male and female Triceratops images at distinct locations even when
        // their genes are equal.
        String sexSuffix = species == Species.TRICERATOPS ? (key.maleDisplay() ? "_male" : "_female") : "";
        // Example: a male Triceratops with coat 1, families 2, 3, 0, 1, hues 50, 40, 60, 70 and
        // shade 55 gets genetic_dinosaurs/triceratops/1_2_3_0_1_50_40_60_70_55_male. Because the
        // path is derived from the key, each cached entry gets its own location.
        ResourceLocation generatedLocation = ResourceLocation.fromNamespaceAndPath(
                "fossils_origins",
                "genetic_dinosaurs/" + species.id + "/" + cachePath(genes) + sexSuffix
        );
        // These checks must come before the generic path, because these species need extra layers
        // or fixed sizes that the single source-plus-mask loop below does not handle.
        if (species == Species.CARNOTAURUS) {
            return createCarnotaurusTexture(key, generatedLocation);
        }
        if (species == Species.DILOPHOSAURUS) {
            return createDilophosaurusTexture(key, generatedLocation);
        }
        if (species == Species.MOSASAURUS) {
            return createMosasaurusTexture(key, generatedLocation);
        }
        if (species == Species.TRICERATOPS) {
            return createTriceratopsTexture(key, generatedLocation);
        }
        if (species == Species.STEGOSAURUS) {
            return createStegosaurusTexture(key, generatedLocation);
        }
        if (species == Species.PTERANODON) {
            return createPteranodonTexture(key, generatedLocation);
        }

        try {
            // getResourceOrThrow throws when a file is missing. That lands in the catch below, and
            // the species falls back to its plain source texture.
            Resource resource = Minecraft.getInstance().getResourceManager().getResourceOrThrow(species.sourceTexture);
            Resource groupResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.groupTexture);
            // The source images are closed when this block ends. The generated image is not in
            // this list because it is handed to the DynamicTexture that gets registered.
            try (
                    InputStream input = resource.open();
                    InputStream groupInput = groupResource.open();
                    NativeImage source = NativeImage.read(input);
                    NativeImage groupMask = NativeImage.read(groupInput)
            ) {
                // tintPixel reads the mask at the source coordinates, so both images must be the
                // same size. A mismatch is treated as a failure and falls back to the source
                // texture.
                if (source.getWidth() != groupMask.getWidth() || source.getHeight() != groupMask.getHeight()) {
                    throw new IllegalStateException("Genetic source and anatomy mask sizes differ for " + species.id);
                }
                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        source.getWidth(),
                        source.getHeight(),
                        false
                );
                // Each output pixel is computed from the source and mask at the same coordinates,
                // plus mask or source neighbours for a few species. The source images are only
                // read, so the order of pixels does not affect the result.
                for (int y = 0; y < source.getHeight(); y++) {
                    for (int x = 0; x < source.getWidth(); x++) {
                        generated.setPixelRGBA(x, y, tintPixel(source, groupMask, x, y, species, genes));
                    }
                }
                // Registering under generatedLocation is what makes the returned location
                // renderable, and it happens only after every pixel has been written.
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate {} genetic texture {} from {}",
                    species.id, generatedLocation, species.sourceTexture, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Composites two Dilophosaurus layers. The pattern layer is tinted from the genes, with the
     * anatomy mask deciding crest and eye versus body. Wherever the tinted pattern is transparent,
     * the uncoloured layer shows through as lifted gray. Pattern, uncoloured layer and mask must
     * all be 128x128.
     */
    private static ResourceLocation createDilophosaurusTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        try {
            Resource patternResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.sourceTexture);
            Resource uncoloredResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(DILOPHOSAURUS_UNCOLORED_LAYER_SOURCE);
            Resource maskResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.groupTexture);
            try (
                    InputStream patternInput = patternResource.open();
                    InputStream uncoloredInput = uncoloredResource.open();
                    InputStream maskInput = maskResource.open();
                    NativeImage patternLayer = NativeImage.read(patternInput);
                    NativeImage uncoloredLayer = NativeImage.read(uncoloredInput);
                    NativeImage mask = NativeImage.read(maskInput)
            ) {
                // All three images are read at the same coordinates, so any size difference
                // between them is rejected before the fixed-size check.
                if (patternLayer.getWidth() != uncoloredLayer.getWidth()
                        || patternLayer.getHeight() != uncoloredLayer.getHeight()
                        || patternLayer.getWidth() != mask.getWidth()
                        || patternLayer.getHeight() != mask.getHeight()) {
                    throw new IllegalStateException("Dilophosaurus pattern, uncolored layer, and anatomy mask sizes differ");
                }
                if (patternLayer.getWidth() != 128 || patternLayer.getHeight() != 128) {
                    throw new IllegalStateException("Expected 128x128 Dilophosaurus source layers, got "
                            + patternLayer.getWidth() + "x" + patternLayer.getHeight());
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        patternLayer.getWidth(),
                        patternLayer.getHeight(),
                        false
                );
                // The pattern pixel wins whenever its alpha is non-zero.
                // tintDilophosaurusPatternPixel returns 0 both for transparent pattern pixels and
                // for pixels outside the mask, which lets the uncoloured layer fill those spots.
                for (int y = 0; y < patternLayer.getHeight(); y++) {
                    for (int x = 0; x < patternLayer.getWidth(); x++) {
                        int uncoloredPixel = liftDilophosaurusDarkDetail(uncoloredLayer, x, y);
                        int patternPixel = tintDilophosaurusPatternPixel(patternLayer, mask, x, y, genes);
                        generated.setPixelRGBA(x, y, (patternPixel >>> 24) != 0 ? patternPixel : uncoloredPixel);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate layered Dilophosaurus genetic texture {}",
                    generatedLocation, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Tints one Dilophosaurus pattern pixel. A pixel transparent in either the pattern or the mask
     * becomes fully transparent, and a white mask pixel keeps the pattern colour. Every other
     * pixel gets a palette hue and saturation, with brightness remapped from the pixel's own
     * luminance.
     */
    private static int tintDilophosaurusPatternPixel(
            NativeImage patternLayer,
            NativeImage mask,
            int x,
            int y,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        int pixel = patternLayer.getPixelRGBA(x, y);
        int maskPixel = mask.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0 || (maskPixel >>> 24) == 0) {
            return 0;
        }

        // Reorders the mask pixel into 0xRRGGBB so it can be compared with PRESERVE_MASK_COLOR and
        // the GroupMap constants.
        int maskRgb = ((maskPixel & 0xff) << 16) | (((maskPixel >>> 8) & 0xff) << 8) | ((maskPixel >>> 16) & 0xff);
        if (maskRgb == PRESERVE_MASK_COLOR) {
            return pixel;
        }

        // Only two parts are used here. Mask pixels matching the accent colour take the accent
        // family; everything else takes the body family, whatever the mask's body, markings or
        // belly colours are.
        boolean crestOrEye = Species.DILOPHOSAURUS.groups.matchesAccent(maskPixel);
        GrayPart colorPart = crestOrEye ? GrayPart.DARK_DETAILS : GrayPart.BODY;
        PaletteColor color = Species.DILOPHOSAURUS.palette.inheritedColorFor(colorPart, genes);
        // Coat variant 0 sets saturation to zero. That gives gray at the curve's brightness, not
        // the plain luminance gray grayscalePixel produces for other species. Variant 2 lowers
        // saturation through melanisticColor.
        if (genes.coatVariant() == 0) {
            color = new PaletteColor(0.0F, 0.0F);
        } else if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }

        int luminance = pixelLuminance(pixel);
        float brightness = dilophosaurusBrightness(luminance, crestOrEye, genes);
        // Hue is divided by 360 because Mth.hsvToRgb takes hue as a fraction of a turn. Its
        // 0xRRGGBB result is swapped into pixel order by fixedColorPixel.
        int rgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), brightness);
        return fixedColorPixel(alpha, rgb);
    }

    /**
     * Turns a pixel of the uncoloured Dilophosaurus layer into a neutral gray. Luminance 7 to 31
     * is stretched onto brightness 0.045 to 0.160, so a pixel averaging 19 comes out near 0.10.
     * Darker or lighter pixels are clamped to the ends. Alpha is kept, and transparent pixels stay
     * 0.
     */
    private static int liftDilophosaurusDarkDetail(NativeImage layer, int x, int y) {
        int pixel = layer.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }

        float brightness = remapBrightness(pixelLuminance(pixel), 7.0F, 31.0F, 0.045F, 0.160F);
        return fixedColorPixel(alpha, Mth.hsvToRgb(0.0F, 0.0F, brightness));
    }

    /**
     * Maps a pattern pixel's luminance to HSV brightness. Normal coats stretch luminance 39 to 255
     * onto 0.16 to 0.68 for the body and 0.12 to 0.52 for crest and eyes, then scale by 0.96 to
     * 1.04 from the shade gene. For example, a body pixel at luminance 147 with shade 50 gives
     * 0.42. Melanistic coats use much darker ranges, capped at 0.20.
     */
    private static float dilophosaurusBrightness(
            int luminance,
            boolean crestOrEye,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        // The shade gene is read as 0 to 100 and turned into a fraction for the lerp factors
        // below. Mth.lerp extrapolates for fractions outside 0 to 1, so the final clamp is what
        // bounds out-of-range genes.
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            float brightness = crestOrEye
                    ? remapBrightness(luminance, 39.0F, 255.0F, 0.035F, 0.180F)
                    : remapBrightness(luminance, 39.0F, 255.0F, 0.025F, 0.160F);
            return Mth.clamp(brightness * Mth.lerp(shade, 0.96F, 1.04F), 0.020F, 0.200F);
        }
        float brightness = crestOrEye
                ? remapBrightness(luminance, 39.0F, 255.0F, 0.120F, 0.520F)
                : remapBrightness(luminance, 39.0F, 255.0F, 0.160F, 0.680F);
        return Mth.clamp(brightness * Mth.lerp(shade, 0.96F, 1.04F), 0.100F, 0.720F);
    }

    /**
     * Composites two 256x256 Carnotaurus layers. The pattern layer is tinted from the body
     * palette, with luminance setting its shade. The base layer is copied raw wherever the tinted
     * pattern is transparent.
     */
    private static ResourceLocation createCarnotaurusTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        try {
            Resource patternResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.sourceTexture);
            Resource baseResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(CARNOTAURUS_BASE_LAYER_SOURCE);
            try (
                    InputStream patternInput = patternResource.open();
                    InputStream baseInput = baseResource.open();
                    NativeImage patternLayer = NativeImage.read(patternInput);
                    NativeImage baseLayer = NativeImage.read(baseInput)
            ) {
                if (patternLayer.getWidth() != baseLayer.getWidth() || patternLayer.getHeight() != baseLayer.getHeight()) {
                    throw new IllegalStateException("Carnotaurus pattern and base layer sizes differ");
                }
                // Besides matching each other, both layers must be exactly 256x256. Anything else
                // is reported, and the plain pattern texture is used instead.
                if (patternLayer.getWidth() != 256 || patternLayer.getHeight() != 256) {
                    throw new IllegalStateException("Expected 256x256 Carnotaurus source layers, got "
                            + patternLayer.getWidth() + "x" + patternLayer.getHeight());
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        patternLayer.getWidth(),
                        patternLayer.getHeight(),
                        false
                );
                for (int y = 0; y < patternLayer.getHeight(); y++) {
                    for (int x = 0; x < patternLayer.getWidth(); x++) {
                        // The base pixel is taken as is, with no tint, so only the pattern layer
                        // carries the genetic colour.
                        int basePixel = baseLayer.getPixelRGBA(x, y);
                        int patternPixel = tintCarnotaurusPatternPixel(patternLayer, x, y, genes);
                        generated.setPixelRGBA(x, y, (patternPixel >>> 24) != 0 ? patternPixel : basePixel);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate layered Carnotaurus genetic texture {}",
                    generatedLocation, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Composites the Mosasaurus upper layer (256x164, tinted as BODY) over the shorter lower layer
     * (256x128, tinted as LIGHT). The output has the upper layer's size.
     */
    private static ResourceLocation createMosasaurusTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        try {
            Resource upperResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.sourceTexture);
            Resource lowerResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(MOSASAURUS_LOWER_LAYER_SOURCE);
            try (
                    InputStream upperInput = upperResource.open();
                    InputStream lowerInput = lowerResource.open();
                    NativeImage upperLayer = NativeImage.read(upperInput);
                    NativeImage lowerLayer = NativeImage.read(lowerInput)
            ) {
                // Only the widths must match here, since the lower layer is shorter by design; the
                // exact sizes are checked next.
                if (upperLayer.getWidth() != lowerLayer.getWidth()) {
                    throw new IllegalStateException("Mosasaurus upper and lower layer widths differ");
                }
                if (upperLayer.getWidth() != 256 || upperLayer.getHeight() != 164 || lowerLayer.getHeight() != 128) {
                    throw new IllegalStateException("Expected 256x164/256x128 Mosasaurus layers, got "
                            + upperLayer.getWidth() + "x" + upperLayer.getHeight()
                            + " and " + lowerLayer.getWidth() + "x" + lowerLayer.getHeight());
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        upperLayer.getWidth(),
                        upperLayer.getHeight(),
                        false
                );
                for (int y = 0; y < upperLayer.getHeight(); y++) {
                    for (int x = 0; x < upperLayer.getWidth(); x++) {
                        // Rows 128 to 163 exist only in the upper layer. There the lower
                        // contribution is 0, so a transparent upper pixel stays transparent.
                        int lowerPixel = y < lowerLayer.getHeight()
                                ? tintMosasaurusLayerPixel(lowerLayer, x, y, genes, GrayPart.LIGHT)
                                : 0;
                        int upperPixel = tintMosasaurusLayerPixel(upperLayer, x, y, genes, GrayPart.BODY);
                        generated.setPixelRGBA(x, y, (upperPixel >>> 24) != 0 ? upperPixel : lowerPixel);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate layered Mosasaurus genetic texture {}",
                    generatedLocation, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Composites two 256x128 Stegosaurus layers through writeStegosaurusPixel. It tints the
     * pattern layer as MARKINGS and the rest layer as BODY, and keeps the pattern wherever it is
     * opaque.
     */
    private static ResourceLocation createStegosaurusTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        try {
            Resource patternResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.sourceTexture);
            Resource restResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(STEGOSAURUS_REST_LAYER_SOURCE);
            try (
                    InputStream patternInput = patternResource.open();
                    InputStream restInput = restResource.open();
                    NativeImage patternLayer = NativeImage.read(patternInput);
                    NativeImage restLayer = NativeImage.read(restInput)
            ) {
                if (patternLayer.getWidth() != restLayer.getWidth()
                        || patternLayer.getHeight() != restLayer.getHeight()) {
                    throw new IllegalStateException("Stegosaurus pattern and rest layer sizes differ");
                }
                if (patternLayer.getWidth() != 256 || patternLayer.getHeight() != 128) {
                    throw new IllegalStateException("Expected 256x128 Stegosaurus source layers, got "
                            + patternLayer.getWidth() + "x" + patternLayer.getHeight());
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        patternLayer.getWidth(),
                        patternLayer.getHeight(),
                        false
                );
                for (int y = 0; y < patternLayer.getHeight(); y++) {
                    for (int x = 0; x < patternLayer.getWidth(); x++) {
                        writeStegosaurusPixel(generated, x, y, patternLayer, restLayer, x, y, genes);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate layered Stegosaurus genetic texture {}",
                    generatedLocation, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Composites the 128x64 Pteranodon grayscale layer, tinted per mask group, over a secondary
     * layer that is copied raw wherever the tinted layer is transparent. The mask and the
     * secondary layer must both match the grayscale layer's size.
     */
    private static ResourceLocation createPteranodonTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        try {
            Resource upperResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.sourceTexture);
            Resource secondaryResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(PTERANODON_SECONDARY_LAYER_SOURCE);
            Resource maskResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.groupTexture);
            try (
                    InputStream upperInput = upperResource.open();
                    InputStream secondaryInput = secondaryResource.open();
                    InputStream maskInput = maskResource.open();
                    NativeImage upperLayer = NativeImage.read(upperInput);
                    NativeImage secondaryLayer = NativeImage.read(secondaryInput);
                    NativeImage mask = NativeImage.read(maskInput)
            ) {
                if (upperLayer.getWidth() != mask.getWidth() || upperLayer.getHeight() != mask.getHeight()) {
                    throw new IllegalStateException("Pteranodon grayscale layer and anatomy mask sizes differ");
                }
                if (upperLayer.getWidth() != secondaryLayer.getWidth()
                        || upperLayer.getHeight() != secondaryLayer.getHeight()) {
                    throw new IllegalStateException("Pteranodon grayscale and secondary layer sizes differ");
                }
                // The fixed size is checked last, after both pairwise checks, so a mismatch
                // between images is reported as a mismatch and not as a wrong size.
                if (upperLayer.getWidth() != 128 || upperLayer.getHeight() != 64) {
                    throw new IllegalStateException("Expected 128x64 Pteranodon grayscale layer, got "
                            + upperLayer.getWidth() + "x" + upperLayer.getHeight());
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        upperLayer.getWidth(),
                        upperLayer.getHeight(),
                        false
                );
                for (int y = 0; y < upperLayer.getHeight(); y++) {
                    for (int x = 0; x < upperLayer.getWidth(); x++) {
                        int secondaryPixel = secondaryLayer.getPixelRGBA(x, y);
                        int upperPixel = tintPteranodonLayerPixel(upperLayer, mask, x, y, genes);
                        generated.setPixelRGBA(x, y, (upperPixel >>> 24) != 0 ? upperPixel : secondaryPixel);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn("Failed to generate layered Pteranodon genetic texture {}",
                    generatedLocation, exception);
            return species.sourceTexture;
        }
    }

    /**
     * Builds a Triceratops image from a sex-specific base, an overlay of the same size, and the
     * shared anatomy mask. The base is tinted first; wherever the overlay is opaque, its own
     * tinted pixel replaces the base result. On failure, the sex-specific base image is returned,
     * not the species source.
     */
    private static ResourceLocation createTriceratopsTexture(TextureKey key, ResourceLocation generatedLocation) {
        Species species = key.species();
        DinosaurGeneticsSystem.ColorGenes genes = key.genes();
        ResourceLocation baseSource = key.maleDisplay() ? TRICERATOPS_MALE_SOURCE : TRICERATOPS_FEMALE_SOURCE;
        ResourceLocation layerSource = key.maleDisplay() ? TRICERATOPS_MALE_LAYER_SOURCE : TRICERATOPS_FEMALE_LAYER_SOURCE;
        try {
            Resource baseResource = Minecraft.getInstance().getResourceManager().getResourceOrThrow(baseSource);
            Resource layerResource = Minecraft.getInstance().getResourceManager().getResourceOrThrow(layerSource);
            Resource maskResource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(species.groupTexture);
            try (
                    InputStream baseInput = baseResource.open();
                    InputStream layerInput = layerResource.open();
                    InputStream maskInput = maskResource.open();
                    NativeImage base = NativeImage.read(baseInput);
                    NativeImage layer = NativeImage.read(layerInput);
                    NativeImage mask = NativeImage.read(maskInput)
            ) {
                if (base.getWidth() != layer.getWidth() || base.getHeight() != layer.getHeight()
                        || base.getWidth() != mask.getWidth() || base.getHeight() != mask.getHeight()) {
                    throw new IllegalStateException("Triceratops base, pattern layer, and anatomy mask sizes differ");
                }

                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        base.getWidth(),
                        base.getHeight(),
                        false
                );
                for (int y = 0; y < base.getHeight(); y++) {
                    for (int x = 0; x < base.getWidth(); x++) {
                        int basePixel = base.getPixelRGBA(x, y);
                        int maskPixel = mask.getPixelRGBA(x, y);
                        int luminance = pixelLuminance(basePixel);
                        // Outside the two frill rectangles every base pixel is treated as BODY.
                        // Inside them the mask decides the part, falling back to luminance when
                        // the mask colour is not one of the four group colours and has little
                        // saturation.
                        boolean frillPixel = isTriceratopsFrillPixel(x, y);
                        GrayPart basePart = frillPixel
                                ? species.classify(maskPixel, luminance)
                                : GrayPart.BODY;
                        int pixel = tintTriceratopsPixel(
                                basePixel,
                                basePart,
                                genes,
                                key.maleDisplay(),
                                isProtectedTriceratopsPixel(x, y, basePixel, maskPixel),
                                frillPixel
                        );
                        // The overlay's alpha is tested before tinting, so transparent overlay
                        // pixels leave the tinted base in place.
                        int layerPixel = layer.getPixelRGBA(x, y);
                        if (((layerPixel >>> 24) & 0xff) != 0) {
                            // Outside the frill the overlay is painted as MARKINGS, except over
                            // the upper beak rectangle, where it is treated as BODY.
                            GrayPart layerPart = frillPixel
                                    ? species.classify(maskPixel, pixelLuminance(layerPixel))
                                    : (isTriceratopsUpperBeakPixel(x, y) ? GrayPart.BODY : GrayPart.MARKINGS);
                            pixel = tintTriceratopsPixel(
                                    layerPixel,
                                    layerPart,
                                    genes,
                                    key.maleDisplay(),
                                    isProtectedTriceratopsPixel(x, y, layerPixel, maskPixel),
                                    frillPixel
                            );
                        }
                        generated.setPixelRGBA(x, y, pixel);
                    }
                }
                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }
            return generatedLocation;
        } catch (Exception exception) {
            FossilsOriginsMod.LOGGER.warn(
                    "Failed to generate layered Triceratops genetic texture {} from {} and {}",
                    generatedLocation,
                    baseSource,
                    layerSource,
                    exception
            );
            return baseSource;
        }
    }

    /**
     * Tints one Triceratops pixel, and the order of the checks matters. Transparent pixels become
     * 0, and protected pixels keep their colour even for coat variant 0. Otherwise variant 0
     * becomes luminance gray, and only after that are near-black pixels and palette colours
     * handled.
     */
    private static int tintTriceratopsPixel(
            int pixel,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes,
            boolean maleDisplay,
            boolean preserveAuthoredColor,
            boolean frillPixel
    ) {
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }
        if (preserveAuthoredColor) {
            return pixel;
        }
        if (genes.coatVariant() == 0) {
            return grayscalePixel(pixel);
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        int luminance = (red + green + blue) / 3;
        // Pixels averaging 8 or less keep their alpha but get all colour channels zeroed, so very
        // dark lines stay black on every coloured coat.
        if (luminance <= 8) {
            return alpha << 24;
        }

        PaletteColor color = Species.TRICERATOPS.palette.inheritedColorFor(part, genes);
        // The frill colour is adjusted before the melanistic step, so melanistic coats darken the
        // adjusted frill colour rather than the plain inherited one.
        if (frillPixel) {
            color = triceratopsFrillColor(color, genes, maleDisplay);
        }
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }
        float brightness = triceratopsBrightness(luminance, part, genes);
        int rgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), brightness);
        // Same packing as fixedColorPixel: red and blue of the 0xRRGGBB value are swapped into
        // pixel order.
        return (alpha << 24)
                | ((rgb & 0xff) << 16)
                | (((rgb >> 8) & 0xff) << 8)
                | ((rgb >> 16) & 0xff);
    }

    /**
     * Tints one Carnotaurus pattern pixel. Near-white, near-gray pixels count as eye pixels and
     * get a fixed colour on every coat variant, including 0. Other pixels become gray for variant
     * 0, or otherwise take the body colour scaled by a luminance-driven multiplier.
     */
    private static int tintCarnotaurusPatternPixel(NativeImage layer, int x, int y, DinosaurGeneticsSystem.ColorGenes genes) {
        int pixel = layer.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        int luminance = (red + green + blue) / 3;
        if (isCarnotaurusEyePixel(red, green, blue, luminance)) {
            return fixedColorPixel(alpha, 0xFFD23B);
        }

        if (genes.coatVariant() == 0) {
            return grayscalePixel(pixel);
        }

        // Only the body family tints the pattern; luminance controls the
        // pattern's shade range.
        PaletteColor color = Species.CARNOTAURUS.colorFor(GrayPart.BODY, genes, 1.0F);
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }
        return fixedColorPixel(alpha, carnotaurusPatternTint(color, luminance, genes));
    }

    /**
     * A pixel counts as an eye when its channel average is at least 250 and its channels differ by
     * at most 4. For example (252, 250, 251) counts, but (255, 255, 245) does not.
     */
    private static boolean isCarnotaurusEyePixel(int red, int green, int blue, int luminance) {
        return luminance >= 250 && maxChannelDifference(red, green, blue) <= 4;
    }

    /**
     * Packs an alpha and a 0xRRGGBB colour into pixel order by moving red into the low byte and
     * blue into bits 16 to 23; green stays where it is.
     */
    private static int fixedColorPixel(int alpha, int rgb) {
        return (alpha << 24)
                | ((rgb & 0xff) << 16)
                | (((rgb >> 8) & 0xff) << 8)
                | ((rgb >> 16) & 0xff);
    }

    /**
     * Scales one base colour per channel instead of remapping HSV brightness. The pattern keeps
     * the palette entry's hue and saturation, and darker source pixels give darker multiples of
     * it.
     */
    private static int carnotaurusPatternTint(
            PaletteColor color,
            int luminanceValue,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        // Base brightness comes from the selected body palette color and is
        // darkened for melanistic coats.
        float baseBrightness = carnotaurusBodyPaletteBrightness(genes);
        if (genes.coatVariant() == 2) {
            // Melanistic coats cut the palette brightness to about a third and clamp it to 0.055
            // to 0.180; for example 0.53 becomes 0.18.
            baseBrightness = Mth.clamp(baseBrightness * 0.34F, 0.055F, 0.180F);
        }

        int baseRgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), baseBrightness);
        int baseRed = (baseRgb >> 16) & 0xff;
        int baseGreen = (baseRgb >> 8) & 0xff;
        int baseBlue = baseRgb & 0xff;
        // Multipliers above 1 brighten the base. Each channel is floored and clamped at 255, so
        // strong detail can top out one channel while the others keep rising.
        float multiplier = carnotaurusDetailMultiplier(luminanceValue, genes);
        int red = Mth.clamp(Mth.floor(baseRed * multiplier), 0, 255);
        int green = Mth.clamp(Mth.floor(baseGreen * multiplier), 0, 255);
        int blue = Mth.clamp(Mth.floor(baseBlue * multiplier), 0, 255);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Returns the HSV brightness (the largest channel over 255) of the raw body palette entry
     * chosen by the body family, with the family clamped into the array's range. A largest channel
     * of 135 gives about 0.53. The hue gene does not enter here.
     */
    private static float carnotaurusBodyPaletteBrightness(DinosaurGeneticsSystem.ColorGenes genes) {
        int[] bodyColors = Species.CARNOTAURUS.palette.body();
        int rgb = bodyColors[Mth.clamp(genes.bodyFamily(), 0, bodyColors.length - 1)];
        return rgbToHsv((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff).brightness();
    }

    /**
     * Turns pattern luminance into a channel multiplier. Luminance is read against 166 and raised
     * to the power 1.15 for a little more contrast. For a normal coat at luminance 83, detail is
     * 0.5, about 0.45 after the power, and the multiplier is near 0.56. A shade-50 factor of 1.01
     * leaves it about 0.56. Luminance 166 or above reaches 1.16 before shading.
     */
    private static float carnotaurusDetailMultiplier(
            int luminanceValue,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float detail = Mth.clamp(luminanceValue / 166.0F, 0.0F, 1.0F);
        float contrastedDetail = (float) Math.pow(detail, 1.15D);
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            float multiplier = Mth.lerp(contrastedDetail, 0.100F, 1.060F);
            return Mth.clamp(multiplier * Mth.lerp(shade, 0.94F, 1.08F), 0.080F, 1.140F);
        }
        float multiplier = Mth.lerp(contrastedDetail, 0.060F, 1.160F);
        return Mth.clamp(multiplier * Mth.lerp(shade, 0.90F, 1.12F), 0.040F, 1.240F);
    }

    /**
     * Tints one Mosasaurus layer pixel as the given part. Coloured pixels and bright near-gray
     * pixels are kept on every coat variant. Otherwise variant 0 becomes luminance gray, and the
     * rest scale the part's palette colour by a luminance multiplier.
     */
    private static int tintMosasaurusLayerPixel(
            NativeImage layer,
            int x,
            int y,
            DinosaurGeneticsSystem.ColorGenes genes,
            GrayPart part
    ) {
        int pixel = layer.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        int luminance = (red + green + blue) / 3;
        if (isAuthoredMosasaurusDetail(red, green, blue, luminance)) {
            return pixel;
        }

        if (genes.coatVariant() == 0) {
            return grayscalePixel(pixel);
        }

        // Mosasaurus colorFor returns the inherited colour of the requested part, so the lower
        // layer follows the belly genes and the upper layer the body genes.
        PaletteColor color = Species.MOSASAURUS.colorFor(part, genes, 1.0F);
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }
        return fixedColorPixel(alpha, mosasaurusLayerTint(color, luminance, genes, part));
    }

    /**
     * Keeps a pixel in two cases: its channels differ by more than 6, so it already carries
     * colour, or it is near-gray (spread 4 or less) and at least
     * MOSASAURUS_PRESERVE_BRIGHT_THRESHOLD bright. A bright pixel with a spread of 5 or 6 meets
     * neither test and is tinted.
     */
    private static boolean isAuthoredMosasaurusDetail(int red, int green, int blue, int luminance) {
        if (maxChannelDifference(red, green, blue) > 6) {
            return true;
        }
        return luminance >= MOSASAURUS_PRESERVE_BRIGHT_THRESHOLD
                && maxChannelDifference(red, green, blue) <= 4;
    }

    /**
     * Tints one Pteranodon pixel. Near-black pixels (average 10 or less) and pixels under an
     * opaque white mask keep their colour, even for coat variant 0. A transparent mask pixel does
     * not hide the source here; the part then comes from the pixel's luminance alone.
     */
    private static int tintPteranodonLayerPixel(
            NativeImage layer,
            NativeImage groupMask,
            int x,
            int y,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        int pixel = layer.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        int luminance = (red + green + blue) / 3;
        int groupPixel = groupMask.getPixelRGBA(x, y);
        int groupAlpha = (groupPixel >>> 24) & 0xff;
        int maskRgb = ((groupPixel & 0xff) << 16) | (((groupPixel >>> 8) & 0xff) << 8) | ((groupPixel >>> 16) & 0xff);
        if (luminance <= 10 || (groupAlpha != 0 && maskRgb == PRESERVE_MASK_COLOR)) {
            return pixel;
        }

        if (genes.coatVariant() == 0) {
            return grayscalePixel(pixel);
        }

        // With an opaque mask the part comes from the mask colour, and luminance is only the
        // fallback for unmatched, low-saturation mask colours.
        GrayPart part = groupAlpha == 0
                ? GrayPart.fromLuminance(luminance)
                : Species.PTERANODON.classify(groupPixel, luminance);
        PaletteColor color = Species.PTERANODON.colorFor(part, genes, 1.0F);
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }
        return fixedColorPixel(alpha, pteranodonLayerTint(color, luminance, part, genes));
    }

    /**
     * Same base-times-multiplier scheme as carnotaurusPatternTint, but the base brightness comes
     * from the palette entry of the requested part, and the multiplier curve depends on the part.
     */
    private static int mosasaurusLayerTint(
            PaletteColor color,
            int luminanceValue,
            DinosaurGeneticsSystem.ColorGenes genes,
            GrayPart part
    ) {
        float baseBrightness = mosasaurusLayerPaletteBrightness(part, genes);
        if (genes.coatVariant() == 2) {
            baseBrightness = Mth.clamp(baseBrightness * 0.350F, 0.045F, 0.200F);
        }

        int baseRgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), baseBrightness);
        float multiplier = mosasaurusLayerDetailMultiplier(luminanceValue, part, genes);
        int red = Mth.clamp(Mth.floor(((baseRgb >> 16) & 0xff) * multiplier), 0, 255);
        int green = Mth.clamp(Mth.floor(((baseRgb >> 8) & 0xff) * multiplier), 0, 255);
        int blue = Mth.clamp(Mth.floor((baseRgb & 0xff) * multiplier), 0, 255);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Picks the palette array and gene family for the part the same way
     * SpeciesPalette.inheritedColorFor does. It returns the brightness of the raw entry, with the
     * family clamped into the array's range.
     */
    private static float mosasaurusLayerPaletteBrightness(
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        int[] colors = switch (part) {
            case DARK_DETAILS -> Species.MOSASAURUS.palette.accent();
            case MARKINGS -> Species.MOSASAURUS.palette.markings();
            case BODY -> Species.MOSASAURUS.palette.body();
            case LIGHT -> Species.MOSASAURUS.palette.belly();
        };
        int family = switch (part) {
            case DARK_DETAILS -> genes.accentFamily();
            case MARKINGS -> genes.markingFamily();
            case BODY -> genes.bodyFamily();
            case LIGHT -> genes.bellyFamily();
        };
        int rgb = colors[Mth.clamp(family, 0, colors.length - 1)];
        return rgbToHsv((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff).brightness();
    }

    /**
     * LIGHT pixels use a narrow curve: luminance 132 to 168 maps to 0.76 to 1.10. Other parts read
     * luminance against 143 with a 1.12 power, rising from 0.05 to 1.0, and above 143 add up to
     * 0.22 more; luminance 199 adds 0.11. Melanistic coats then pull the multiplier 72 percent of
     * the way toward 1, so 0.5 becomes 0.86. After that come the shade factor and a clamp to 0.035
     * to 1.26.
     */
    private static float mosasaurusLayerDetailMultiplier(
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float multiplier;
        float shade = genes.shade() / 100.0F;
        if (part == GrayPart.LIGHT) {
            multiplier = remapBrightness(luminanceValue, 132.0F, 168.0F, 0.760F, 1.100F);
        } else {
            float detail = Mth.clamp(luminanceValue / 143.0F, 0.0F, 1.0F);
            multiplier = Mth.lerp((float) Math.pow(detail, 1.12D), 0.050F, 1.000F);
            if (luminanceValue > 143) {
                multiplier += Mth.clamp((luminanceValue - 143.0F) / 112.0F, 0.0F, 1.0F) * 0.220F;
            }
        }

        if (genes.coatVariant() == 2) {
            multiplier = Mth.lerp(0.720F, multiplier, 1.000F);
        }
        return Mth.clamp(multiplier * Mth.lerp(shade, 0.92F, 1.10F), 0.035F, 1.260F);
    }

    /**
     * Unlike the Mosasaurus and Carnotaurus layers, the Pteranodon colour is rebuilt through HSV
     * with a part-specific brightness, so the palette entry's own brightness plays no part.
     */
    private static int pteranodonLayerTint(
            PaletteColor color,
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float brightness = pteranodonLayerBrightness(luminanceValue, part, genes);
        return Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), brightness);
    }

    /**
     * Each part stretches its own luminance window onto a brightness range. For a normal coat, a
     * BODY pixel at luminance 154 sits halfway through 99 to 209 and gets 0.50, then a shade
     * factor between 0.94 and 1.06. Melanistic coats use the same windows with ranges that end
     * near 0.2.
     */
    private static float pteranodonLayerBrightness(
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float brightness;
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            brightness = switch (part) {
                case DARK_DETAILS -> remapBrightness(luminanceValue, 0.0F, 217.0F, 0.035F, 0.160F);
                case MARKINGS -> remapBrightness(luminanceValue, 53.0F, 212.0F, 0.040F, 0.180F);
                case BODY -> remapBrightness(luminanceValue, 99.0F, 209.0F, 0.055F, 0.200F);
                case LIGHT -> remapBrightness(luminanceValue, 99.0F, 217.0F, 0.070F, 0.220F);
            };
            return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F), 0.030F, 0.230F);
        }

        brightness = switch (part) {
            case DARK_DETAILS -> remapBrightness(luminanceValue, 0.0F, 217.0F, 0.180F, 0.680F);
            case MARKINGS -> remapBrightness(luminanceValue, 53.0F, 212.0F, 0.180F, 0.620F);
            case BODY -> remapBrightness(luminanceValue, 99.0F, 209.0F, 0.300F, 0.700F);
            case LIGHT -> remapBrightness(luminanceValue, 99.0F, 217.0F, 0.420F, 0.760F);
        };
        return Mth.clamp(brightness * Mth.lerp(shade, 0.94F, 1.06F), 0.140F, 0.780F);
    }

    /**
     * Adjusts the frill colour. Males get stronger saturation; for example 0.40 becomes 0.58.
     * Females get a colour 58 percent of the way from the body colour to the inherited one, moving
     * the shorter way round the hue circle, with saturation reduced by a tenth.
     */
    private static PaletteColor triceratopsFrillColor(
            PaletteColor inherited,
            DinosaurGeneticsSystem.ColorGenes genes,
            boolean maleDisplay
    ) {
        if (maleDisplay) {
            return new PaletteColor(
                    inherited.hueDegrees(),
                    Mth.clamp(inherited.saturation() * 1.25F + 0.08F, MIN_NORMAL_SATURATION, MAX_NORMAL_SATURATION)
            );
        }

        PaletteColor body = Species.TRICERATOPS.palette.inheritedColorFor(GrayPart.BODY, genes);
        PaletteColor muted = mixPaletteColor(body, inherited, 0.58F);
        return new PaletteColor(
                muted.hueDegrees(),
                Mth.clamp(muted.saturation() * 0.90F, MIN_NORMAL_SATURATION, MAX_NORMAL_SATURATION)
        );
    }

    /**
     * Normal coats stretch luminance over a part-specific range, then apply a shade factor from
     * 0.86 to 1.10. A BODY pixel at luminance 128 with shade 50 gives about 0.339 times 0.98,
     * about 0.33. Melanistic coats are handed to the shared brightnessFor.
     */
    private static float triceratopsBrightness(
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        if (genes.coatVariant() == 2) {
            return brightnessFor(luminanceValue, part, Species.TRICERATOPS, genes);
        }

        float luminance = luminanceValue / 255.0F;
        float brightness = switch (part) {
            case DARK_DETAILS -> Mth.lerp(luminance, 0.060F, 0.680F);
            case MARKINGS -> Mth.lerp(luminance, 0.035F, 0.500F);
            case BODY -> Mth.lerp(luminance, 0.055F, 0.620F);
            case LIGHT -> Mth.lerp(luminance, 0.120F, 0.700F);
        };
        return Mth.clamp(brightness * Mth.lerp(genes.shade() / 100.0F, 0.86F, 1.10F), 0.025F, 0.720F);
    }

    /**
     * Two fixed rectangles of the Triceratops texture where the mask, rather than a blanket BODY,
     * decides the part. The coordinates assume the layout of the sex-specific images.
     */
    private static boolean isTriceratopsFrillPixel(int x, int y) {
        return (x >= 52 && x < 104 && y < 30)
                || (x >= 108 && x < 168 && y >= 4 && y < 33);
    }

    /**
     * A pixel keeps its colour in three cases: the mask marks it white, it falls in the lower beak
     * or horn rectangles, or its channels spread by 18 or more, e.g. (120, 100, 90). The upper
     * beak test runs first, so that rectangle is always tinted, even under a white mask.
     */
    private static boolean isProtectedTriceratopsPixel(int x, int y, int pixel, int maskPixel) {
        int maskRgb = ((maskPixel & 0xff) << 16) | (((maskPixel >>> 8) & 0xff) << 8)
                | ((maskPixel >>> 16) & 0xff);
        if (isTriceratopsUpperBeakPixel(x, y)) {
            return false;
        }
        if (maskRgb == PRESERVE_MASK_COLOR || isTriceratopsLowerBeakPixel(x, y) || isTriceratopsHornPixel(x, y)) {
            return true;
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        return Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) >= 18;
    }

    private static boolean isTriceratopsUpperBeakPixel(int x, int y) {
        return x >= 0 && x < 34 && y >= 30 && y < 48;
    }

    private static boolean isTriceratopsLowerBeakPixel(int x, int y) {
        return x >= 0 && x < 34 && y >= 48 && y < 50;
    }

    private static boolean isTriceratopsHornPixel(int x, int y) {
        return (x >= 36 && x < 48 && y >= 30 && y < 61) || (x >= 24 && x < 36 && y >= 50 && y < 59);
    }

    /**
     * Average of the three colour channels, ignoring alpha. The byte order does not matter for an
     * average.
     */
    private static int pixelLuminance(int pixel) {
        return ((pixel & 0xff) + ((pixel >>> 8) & 0xff) + ((pixel >>> 16) & 0xff)) / 3;
    }

    /**
     * Tints one pixel for the species without a dedicated compositor. Transparent source or mask
     * pixels become 0, and coat variant 0 becomes luminance gray. After that, a chain of
     * per-species rules decides whether the original colour is kept, which part the pixel belongs
     * to, and how colour and brightness are adjusted before packing.
     */
    private static int tintPixel(
            NativeImage source,
            NativeImage groupMask,
            int x,
            int y,
            Species species,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        int pixel = source.getPixelRGBA(x, y);
        int groupPixel = groupMask.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        int groupAlpha = (groupPixel >>> 24) & 0xff;
        if (alpha == 0 || groupAlpha == 0) {
            return 0;
        }
        // Therizinosaurus eye pixels are blacked out before the coat-variant check, so they are
        // black on grayscale coats too.
        if (species == Species.THERIZINOSAURUS && isTherizinosaurusEyePixel(x, y)) {
            return alpha << 24;
        }

        // Everything below applies only to coloured coats. Dryosaurus and Oviraptor eye pixels,
        // for example, are grayscaled rather than kept in variant 0.
        if (genes.coatVariant() == 0) {
            return grayscalePixel(pixel);
        }

        int maskRgb = ((groupPixel & 0xff) << 16) | (((groupPixel >>> 8) & 0xff) << 8) | ((groupPixel >>> 16) & 0xff);
        if (species == Species.DRYOSAURUS && isDryosaurusEyePixel(x, y)) {
            return pixel;
        }
        if (species == Species.OVIRAPTOR && isOviraptorEyePixel(x, y)) {
            return pixel;
        }
        if (species == Species.OVIRAPTOR && (isOviraptorBeakPixel(x, y, maskRgb) || isOviraptorUntintedArmDetail(x, y, maskRgb))) {
            return pixel;
        }
        // The Dryosaurus, Oviraptor, Mosasaurus and Plesiosaurus white-mask pixels flagged here
        // are retinted instead of kept. Each one later takes the most common part among the
        // nearest classified mask pixels.
        boolean dryosaurusWhiteDetail = species == Species.DRYOSAURUS && maskRgb == PRESERVE_MASK_COLOR;
        boolean oviraptorWhiteDetail = species == Species.OVIRAPTOR && maskRgb == PRESERVE_MASK_COLOR;
        boolean mosasaurusWhiteDetail = species == Species.MOSASAURUS
                && maskRgb == PRESERVE_MASK_COLOR
                && !isProtectedMosasaurusWhiteDetail(x, y);
        boolean plesiosaurusWhiteDetail = species == Species.PLESIOSAURUS
                && maskRgb == PRESERVE_MASK_COLOR
                && !isPlesiosaurusEyeWhitePixel(x, y);
        boolean oviraptorCrestPixel = species == Species.OVIRAPTOR && isOviraptorCrestPixel(x, y);
        // Brachiosaurus neck pixels lose the near-white preservation below, and white-mask neck
        // pixels also lose the white-mask preservation and are forced to LIGHT.
        boolean brachiosaurusNeckPixel = species == Species.BRACHIOSAURUS && isBrachiosaurusNeckPixel(x, y);
        boolean brachiosaurusNeckWhiteDetail = brachiosaurusNeckPixel && maskRgb == PRESERVE_MASK_COLOR;
        // All other white-mask pixels keep their source colour.
        if (maskRgb == PRESERVE_MASK_COLOR && !dryosaurusWhiteDetail && !oviraptorWhiteDetail
                && !mosasaurusWhiteDetail && !plesiosaurusWhiteDetail && !brachiosaurusNeckWhiteDetail) {
            return pixel;
        }

        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        // A second preservation test, this time on the source itself. Near-white source pixels are
        // kept unless they are flagged white details, belong to a Plesiosaurus, or lie on the
        // Brachiosaurus neck.
        if (red >= WHITE_THRESHOLD && green >= WHITE_THRESHOLD && blue >= WHITE_THRESHOLD
                && !dryosaurusWhiteDetail && !oviraptorWhiteDetail && !mosasaurusWhiteDetail
                && species != Species.PLESIOSAURUS && !brachiosaurusNeckPixel) {
            return pixel;
        }

        int luminanceValue = (red + green + blue) / 3;
        GrayPart part;
        // Compsognathus and Pachycephalosaurus ignore the mask and tint every pixel as BODY; their
        // brightness curves in brightnessFor provide the shading.
        if (species == Species.COMPSOGNATHUS || species == Species.PACHYCEPHALOSAURUS) {
            part = GrayPart.BODY;
        } else if (dryosaurusWhiteDetail) {
            part = nearestGeneticPart(groupMask, x, y, luminanceValue, species);
        } else if (oviraptorWhiteDetail) {
            part = nearestGeneticPart(groupMask, x, y, luminanceValue, species);
        } else if (mosasaurusWhiteDetail) {
            part = nearestGeneticPart(groupMask, x, y, luminanceValue, species);
        } else if (plesiosaurusWhiteDetail) {
            part = nearestGeneticPart(groupMask, x, y, luminanceValue, species);
        } else if (brachiosaurusNeckWhiteDetail) {
            part = GrayPart.LIGHT;
        } else {
            // Every other pixel takes the part named by its mask colour.
            part = species.classify(groupPixel, luminanceValue);
        }
        // The feather test needs the part, because arm feathers exclude LIGHT pixels.
        boolean oviraptorFeatherPixel = species == Species.OVIRAPTOR && isOviraptorFeatherPixel(x, y, part);
        // Ankylosaurus pixels that are not BODY and fall outside the mid-luminance band keep their
        // colour, except pixels averaging 52 to 64 that sit next to a mid-luminance pixel.
        if (species == Species.ANKYLOSAURUS && !isAnkylosaurusTintable(source, x, y, luminanceValue, part)) {
            return pixel;
        }
        // Velociraptor marking colour is weakened where few neighbouring mask pixels share the
        // part, which softens thin or isolated markings.
        float patternStrength = species == Species.VELOCIRAPTOR
                ? velociraptorPatternStrength(groupMask, x, y, part, species)
                : 1.0F;
        PaletteColor color = species.colorFor(part, genes, patternStrength);
        // The Oviraptor feather and crest colours replace the body colour that Species.colorFor
        // returns for every Oviraptor part.
        if (oviraptorFeatherPixel) {
            color = oviraptorFeatherColor(genes);
        } else if (oviraptorCrestPixel) {
            color = oviraptorCrestColor(genes);
        }
        // Dryosaurus and Brachiosaurus pixels that touch a different mask group are nudged toward
        // that neighbour's colour, by 18 and 14 percent respectively.
        if (species == Species.DRYOSAURUS) {
            color = blendBoundaryColor(groupMask, x, y, part, species, genes, color, 0.18F);
        } else if (species == Species.BRACHIOSAURUS) {
            color = blendBoundaryColor(groupMask, x, y, part, species, genes, color, 0.14F);
            // On the Brachiosaurus neck, markings keep only 8 percent of their own colour and
            // belly pixels 45 percent; the rest comes from the body colour.
            if (part == GrayPart.MARKINGS && isBrachiosaurusNeckPixel(x, y)) {
                color = mixPaletteColor(species.colorFor(GrayPart.BODY, genes, 1.0F), color, 0.08F);
            } else if (part == GrayPart.LIGHT && brachiosaurusNeckPixel) {
                color = mixPaletteColor(species.colorFor(GrayPart.BODY, genes, 1.0F), color, 0.45F);
            }
        }
        // Melanism is applied after all hue and saturation overrides, so it acts on the final
        // colour of every part.
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }
        float brightness = brightnessFor(luminanceValue, part, species, genes);
        // The Oviraptor curves replace the shared curve only for non-melanistic coats; melanistic
        // feathers and crests keep the darker shared range.
        if (oviraptorFeatherPixel && genes.coatVariant() != 2) {
            brightness = oviraptorFeatherBrightness(luminanceValue, genes.shade());
        } else if (oviraptorCrestPixel && genes.coatVariant() != 2) {
            brightness = oviraptorCrestBrightness(luminanceValue, genes.shade());
        }
        // The matching brightness pull for the Brachiosaurus neck: markings move 92 percent and
        // belly pixels 55 percent toward the BODY brightness for the same luminance.
        if (species == Species.BRACHIOSAURUS && part == GrayPart.MARKINGS && isBrachiosaurusNeckPixel(x, y)) {
            brightness = Mth.lerp(
                    0.92F,
                    brightness,
                    brightnessFor(luminanceValue, GrayPart.BODY, species, genes)
            );
        } else if (species == Species.BRACHIOSAURUS && part == GrayPart.LIGHT && brachiosaurusNeckPixel) {
            brightness = Mth.lerp(
                    0.55F,
                    brightness,
                    brightnessFor(luminanceValue, GrayPart.BODY, species, genes)
            );
        }
        int rgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), brightness);
        int tintedRed = (rgb >> 16) & 0xff;
        int tintedGreen = (rgb >> 8) & 0xff;
        int tintedBlue = rgb & 0xff;
        // Repacks the 0xRRGGBB result with red in the low byte, as fixedColorPixel does.
        return (alpha << 24) | (tintedBlue << 16) | (tintedGreen << 8) | tintedRed;
    }

    /**
     * Writes one Stegosaurus output pixel. The pattern layer, tinted as MARKINGS with face details
     * kept, wins wherever it is opaque, and the rest layer, tinted as BODY, fills the remainder.
     * Destination and source coordinates are separate parameters, but the only caller passes the
     * same x and y for both.
     */
    private static void writeStegosaurusPixel(
            NativeImage destination,
            int destinationX,
            int destinationY,
            NativeImage patternLayer,
            NativeImage restLayer,
            int sourceX,
            int sourceY,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        int restPixel = tintStegosaurusLayerPixel(
                restLayer, sourceX, sourceY, genes, GrayPart.BODY, false);
        int patternPixel = tintStegosaurusLayerPixel(
                patternLayer, sourceX, sourceY, genes, GrayPart.MARKINGS, true);
        destination.setPixelRGBA(
                destinationX, destinationY,
                (patternPixel >>> 24) != 0 ? patternPixel : restPixel);
    }

    /**
     * Tints one Stegosaurus layer pixel as the given part. When face preservation is on, the eye
     * and beak rectangles and any pixel whose channels spread by more than 3 keep their colour.
     */
    private static int tintStegosaurusLayerPixel(
            NativeImage layer,
            int x,
            int y,
            DinosaurGeneticsSystem.ColorGenes genes,
            GrayPart part,
            boolean preserveAuthoredFaceDetails
    ) {
        int pixel = layer.getPixelRGBA(x, y);
        int alpha = (pixel >>> 24) & 0xff;
        if (alpha == 0) {
            return 0;
        }
        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        if (preserveAuthoredFaceDetails
                && (isStegosaurusEyePixel(x, y) || isStegosaurusBeakPixel(x, y))) {
            return pixel;
        }
        if (preserveAuthoredFaceDetails && maxChannelDifference(red, green, blue) > 3) {
            return pixel;
        }

        int luminanceValue = (red + green + blue) / 3;
        // The claw test runs on both layers whatever the face flag, and before the grayscale step,
        // so bright claws keep their colour on every coat.
        if (isStegosaurusClawPixel(x, y, luminanceValue)) return pixel;
        if (genes.coatVariant() == 0) return grayscalePixel(pixel);

        PaletteColor color = Species.STEGOSAURUS.colorFor(part, genes, 1.0F);
        if (genes.coatVariant() == 2) {
            color = melanisticColor(color);
        }

        float brightness = stegosaurusLayerBrightness(luminanceValue, part, genes);
        int rgb = Mth.hsvToRgb(color.hueDegrees() / 360.0F, color.saturation(), brightness);
        return (alpha << 24) | ((rgb & 0xff) << 16) | (((rgb >> 8) & 0xff) << 8) | ((rgb >> 16) & 0xff);
    }

    /**
     * Difference between the largest and smallest colour channel. It is 0 for pure gray, and the
     * preservation tests in this class treat a larger spread as existing colour.
     */
    private static int maxChannelDifference(int red, int green, int blue) {
        return Math.max(red, Math.max(green, blue))
                - Math.min(red, Math.min(green, blue));
    }

    /**
     * Works on luminance already divided by 255, so each window end is written as a value over
     * 255. For a normal coat, a BODY pixel at luminance 117.5 sits halfway through 67 to 168 and
     * gets 0.55, before the 0.94 to 1.06 shade factor.
     */
    private static float stegosaurusLayerBrightness(
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float luminance = luminanceValue / 255.0F;
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            float detailedBrightness = switch (part) {
                case DARK_DETAILS -> remapBrightness(luminance, 62.0F / 255.0F, 111.0F / 255.0F, 0.040F, 0.130F);
                case MARKINGS -> remapBrightness(luminance, 0.0F, 224.0F / 255.0F, 0.045F, 0.160F);
                case BODY -> remapBrightness(luminance, 67.0F / 255.0F, 168.0F / 255.0F, 0.055F, 0.180F);
                case LIGHT -> remapBrightness(luminance, 97.0F / 255.0F, 245.0F / 255.0F, 0.080F, 0.220F);
            };
            return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.92F, 1.08F), 0.035F, 0.220F);
        }
        float detailedBrightness = switch (part) {
            case DARK_DETAILS -> remapBrightness(luminance, 62.0F / 255.0F, 111.0F / 255.0F, 0.200F, 0.580F);
            case MARKINGS -> remapBrightness(luminance, 0.0F, 224.0F / 255.0F, 0.180F, 0.760F);
            case BODY -> remapBrightness(luminance, 67.0F / 255.0F, 168.0F / 255.0F, 0.360F, 0.740F);
            case LIGHT -> remapBrightness(luminance, 97.0F / 255.0F, 245.0F / 255.0F, 0.340F, 0.780F);
        };
        return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.94F, 1.06F), 0.140F, 0.820F);
    }

    /**
     * Moves base toward target by strength, going the shorter way round the hue circle, and blends
     * saturation linearly. For base hue 350 and target hue 10 the difference is +20 degrees, so
     * strength 0.5 gives hue 0 rather than 180.
     */
    private static PaletteColor mixPaletteColor(PaletteColor base, PaletteColor target, float strength) {
        float hueDifference = Mth.positiveModulo(target.hueDegrees() - base.hueDegrees() + 180.0F, 360.0F) - 180.0F;
        return new PaletteColor(
                Mth.positiveModulo(base.hueDegrees() + hueDifference * strength, 360.0F),
                Mth.lerp(strength, base.saturation(), target.saturation())
        );
    }

    // Axis-aligned texture regions covering the Brachiosaurus neck.
    private static boolean isBrachiosaurusNeckPixel(int x, int y) {
        return (x <= 71 && y >= 28 && y <= 72)
                || (x >= 106 && x <= 143 && y <= 33)
                || (x >= 144 && x <= 191 && y <= 45)
                || (x >= 192 && x <= 249 && y <= 48);
    }

    /**
     * Averages the colours of the eight surrounding mask pixels that belong to a different part,
     * then moves base toward that average by blendStrength. Hues are averaged as unit vectors, so
     * 350 and 10 average to 0 and not 180. Neighbours that are outside the image, transparent or
     * white in the mask, or of the same part are ignored.
     */
    private static PaletteColor blendBoundaryColor(
            NativeImage groupMask,
            int x,
            int y,
            GrayPart part,
            Species species,
            DinosaurGeneticsSystem.ColorGenes genes,
            PaletteColor base,
            float blendStrength
    ) {
        float hueX = 0.0F;
        float hueY = 0.0F;
        float saturation = 0.0F;
        int differentNeighbors = 0;

        for (int offsetY = -1; offsetY <= 1; offsetY++) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                if (offsetX == 0 && offsetY == 0) {
                    continue;
                }
                int sampleX = x + offsetX;
                int sampleY = y + offsetY;
                if (sampleX < 0 || sampleX >= groupMask.getWidth()
                        || sampleY < 0 || sampleY >= groupMask.getHeight()) {
                    continue;
                }
                int sample = groupMask.getPixelRGBA(sampleX, sampleY);
                int sampleAlpha = (sample >>> 24) & 0xff;
                int sampleRgb = ((sample & 0xff) << 16)
                        | (((sample >>> 8) & 0xff) << 8)
                        | ((sample >>> 16) & 0xff);
                if (sampleAlpha == 0 || sampleRgb == PRESERVE_MASK_COLOR) {
                    continue;
                }
                // Neighbours are classified with a fixed fallback luminance of 150, which falls in
                // BODY's 125 to 179 band, so unmatched gray mask pixels count as BODY here.
                GrayPart neighborPart = species.classify(sample, 150);
                if (neighborPart == part) {
                    continue;
                }
                PaletteColor neighbor = species.colorFor(neighborPart, genes, 1.0F);
                float radians = neighbor.hueDegrees() * Mth.DEG_TO_RAD;
                hueX += Mth.cos(radians);
                hueY += Mth.sin(radians);
                saturation += neighbor.saturation();
                differentNeighbors++;
            }
        }

        // With no differing neighbour the pixel lies inside a single group and keeps its colour.
        if (differentNeighbors == 0) {
            return base;
        }
        // atan2 turns the summed vectors back into an angle, and positiveModulo folds negative
        // angles into 0 to 360.
        float neighborHue = Mth.positiveModulo((float) Math.toDegrees(Math.atan2(hueY, hueX)), 360.0F);
        float hueDifference = Mth.positiveModulo(neighborHue - base.hueDegrees() + 180.0F, 360.0F) - 180.0F;
        return new PaletteColor(
                Mth.positiveModulo(base.hueDegrees() + hueDifference * blendStrength, 360.0F),
                Mth.lerp(blendStrength, base.saturation(), saturation / differentNeighbors)
        );
    }

    /**
     * Two 3x3 eye blocks on the Dryosaurus texture that keep their source colour on coloured
     * coats.
     */
    private static boolean isDryosaurusEyePixel(int x, int y) {
        return y >= 52 && y <= 54 && ((x >= 1 && x <= 3) || (x >= 17 && x <= 19));
    }

    /**
     * Two eye blocks, 3 wide and 2 tall, on the Oviraptor texture that keep their source colour on
     * coloured coats.
     */
    private static boolean isOviraptorEyePixel(int x, int y) {
        return y >= 32 && y <= 33 && ((x >= 2 && x <= 4) || (x >= 21 && x <= 23));
    }

    /**
     * Two 2-pixel eye strips on row 17 of the Therizinosaurus texture, painted black on every
     * coat.
     */
    private static boolean isTherizinosaurusEyePixel(int x, int y) {
        return y == 17 && ((x >= 5 && x <= 6) || (x >= 30 && x <= 31));
    }

    /**
     * Inside this area, only pixels whose mask matches the Oviraptor accent colour are kept; the
     * accent constant is in 0xRRGGBB form, as maskRgb is.
     */
    private static boolean isOviraptorBeakPixel(int x, int y, int maskRgb) {
        return x <= 30 && y >= 20 && y <= 36 && maskRgb == Species.OVIRAPTOR.groups.accent();
    }

    /**
     * White mask pixels in the arm area keep their colour, while white mask pixels elsewhere on
     * the Oviraptor are retinted.
     */
    private static boolean isOviraptorUntintedArmDetail(int x, int y, int maskRgb) {
        return x >= 42 && x <= 57 && y >= 22 && y <= 39
                && maskRgb == PRESERVE_MASK_COLOR;
    }

    /**
     * White-mask Mosasaurus pixels in these bands keep their colour in tintPixel; outside them
     * they are retinted from the nearest group.
     */
    private static boolean isProtectedMosasaurusWhiteDetail(int x, int y) {
        return y < 24
                || (x < 72 && y >= 70 && y < 112)
                || y >= 126;
    }

    /**
     * Plesiosaurus eye whites, the only white-mask pixels of that species that are not retinted.
     */
    private static boolean isPlesiosaurusEyeWhitePixel(int x, int y) {
        return y >= 30 && y <= 32 && ((x >= 4 && x <= 8) || (x >= 57 && x <= 61));
    }

    // Broad texture regions for the arm feathers and the tail surfaces.
    private static boolean isOviraptorFeatherPixel(int x, int y, GrayPart part) {
        // Shares its area with isOviraptorUntintedArmDetail. White-mask arm pixels return earlier
        // in tintPixel, so only the other arm pixels reach this test.
        boolean armPlane = x >= 42 && x <= 57 && y >= 22 && y <= 39;
        boolean armFeathers = armPlane && part != GrayPart.LIGHT;
        boolean tailFaces = x >= 51 && x <= 62 && y >= 41 && y <= 77;
        boolean tailSides = x >= 14 && x <= 105 && y >= 78 && y <= 83;
        return armFeathers || tailFaces || tailSides;
    }

    /**
     * Crest pixels take the accent-family colour and their own brightness curve in tintPixel.
     */
    private static boolean isOviraptorCrestPixel(int x, int y) {
        return x <= 15 && y >= 37 && y <= 49;
    }

    /**
     * Claws are found by position plus brightness, so darker pixels inside the claw rectangles are
     * still tinted.
     */
    private static boolean isStegosaurusClawPixel(int x, int y, int luminance) {
        if (luminance < STEGOSAURUS_CLAW_MIN_LUMINANCE) return false;
        return (x <= 25 && y >= 27 && y <= 47) || (x >= 228 && y >= 51 && y <= 81);
    }

    /**
     * Eye rectangles kept when tinting the pattern layer with face preservation on.
     */
    private static boolean isStegosaurusEyePixel(int x, int y) {
        return y >= 17 && y <= 19 && ((x >= 2 && x <= 4) || (x >= 33 && x <= 35));
    }

    /**
     * Beak rectangles kept under the same face-preservation rule as the eyes.
     */
    private static boolean isStegosaurusBeakPixel(int x, int y) {
        return (x >= 23 && x <= 30 && y >= 8 && y <= 14)
                || (x >= 8 && x <= 29 && y >= 18 && y <= 22);
    }

    /**
     * Feathers use the belly family and belly hue gene, and take no account of solidColor.
     */
    private static PaletteColor oviraptorFeatherColor(DinosaurGeneticsSystem.ColorGenes genes) {
        return Species.OVIRAPTOR.palette.inheritedColorFor(GrayPart.LIGHT, genes);
    }

    /**
     * The crest uses the accent family and accent hue gene, and takes no account of solidColor.
     */
    private static PaletteColor oviraptorCrestColor(DinosaurGeneticsSystem.ColorGenes genes) {
        return Species.OVIRAPTOR.palette.inheritedColorFor(GrayPart.DARK_DETAILS, genes);
    }

    /**
     * Two-segment curve. Luminance 16 to 93 rises steeply from 0.18 to 0.58, and 93 to 255 rises
     * gently from 0.58 to 0.76, so mid-tones brighten fast while highlights stay restrained. Shade
     * moves the result by up to 4 percent either way.
     */
    private static float oviraptorFeatherBrightness(int luminanceValue, int shadeGene) {
        float brightness = luminanceValue <= 93
                ? remapBrightness(luminanceValue, 16.0F, 93.0F, 0.180F, 0.580F)
                : remapBrightness(luminanceValue, 93.0F, 255.0F, 0.580F, 0.760F);
        return Mth.clamp(brightness * Mth.lerp(shadeGene / 100.0F, 0.96F, 1.04F), 0.170F, 0.780F);
    }

    /**
     * Luminance 28 to 189 maps to 0.18 to 0.72, so 108.5 gives 0.45. Shade swings it by up to 8
     * percent, and the result is clamped to 0.16 to 0.76.
     */
    private static float oviraptorCrestBrightness(int luminanceValue, int shadeGene) {
        float brightness = remapBrightness(luminanceValue, 28.0F, 189.0F, 0.180F, 0.720F);
        return Mth.clamp(brightness * Mth.lerp(shadeGene / 100.0F, 0.92F, 1.08F), 0.160F, 0.760F);
    }

    /**
     * Per-part brightness windows for Mosasaurus pixels, each reading its own luminance range. For
     * normal coats, BODY stretches 113 to 242 onto 0.30 to 0.68, so a pixel at 177.5 gets 0.49
     * before the shade factor.
     */
    private static float mosasaurusBrightness(
            int luminanceValue,
            GrayPart part,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float detailedBrightness;
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            detailedBrightness = switch (part) {
                case DARK_DETAILS -> remapBrightness(luminanceValue, 0.0F, 61.0F, 0.012F, 0.085F);
                case MARKINGS -> remapBrightness(luminanceValue, 25.0F, 107.0F, 0.035F, 0.140F);
                case BODY -> remapBrightness(luminanceValue, 113.0F, 242.0F, 0.080F, 0.190F);
                case LIGHT -> remapBrightness(luminanceValue, 27.0F, 255.0F, 0.055F, 0.210F);
            };
            return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.92F, 1.08F), 0.010F, 0.220F);
        }
        detailedBrightness = switch (part) {
            case DARK_DETAILS -> remapBrightness(luminanceValue, 0.0F, 61.0F, 0.025F, 0.260F);
            case MARKINGS -> remapBrightness(luminanceValue, 25.0F, 107.0F, 0.120F, 0.480F);
            case BODY -> remapBrightness(luminanceValue, 113.0F, 242.0F, 0.300F, 0.680F);
            case LIGHT -> remapBrightness(luminanceValue, 27.0F, 255.0F, 0.160F, 0.760F);
        };
        return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.94F, 1.06F), 0.020F, 0.780F);
    }

    /**
     * One curve for all parts: luminance 0 to 178 maps to 0.08 to 0.70 for normal coats and 0.018
     * to 0.16 for melanistic ones. Anything above 178 is already at the top.
     */
    private static float pachycephalosaurusBrightness(
            int luminanceValue,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            float brightness = remapBrightness(luminanceValue, 0.0F, 178.0F, 0.018F, 0.160F);
            return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F), 0.012F, 0.180F);
        }
        float brightness = remapBrightness(luminanceValue, 0.0F, 178.0F, 0.080F, 0.700F);
        return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F), 0.060F, 0.740F);
    }

    /**
     * Same shape as the Pachycephalosaurus curve, but over luminance 0 to 228; for a normal coat,
     * 114 gives 0.37 before the shade factor.
     */
    private static float compsognathusBrightness(
            int luminanceValue,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            float brightness = remapBrightness(luminanceValue, 0.0F, 228.0F, 0.015F, 0.150F);
            return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F), 0.010F, 0.170F);
        }
        float brightness = remapBrightness(luminanceValue, 0.0F, 228.0F, 0.060F, 0.680F);
        return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F), 0.045F, 0.720F);
    }

    // Searches growing square rings around the pixel and returns the most common
    // anatomy group in the first ring that contains any classified mask pixel.
    private static GrayPart nearestGeneticPart(
            NativeImage groupMask,
            int x,
            int y,
            int luminance,
            Species species
    ) {
        // The radius stops at 8, so a pixel with no classified mask pixel within 8 steps in any
        // direction falls back to BODY.
        for (int radius = 1; radius <= 8; radius++) {
            int[] counts = new int[GrayPart.values().length];
            for (int offsetY = -radius; offsetY <= radius; offsetY++) {
                for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                    // Keeps only cells on the ring's edge, where the larger offset equals the
                    // radius. Ring r therefore checks 8r cells, and inner cells are never counted
                    // twice.
                    if (Math.max(Math.abs(offsetX), Math.abs(offsetY)) != radius) continue;
                    int sampleX = x + offsetX, sampleY = y + offsetY;
                    if (sampleX < 0 || sampleX >= groupMask.getWidth()
                            || sampleY < 0 || sampleY >= groupMask.getHeight()) continue;
                    int sample = groupMask.getPixelRGBA(sampleX, sampleY);
                    int sampleAlpha = (sample >>> 24) & 0xff;
                    int sampleRgb = ((sample & 0xff) << 16) | (((sample >>> 8) & 0xff) << 8)
                            | ((sample >>> 16) & 0xff);
                    if (sampleAlpha == 0 || sampleRgb == PRESERVE_MASK_COLOR) continue;
                    // The white pixel's own luminance is the classification fallback, so unmatched
                    // low-saturation mask neighbours are sorted by that pixel's brightness.
                    counts[species.classify(sample, luminance).ordinal()]++;
                }
            }
            int selected = -1;
            for (int index = 0; index < counts.length; index++) {
                // Only a strictly larger count replaces the choice, so ties go to the earlier
                // GrayPart constant: DARK_DETAILS, then MARKINGS, BODY, LIGHT.
                if (selected < 0 || counts[index] > counts[selected]) selected = index;
            }
            if (selected >= 0 && counts[selected] > 0) return GrayPart.values()[selected];
        }
        return GrayPart.BODY;
    }

    /**
     * Decides whether an Ankylosaurus pixel is tinted. BODY pixels and any pixel averaging 90 to
     * 162 are. Pixels averaging 52 to 64 are tinted only when an opaque neighbour averages 90 to
     * 162. Every other pixel keeps its colour. So a pixel at 58 next to one at 120 is tinted,
     * while a pixel at 58 among dark neighbours is not.
     */
    private static boolean isAnkylosaurusTintable(NativeImage source, int x, int y, int luminance, GrayPart part) {
        if (part == GrayPart.BODY || (luminance >= 90 && luminance <= 162)) return true;
        if (luminance < 52 || luminance > 64) return false;
        for (int offsetY = -1; offsetY <= 1; offsetY++) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                if (offsetX == 0 && offsetY == 0) continue;
                int sampleX = x + offsetX, sampleY = y + offsetY;
                if (sampleX < 0 || sampleX >= source.getWidth()
                        || sampleY < 0 || sampleY >= source.getHeight()) continue;
                int sample = source.getPixelRGBA(sampleX, sampleY);
                if (((sample >>> 24) & 0xff) == 0) continue;
                int sampleLuminance = ((sample & 0xff) + ((sample >>> 8) & 0xff)
                        + ((sample >>> 16) & 0xff)) / 3;
                if (sampleLuminance >= 90 && sampleLuminance <= 162) return true;
            }
        }
        return false;
    }

    /**
     * Luma-weighted gray using the Rec. 601 weights 0.299, 0.587 and 0.114, with alpha kept. The
     * same value goes into all three channels, so channel order does not matter for the result.
     */
    private static int grayscalePixel(int pixel) {
        int alpha = (pixel >>> 24) & 0xff;
        int red = pixel & 0xff;
        int green = (pixel >>> 8) & 0xff;
        int blue = (pixel >>> 16) & 0xff;
        int gray = Mth.clamp(Mth.floor(red * 0.299F + green * 0.587F + blue * 0.114F), 0, 255);
        return (alpha << 24) | (gray << 16) | (gray << 8) | gray;
    }

    /**
     * Squeezes saturation into 0.10 to 0.24 and keeps the hue; 0.26 becomes about 0.19, and
     * anything from about 0.38 up reaches 0.24. Brightness is darkened separately by the
     * melanistic brightness ranges.
     */
    private static PaletteColor melanisticColor(PaletteColor base) {
        return new PaletteColor(
                base.hueDegrees(),
                Mth.clamp(base.saturation() * 0.45F + 0.07F, 0.10F, 0.24F)
        );
    }

    /**
     * Measures how much of the 3x3 neighbourhood shares the pixel's part, counting the pixel
     * itself as one match in one sample, and maps that onto 0.78 to 1.0. With all eight neighbours
     * sampled and three matching, coverage is 4/9 and strength about 0.84. An isolated marking
     * reaches only 1/9 and is clamped up to 0.78.
     */
    private static float velociraptorPatternStrength(
            NativeImage mask,
            int x,
            int y,
            GrayPart part,
            Species species
    ) {
        // BODY pixels take the body colour unchanged, so no neighbourhood scan is needed.
        if (part == GrayPart.BODY) return 1.0F;
        int matching = 1, sampled = 1;
        for (int offsetY = -1; offsetY <= 1; offsetY++) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                if (offsetX == 0 && offsetY == 0) continue;
                int sampleX = x + offsetX, sampleY = y + offsetY;
                if (sampleX < 0 || sampleX >= mask.getWidth()
                        || sampleY < 0 || sampleY >= mask.getHeight()) continue;
                int sample = mask.getPixelRGBA(sampleX, sampleY);
                int sampleAlpha = (sample >>> 24) & 0xff;
                int sampleRgb = ((sample & 0xff) << 16) | (((sample >>> 8) & 0xff) << 8)
                        | ((sample >>> 16) & 0xff);
                if (sampleAlpha == 0 || sampleRgb == PRESERVE_MASK_COLOR) continue;
                sampled++;
                if (species.classify(sample, 150) == part) matching++;
            }
        }
        float localCoverage = (float) matching / sampled;
        return Mth.clamp(0.72F + localCoverage * 0.28F, 0.78F, 1.0F);
    }

    /**
     * Picks a brightness for a given luminance, part and species. Melanistic coats use species
     * curves for three species and the part's melanistic range otherwise. Normal coats run through
     * a chain of species branches; the last fallback clamps a shaded luminance into the part's
     * brightness range.
     */
    private static float brightnessFor(
            int luminanceValue,
            GrayPart part,
            Species species,
            DinosaurGeneticsSystem.ColorGenes genes
    ) {
        float luminance = luminanceValue / 255.0F;
        float shade = genes.shade() / 100.0F;
        if (genes.coatVariant() == 2) {
            if (species == Species.MOSASAURUS) {
                return mosasaurusBrightness(luminanceValue, part, genes);
            }
            if (species == Species.PACHYCEPHALOSAURUS) {
                return pachycephalosaurusBrightness(luminanceValue, genes);
            }
            if (species == Species.COMPSOGNATHUS) {
                return compsognathusBrightness(luminanceValue, genes);
            }
            // Generic melanistic curve. BODY at luminance 255 gives 0.15, and the shade factor
            // cannot lift it, because the result is clamped back into the same 0.055 to 0.150
            // range.
            float brightness = Mth.lerp(luminance, part.melanisticMin, part.melanisticMax);
            return Mth.clamp(brightness * Mth.lerp(shade, 0.92F, 1.08F),
                    part.melanisticMin, part.melanisticMax);
        }
        // Ankylosaurus body brightness peaks at luminance 162 and stays flat above it; luminance
        // 81 gives 0.38 before the shade factor.
        if (species == Species.ANKYLOSAURUS && part == GrayPart.BODY) {
            float authoredProgress = Mth.clamp(luminance / (162.0F / 255.0F), 0.0F, 1.0F);
            float detailedBrightness = Mth.lerp(authoredProgress, 0.100F, 0.660F);
            return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.92F, 1.08F), 0.090F, 0.700F);
        }
        // Brachiosaurus LIGHT pixels skip this branch and use the generic part range at the end of
        // the method.
        if (species == Species.BRACHIOSAURUS && part != GrayPart.LIGHT) {
            float detailedBrightness = switch (part) {
                case DARK_DETAILS -> remapBrightness(luminance, 0.0F, 87.0F / 255.0F, 0.070F, 0.340F);
                case MARKINGS -> remapBrightness(luminance, 19.0F / 255.0F, 140.0F / 255.0F, 0.160F, 0.500F);
                case BODY -> remapBrightness(luminance, 73.0F / 255.0F, 144.0F / 255.0F, 0.300F, 0.620F);
                // This arm is never taken because of the guard above; the switch expression still
                // needs a case for every GrayPart constant.
                case LIGHT -> luminance;
            };
            return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.92F, 1.08F), 0.060F, 0.660F);
        }
        if (species == Species.OVIRAPTOR) {
            // Continuous shading from the source luminance.
            float detailedBrightness = remapBrightness(luminance, 16.0F / 255.0F, 214.0F / 255.0F, 0.180F, 0.700F);
            return Mth.clamp(detailedBrightness * Mth.lerp(shade, 0.96F, 1.04F), 0.170F, 0.720F);
        }
        if (species == Species.MOSASAURUS) {
            return mosasaurusBrightness(luminanceValue, part, genes);
        }
        if (species == Species.PACHYCEPHALOSAURUS) {
            return pachycephalosaurusBrightness(luminanceValue, genes);
        }
        if (species == Species.COMPSOGNATHUS) {
            return compsognathusBrightness(luminanceValue, genes);
        }
        // Spinosaurus shares one curve across parts and separates them with small offsets: belly
        // pixels are 0.06 brighter and markings 0.03 darker.
        if (species == Species.SPINOSAURUS) {
            float detailedBrightness = remapBrightness(luminance, 0.0F, 214.0F / 255.0F, 0.180F, 0.720F);
            float materialOffset = switch (part) {
                case DARK_DETAILS -> 0.010F;
                case MARKINGS -> -0.030F;
                case BODY -> 0.000F;
                case LIGHT -> 0.060F;
            };
            return Mth.clamp((detailedBrightness + materialOffset) * Mth.lerp(shade, 0.94F, 1.06F), 0.160F, 0.780F);
        }
        if (species == Species.STEGOSAURUS) {
            return stegosaurusLayerBrightness(luminanceValue, part, genes);
        }
        // familyBrightness comes from VelociraptorColorPalette and applies only to BODY pixels.
        if (species == Species.VELOCIRAPTOR) {
            float detailedBrightness = Mth.lerp(luminance, 0.080F, 0.720F);
            float familyBrightness = part == GrayPart.BODY
                    ? VelociraptorColorPalette.bodyBrightnessMultiplier(genes.bodyFamily())
                    : 1.0F;
            return Mth.clamp(
                    detailedBrightness * familyBrightness * Mth.lerp(shade, 0.92F, 1.08F),
                    0.180F,
                    0.720F
            );
        }
        // For the listed display-accent species, DARK_DETAILS pixels reaching this point stay at
        // least 0.30 bright, so dark accent regions still show colour.
        if (part == GrayPart.DARK_DETAILS && species.hasBrightDisplayAccent()) {
            return Mth.clamp(luminance * Mth.lerp(shade, 0.92F, 1.12F), 0.300F, 0.720F);
        }
        // Fallback: luminance over 255 times a shade factor of 0.88 to 1.08, clamped into the
        // part's range. A BODY pixel at 200 with shade 50 gives 0.784 times 0.98, about 0.77,
        // clamped to 0.66.
        float brightness = Mth.clamp(luminance * Mth.lerp(shade, 0.88F, 1.08F), part.minBrightness, part.maxBrightness);
        // Dryosaurus is then darkened by 14 percent within a lowered range: the 0.66 above becomes
        // about 0.57, inside 0.27 to 0.59.
        if (species == Species.DRYOSAURUS) {
            return Mth.clamp(
                    brightness * 0.860F,
                    part.minBrightness * 0.780F,
                    part.maxBrightness * 0.900F
            );
        }
        return brightness;
    }

    /**
     * Maps value linearly from the source window onto the target window, clamping anything outside
     * the window to its ends. Every call in this class passes distinct source window ends, so the
     * division is never by zero.
     */
    private static float remapBrightness(
            float value,
            float sourceMin,
            float sourceMax,
            float targetMin,
            float targetMax
    ) {
        float progress = Mth.clamp((value - sourceMin) / (sourceMax - sourceMin), 0.0F, 1.0F);
        return Mth.lerp(progress, targetMin, targetMax);
    }

    /**
     * Joins the coat variant, the four families, the four hue genes and the shade with underscores
     * to form the last path segment of a generated location.
     */
    private static String cachePath(DinosaurGeneticsSystem.ColorGenes genes) {
        return genes.coatVariant()
                + "_" + genes.bodyFamily()
                + "_" + genes.markingFamily()
                + "_" + genes.bellyFamily()
                + "_" + genes.accentFamily()
                + "_" + genes.bodyHue()
                + "_" + genes.markingHue()
                + "_" + genes.bellyHue()
                + "_" + genes.accentHue()
                + "_" + genes.shade();
    }

    /**
     * Cache key. As a record, its equality compares species, genes and the male flag.
     */
    private record TextureKey(
            Species species,
            DinosaurGeneticsSystem.ColorGenes genes,
            boolean maleDisplay
    ) {
    }

    /**
     * Four anatomy parts. Each has a luminance band used when the mask gives no clear group, a
     * brightness range for the generic fallback curve, and a darker range for melanistic coats.
     */
    private enum GrayPart {
        DARK_DETAILS(0, 74, 0.120F, 0.340F, 0.025F, 0.065F),
        MARKINGS(75, 124, 0.240F, 0.500F, 0.045F, 0.100F),
        BODY(125, 179, 0.340F, 0.660F, 0.055F, 0.150F),
        LIGHT(180, 241, 0.480F, 0.760F, 0.080F, 0.220F);

        private final int minLuminance;
        private final int maxLuminance;
        private final float minBrightness;
        private final float maxBrightness;
        private final float melanisticMin;
        private final float melanisticMax;

        GrayPart(int minLuminance, int maxLuminance, float minBrightness, float maxBrightness,
                 float melanisticMin, float melanisticMax) {
            this.minLuminance = minLuminance;
            this.maxLuminance = maxLuminance;
            this.minBrightness = minBrightness;
            this.maxBrightness = maxBrightness;
            this.melanisticMin = melanisticMin;
            this.melanisticMax = melanisticMax;
        }

        /**
         * Returns the part whose band contains the luminance. The bands cover 0 to 241, so
         * brighter values such as 250 fall through to BODY.
         */
        private static GrayPart fromLuminance(int luminance) {
            for (GrayPart part : values()) {
                if (luminance >= part.minLuminance && luminance <= part.maxLuminance) return part;
            }
            return BODY;
        }
    }

    /**
     * Four colour arrays per species, one per part, each indexed by the matching family gene.
     */
    private record SpeciesPalette(
            int[] body,
            int[] markings,
            int[] belly,
            int[] accent
    ) {
        /**
         * A solid-colour gene set paints every part with the body family and body hue gene, so the
         * part argument plays no role.
         */
        private PaletteColor colorFor(GrayPart part, DinosaurGeneticsSystem.ColorGenes genes) {
            if (genes.solidColor()) {
                return varyColor(body[Mth.clamp(genes.bodyFamily(), 0, body.length - 1)], genes.bodyHue());
            }
            return inheritedColorFor(part, genes);
        }

        /**
         * Selects family, hue gene and array by part, with accent for DARK_DETAILS and belly for
         * LIGHT. A family outside the array is clamped to the first or last entry, so family 9 on
         * an 8-entry array picks index 7.
         */
        private PaletteColor inheritedColorFor(GrayPart part, DinosaurGeneticsSystem.ColorGenes genes) {
            int family = switch (part) {
                case DARK_DETAILS -> genes.accentFamily();
                case MARKINGS -> genes.markingFamily();
                case BODY -> genes.bodyFamily();
                case LIGHT -> genes.bellyFamily();
            };
            int gene = switch (part) {
                case DARK_DETAILS -> genes.accentHue();
                case MARKINGS -> genes.markingHue();
                case BODY -> genes.bodyHue();
                case LIGHT -> genes.bellyHue();
            };
            int[] colors = switch (part) {
                case DARK_DETAILS -> accent;
                case MARKINGS -> markings;
                case BODY -> body;
                case LIGHT -> belly;
            };
            return varyColor(colors[Mth.clamp(family, 0, colors.length - 1)], gene);
        }
    }

    /**
     * The four mask colours, in 0xRRGGBB form, that mark body, markings, belly and accent in a
     * species' anatomy mask.
     */
    private record GroupMap(
            int body,
            int markings,
            int belly,
            int accent
    ) {
        private boolean matchesAccent(int pixel) {
            int maskRgb = ((pixel & 0xff) << 16) | (((pixel >>> 8) & 0xff) << 8) | ((pixel >>> 16) & 0xff);
            return maskRgb == accent;
        }

        /**
         * Exact matches are tried in the order body, markings, belly, accent. A mask colour that
         * matches none of them is read as gray when its saturation is below 0.10 and classified by
         * fallbackLuminance. Otherwise the nearest group colour by colorDistance wins, with ties
         * going to the earlier GrayPart constant.
         */
        private GrayPart classify(int pixel, int fallbackLuminance) {
            int maskRgb = ((pixel & 0xff) << 16) | (((pixel >>> 8) & 0xff) << 8) | ((pixel >>> 16) & 0xff);
            if (maskRgb == body) return GrayPart.BODY;
            if (maskRgb == markings) return GrayPart.MARKINGS;
            if (maskRgb == belly) return GrayPart.LIGHT;
            if (maskRgb == accent) return GrayPart.DARK_DETAILS;

            // The raw pixel is still in memory order, so red is the low byte and blue sits in bits
            // 16 to 23.
            HsvColor pixelColor = rgbToHsv(pixel & 0xff, (pixel >>> 8) & 0xff, (pixel >>> 16) & 0xff);
            if (pixelColor.saturation() < 0.10F) {
                return GrayPart.fromLuminance(fallbackLuminance);
            }

            GrayPart selected = GrayPart.BODY;
            float bestDistance = Float.MAX_VALUE;
            for (GrayPart candidate : GrayPart.values()) {
                int anchor = switch (candidate) {
                    case DARK_DETAILS -> accent;
                    case MARKINGS -> markings;
                    case BODY -> body;
                    case LIGHT -> belly;
                };
                float distance = colorDistance(pixelColor, anchor);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    selected = candidate;
                }
            }
            return selected;
        }
    }

    /**
     * Weighted squared distance in HSV. The hue difference is measured round the circle, scaled to
     * 0 to 1 and weighted 3; saturation is weighted 1 and brightness 0.15, so hue dominates. Hues
     * 350 and 10 differ by 20 degrees, i.e. 0.111, which adds about 0.037.
     */
    private static float colorDistance(HsvColor first, int secondRgb) {
        HsvColor second = rgbToHsv((secondRgb >> 16) & 0xff, (secondRgb >> 8) & 0xff, secondRgb & 0xff);
        float hueDistance = Math.abs(first.hueDegrees() - second.hueDegrees());
        hueDistance = Math.min(hueDistance, 360.0F - hueDistance) / 180.0F;
        float saturationDistance = first.saturation() - second.saturation();
        float brightnessDistance = first.brightness() - second.brightness();
        return hueDistance * hueDistance * 3.0F
                + saturationDistance * saturationDistance
                + brightnessDistance * brightnessDistance * 0.15F;
    }

    /**
     * Applies a hue gene to a palette entry. The hue moves by up to 12 degrees either way.
     * Saturation is lerped between a floor of 0.78 times the entry's and a ceiling of 1.18 times
     * plus 0.06, both kept within 0.26 to 0.78. For saturation 0.5 and gene 75 that range is 0.39
     * to 0.65, giving 0.585 and a 6-degree hue rise. An entry with saturation 0.1 always ends at
     * 0.26. Brightness is dropped; callers supply their own.
     */
    private static PaletteColor varyColor(int rgb, int gene) {
        HsvColor base = rgbToHsv((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
        float progress = Mth.clamp(gene, 0, 100) / 100.0F;
        float normalized = progress * 2.0F - 1.0F;
        float minimumSaturation = Mth.clamp(base.saturation() * 0.78F, MIN_NORMAL_SATURATION, MAX_NORMAL_SATURATION);
        float maximumSaturation = Mth.clamp(base.saturation() * 1.18F + 0.06F, minimumSaturation, MAX_NORMAL_SATURATION);
        return new PaletteColor(
                Mth.positiveModulo(base.hueDegrees() + normalized * HUE_VARIATION_DEGREES, 360.0F),
                Mth.clamp(Mth.lerp(progress, minimumSaturation, maximumSaturation), MIN_NORMAL_SATURATION, MAX_NORMAL_SATURATION)
        );
    }

    /**
     * RGB to HSV on 0 to 255 channels, returning hue in degrees plus saturation and brightness in
     * 0 to 1. Gray gives hue 0, and black gives saturation 0.
     */
    private static HsvColor rgbToHsv(int redValue, int greenValue, int blueValue) {
        float red = redValue / 255.0F;
        float green = greenValue / 255.0F;
        float blue = blueValue / 255.0F;
        float maximum = Math.max(red, Math.max(green, blue));
        float minimum = Math.min(red, Math.min(green, blue));
        float delta = maximum - minimum;
        float hue;
        if (delta == 0.0F) {
            hue = 0.0F;
        } else if (maximum == red) {
            hue = 60.0F * Mth.positiveModulo((green - blue) / delta, 6.0F);
        } else if (maximum == green) {
            hue = 60.0F * ((blue - red) / delta + 2.0F);
        } else {
            hue = 60.0F * ((red - green) / delta + 4.0F);
        }
        float saturation = maximum == 0.0F ? 0.0F : delta / maximum;
        return new HsvColor(hue, saturation, maximum);
    }

    /**
     * Hue and saturation only; brightness is always chosen afterwards from the source pixel.
     */
    private record PaletteColor(
            float hueDegrees,
            float saturation
    ) {
    }

    private record HsvColor(
            float hueDegrees,
            float saturation,
            float brightness
    ) {
    }

    private static SpeciesPalette palette(
            int[] body,
            int[] markings,
            int[] belly,
            int[] accent
    ) {
        return new SpeciesPalette(body, markings, belly, accent);
    }

    /**
     * Expands four base colours into an eight-entry family array. Indices 0 to 3 hold the given
     * colours, and 4 to 7 hold each of them shifted in hue by 24 or 36 degrees and made 16 to 20
     * percent more saturated.
     */
    private static int[] colors(int first, int second, int third, int fourth) {
        return new int[] {
                first,
                second,
                third,
                fourth,
                shiftColor(first, 24.0F, 1.18F),
                shiftColor(second, -24.0F, 1.16F),
                shiftColor(third, 36.0F, 1.20F),
                shiftColor(fourth, -36.0F, 1.18F)
        };
    }

    /**
     * Rotates the hue and scales saturation within the normal bounds while keeping brightness,
     * returning 0xRRGGBB from Mth.hsvToRgb.
     */
    private static int shiftColor(int rgb, float hueShift, float saturationMultiplier) {
        HsvColor color = rgbToHsv((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
        return Mth.hsvToRgb(
                Mth.positiveModulo(color.hueDegrees() + hueShift, 360.0F) / 360.0F,
                Mth.clamp(color.saturation() * saturationMultiplier, MIN_NORMAL_SATURATION, MAX_NORMAL_SATURATION),
                color.brightness()
        );
    }

    private static GroupMap groups(int body, int markings, int belly, int accent) {
        return new GroupMap(body, markings, belly, accent);
    }

    /**
     * Every species the generator knows. Each has a source texture, an anatomy mask, mask group
     * colours and, for all but Velociraptor, a palette. Palettes are either built with colors() or
     * listed with eight or sixteen entries per part.
     */
    public enum Species {
        ANKYLOSAURUS(
                "ankylosaurus",
                "ankylosaurus-grayscale.png",
                "genetic_masks/ankylosaurus.png",
                groups(0x7C483E, 0x363828, 0x827560, 0x712D39),
                palette(
                        colors(0x75614A, 0x6A6B50, 0x8A5A3B, 0x69645E),
                        colors(0x4A3A2B, 0x3F4935, 0x603421, 0x3D3A38),
                        colors(0xB19A76, 0xA7A389, 0xC49368, 0x9E9990),
                        colors(0xA66B3F, 0x7C7145, 0xB24F2D, 0x66594C)
                )
        ),
        BRACHIOSAURUS(
                "brachiosaurus",
                "brachiosaurus-grayscale.png",
                "genetic_masks/brachiosaurus.png",
                groups(0x78645A, 0x514537, 0xE1C2BA, 0x614E4D),
                palette(
                        new int[] {
                                0x74736D,
                                0x66747A,
                                0x6F765E,
                                0x777052,
                                0x8B765C,
                                0x806B5C,
                                0x855E49,
                                0x654D40,
                                0x5E6F72,
                                0x5F6A55,
                                0x7A6248,
                                0x6D5C55,
                                0x5A626A,
                                0x6B7254,
                                0x937C5F,
                                0x725246
                        },
                        new int[] {
                                0x42433F,
                                0x3C4B50,
                                0x48503E,
                                0x514C34,
                                0x604A35,
                                0x58433A,
                                0x603C30,
                                0x48362F,
                                0x334347,
                                0x394531,
                                0x4F382A,
                                0x463C38,
                                0x363C45,
                                0x4A4D35,
                                0x65482E,
                                0x53372F
                        },
                        new int[] {
                                0xB4B1A7,
                                0xAEB8B9,
                                0xB6B9A2,
                                0xC0B58F,
                                0xC8B394,
                                0xBDA99B,
                                0xC29B84,
                                0xAC978A,
                                0xA5B5B4,
                                0xAEB79D,
                                0xC0AA86,
                                0xB7A79F,
                                0xA8AFBA,
                                0xB8B88F,
                                0xD0B48C,
                                0xB99A8A
                        },
                        new int[] {
                                0x585650,
                                0x4E6166,
                                0x596149,
                                0x665E41,
                                0x735A40,
                                0x685044,
                                0x754937,
                                0x594239,
                                0x40575D,
                                0x4C5941,
                                0x674D35,
                                0x5A4B45,
                                0x47515C,
                                0x5A613F,
                                0x795838,
                                0x63443A
                        }
                )
        ),
        CARNOTAURUS(
                "carnotaurus",
                "carncarnotaurus_pattern_grayscale.png",
                "genetic_masks/carnotaurus.png",
                groups(0x63610A, 0x694702, 0x727987, 0x7C4400),
                palette(
                        new int[] {
                                0x873F2C,
                                0x6A432C,
                                0x3B4A2F,
                                0x5C3829,
                                0x753225,
                                0x4A5733,
                                0x7A5633,
                                0x4A2F23
                        },
                        new int[] {
                                0x24321F,
                                0x2D2118,
                                0x1A2D1F,
                                0x3B281A,
                                0x33170F,
                                0x31401F,
                                0x4A301D,
                                0x202018
                        },
                        new int[] {
                                0xA77752,
                                0x8A704A,
                                0x6D7651,
                                0x9B6844,
                                0x8D5439,
                                0x747A54,
                                0xA06F46,
                                0x776045
                        },
                        new int[] {
                                0xA5482E,
                                0x754328,
                                0x344729,
                                0x8C5A31,
                                0x6B2D22,
                                0x526033,
                                0x7B4A2A,
                                0x3A2A21
                        }
                )
        ),
        COMPSOGNATHUS(
                "compsognathus",
                "compsognathus-grayscale.png",
                "genetic_masks/compsognathus.png",
                groups(0x463328, 0x1F0F11, 0x757D40, 0x644E27),
                palette(
                        colors(0x9B5B38, 0x866842, 0x6F7049, 0xA67A4D),
                        colors(0x5C3023, 0x4D402A, 0x394332, 0x62442C),
                        colors(0xD4B287, 0xC8B68E, 0xB9B68E, 0xD5BE96),
                        colors(0xB9462F, 0x8A522D, 0x596237, 0xA55F34)
                )
        ),
        DILOPHOSAURUS(
                "dilophosaurus",
                "dilo_layer2.png",
                "genetic_masks/dilophosaurus.png",
                groups(0x6B733E, 0x404028, 0x423D2A, 0xE12109),
                palette(
                        colors(0x6B7048, 0x96704A, 0x756B5D, 0x87513C),
                        colors(0x3E462F, 0x57412D, 0x443D38, 0x512D29),
                        colors(0xB8B287, 0xC9AA7C, 0xAAA396, 0xC59070),
                        colors(0xA84932, 0xC37632, 0x765B38, 0xB33D35)
                )
        ),
        DRYOSAURUS(
                "dryosaurus",
                "dryosaurus-grayscale.png",
                "genetic_masks/dryosaurus.png",
                groups(0x4A6B4B, 0x2E5418, 0xC8C8C8, 0x36350E),
                palette(
                        new int[] {
                                0x294B31,
                                0x38573A,
                                0x4A5A38,
                                0x55543A,
                                0x5B4B37,
                                0x644832,
                                0x553B2C,
                                0x463126
                        },
                        new int[] {
                                0x152A1B,
                                0x213322,
                                0x2E3825,
                                0x393626,
                                0x422F23,
                                0x4B3022,
                                0x38271E,
                                0x291E18
                        },
                        new int[] {
                                0x839176,
                                0x90977A,
                                0x9C9977,
                                0xA09573,
                                0xA28768,
                                0x9B795E,
                                0x886A55,
                                0x755C4B
                        },
                        new int[] {
                                0x1D4228,
                                0x2A4A2F,
                                0x39492D,
                                0x48442E,
                                0x543B29,
                                0x603D29,
                                0x493126,
                                0x34251D
                        }
                )
        ),
        GALLIMIMUS(
                "gallimimus",
                "gallimimus-grayscale.png",
                "genetic_masks/gallimimus.png",
                groups(0x6D684C, 0x784B34, 0x858C73, 0x632624),
                palette(
                        colors(0x8B765E, 0x786E63, 0x9C7A50, 0x66675B),
                        colors(0x4B4138, 0x403E3A, 0x58412C, 0x353A35),
                        colors(0xC8B9A0, 0xB9B3AA, 0xD3B989, 0xAAA99C),
                        colors(0x65503F, 0x55504A, 0x79502F, 0x464A42)
                )
        ),
        MOSASAURUS(
                "mosasaurus",
                "mosasaurus_body_grayscale.png",
                "genetic_masks/mosasaurus.png",
                groups(0x63A1AE, 0x4D76A1, 0xE4B284, 0x7E0D00),
                palette(
                        new int[] {
                                0x334D56,
                                0x385565,
                                0x455B52,
                                0x4A5558,
                                0x28464F,
                                0x304B5B,
                                0x3C534B,
                                0x3F4B4F
                        },
                        new int[] {
                                0x14252C,
                                0x172A35,
                                0x1F2E29,
                                0x222A2D,
                                0x0F1B22,
                                0x13232D,
                                0x19251F,
                                0x1A2024
                        },
                        new int[] {
                                0x8FA7AA,
                                0x98AAB0,
                                0xA7AA9A,
                                0xA0AAA6,
                                0x829CA1,
                                0x8DA1A8,
                                0x999D8F,
                                0x929D9B
                        },
                        new int[] {
                                0x24383F,
                                0x233844,
                                0x303B34,
                                0x30383A,
                                0x1B2B32,
                                0x1F303A,
                                0x263029,
                                0x252D30
                        }
                )
        ),
        OVIRAPTOR(
                "oviraptor",
                "oviraptor-grayscale.png",
                "genetic_masks/oviraptor.png",
                groups(0x4E7891, 0x3E5180, 0x7E9396, 0x7A422B),
                palette(
                        new int[] {
                                0x76513E,
                                0x856044,
                                0x6C6444,
                                0x5A5750,
                                0x815044,
                                0x746555,
                                0x59635B,
                                0x684C50
                        },
                        new int[] {
                                0x51392F,
                                0x5D432F,
                                0x4B4932,
                                0x403E3A,
                                0x5A3831,
                                0x50463C,
                                0x3D4941,
                                0x49373B
                        },
                        new int[] {
                                0x9A5E42,
                                0xA47548,
                                0x6F7447,
                                0x645A58,
                                0x875044,
                                0x806A57,
                                0x5C7057,
                                0x725159
                        },
                        new int[] {
                                0xB36A46,
                                0xB58A4C,
                                0x7C834A,
                                0x74615C,
                                0xA35645,
                                0x8A705A,
                                0x657B5C,
                                0x805564
                        }
                )
        ),
        PACHYCEPHALOSAURUS(
                "pachycephalosaurus",
                "pachycephalosaurus-grayscale.png",
                "genetic_masks/pachycephalosaurus.png",
                groups(0x52381F, 0x211007, 0xD0C8B0, 0x793332),
                palette(
                        colors(0x75604B, 0x8A6C48, 0x686B56, 0x79655C),
                        colors(0x49392C, 0x5A422B, 0x3D4437, 0x4A3C38),
                        colors(0xB7A58D, 0xC6AC82, 0xA8AA95, 0xB8A69E),
                        colors(0xA1845E, 0xB68A4B, 0x77765B, 0x987264)
                )
        ),
        PLESIOSAURUS(
                "plesiosaurus",
                "plesiosaurus-grayscale.png",
                "genetic_masks/plesiosaurus.png",
                groups(0x9C6D3F, 0x915631, 0xD0C18C, 0xB19B42),
                palette(
                        colors(0x596A72, 0x4C6171, 0x66705B, 0x6D6B67),
                        colors(0x334149, 0x2C3E4B, 0x3D4635, 0x42403E),
                        colors(0xADB7B7, 0xA9B7C0, 0xB8B8A5, 0xB9B5AF),
                        colors(0x40535A, 0x354D5D, 0x4D5540, 0x514D49)
                )
        ),
        PTERANODON(
                "pteranodon",
                "pteranodon_grayscale_layer_1.png",
                "genetic_masks/pteranodon.png",
                groups(0x687C9F, 0x45376C, 0xB79C23, 0xBB450B),
                palette(
                        colors(0x696A68, 0x756352, 0x7C735B, 0x56636A),
                        colors(0x393B3C, 0x46372D, 0x4A4333, 0x303D43),
                        colors(0xB8B7B1, 0xBCA997, 0xC2B99C, 0xA9B5B9),
                        colors(0x9C513B, 0xB16D3D, 0x827043, 0x6A5960)
                )
        ),
        SPINOSAURUS(
                "spinosaurus",
                "spinosaurus-grayscale.png",
                "genetic_masks/spinosaurus.png",
                groups(0x747C5A, 0x545D42, 0xBDB7A0, 0x9B463A),
                palette(
                        new int[] {
                                0x70785D,
                                0x788267,
                                0x837F66,
                                0x6E7D63,
                                0x7D7A66,
                                0x89836D,
                                0x6D735D,
                                0x818A70
                        },
                        new int[] {
                                0x4E563F,
                                0x586047,
                                0x625F49,
                                0x6A624C,
                                0x59664D,
                                0x625A4A,
                                0x535F45,
                                0x6C684F
                        },
                        new int[] {
                                0xBDB79F,
                                0xC6BEA5,
                                0xCDC4AD,
                                0xBFB69C,
                                0xC9B99F,
                                0xB9BAA7,
                                0xC5C0AD,
                                0xB7AD99
                        },
                        new int[] {
                                0x944338,
                                0xA14B3D,
                                0xAD5642,
                                0x913F40,
                                0xA65A4D,
                                0x8E4941,
                                0x9C473A,
                                0x823D3C
                        }
                )
        ),
        STEGOSAURUS(
                "stegosaurus",
                "stegisaurus-greyscale.png",
                "genetic_masks/stegosaurus.png",
                groups(0x5F5226, 0x684929, 0x5F524E, 0x4D202C),
                palette(
                        new int[] {
                                0x6F7658,
                                0x7B6A4E,
                                0x8A6848,
                                0x5E705F,
                                0x806149,
                                0x70705B,
                                0x765642,
                                0x5B665F
                        },
                        new int[] {
                                0xA85C35,
                                0x986642,
                                0xB0743F,
                                0x7F7245,
                                0x8E4D37,
                                0xA06D4B,
                                0x6E6943,
                                0x7A513C
                        },
                        new int[] {
                                0xB2A982,
                                0xBA9D74,
                                0xC0A06E,
                                0xA9B08A,
                                0xB89268,
                                0xAAA38A,
                                0xBA9670,
                                0x9BA894
                        },
                        new int[] {
                                0xB76238,
                                0xC57532,
                                0xA7503A,
                                0xC0843E,
                                0x9B5A39,
                                0xB06E45,
                                0x8B7040,
                                0x8E4938
                        }
                )
        ),
        THERIZINOSAURUS(
                "therizinosaurus",
                "therizinosaurus-grayscale.png",
                "genetic_masks/therizinosaurus.png",
                groups(0x9C7E5E, 0x676759, 0xAAA17F, 0x5E4A3D),
                palette(
                        new int[] {
                                0x514E45,
                                0x61533F,
                                0x6C6249,
                                0x776448,
                                0x70533E,
                                0x665F55,
                                0x55604F,
                                0x4E574B
                        },
                        new int[] {
                                0x2B2C29,
                                0x372E25,
                                0x403A2A,
                                0x4A3928,
                                0x4A3026,
                                0x3E3833,
                                0x30372D,
                                0x2F3330
                        },
                        new int[] {
                                0x9D9889,
                                0xAA987D,
                                0xB1A47F,
                                0xB99B73,
                                0xA88B6E,
                                0xA49A8C,
                                0x98A087,
                                0x949583
                        },
                        new int[] {
                                0x80543E,
                                0x91613E,
                                0x7C6842,
                                0xA06A3F,
                                0x7A4737,
                                0x665044,
                                0x5F6745,
                                0x70545C
                        }
                )
        ),
        TRICERATOPS(
                "triceratops",
                "triceratops-male-grayscale.png",
                "genetic_masks/triceratops.png",
                groups(0x875B2D, 0x652C12, 0xBFB77C, 0x640601),
                palette(
                        new int[] {
                                0x344E2D,
                                0x4A5F2A,
                                0x5C5525,
                                0x684329,
                                0x713C2D,
                                0x46372C,
                                0x3C4A3E,
                                0x543047
                        },
                        new int[] {
                                0x18281B,
                                0x29351A,
                                0x342D16,
                                0x3B251B,
                                0x421E1A,
                                0x241C18,
                                0x1F2D28,
                                0x351C2B
                        },
                        new int[] {
                                0x737D59,
                                0x85815A,
                                0x8D7652,
                                0x916746,
                                0x805445,
                                0x6F5A48,
                                0x66705F,
                                0x745066
                        },
                        new int[] {
                                0xA04424,
                                0xB05A1F,
                                0x8B6D1D,
                                0x9E2E27,
                                0x78325A,
                                0x365C48,
                                0x354F72,
                                0x6C3A25
                        }
                )
        ),
        /**
         * Velociraptor has no palette here. Its colours come from VelociraptorColorPalette in
         * Species.colorFor and brightnessFor.
         */
        VELOCIRAPTOR(
                "velociraptor",
                "velociraptor-grayscale.png",
                "genetic_masks/velociraptor.png",
                groups(0x8A623E, 0xAE9E5A, 0xD0C09A, 0x5A1315)
        );

        /**
         * Used as the folder segment of generated locations and in log messages.
         */
        private final String id;
        /**
         * Both file names are resolved under textures/entities/ in the mod namespace; mask names
         * carry their own genetic_masks/ prefix.
         */
        private final ResourceLocation sourceTexture;
        private final ResourceLocation groupTexture;
        private final GroupMap groups;
        private final SpeciesPalette palette;

        /**
         * The four-argument form leaves palette null.
         */
        Species(String id, String textureFile, String groupTextureFile, GroupMap groups) {
            this(id, textureFile, groupTextureFile, groups, null);
        }

        Species(String id, String textureFile, String groupTextureFile, GroupMap groups,
                SpeciesPalette palette) {
            this.id = id;
            this.sourceTexture = ResourceLocation.fromNamespaceAndPath(
                    "fossils_origins",
                    "textures/entities/" + textureFile
            );
            this.groupTexture = ResourceLocation.fromNamespaceAndPath(
                    "fossils_origins",
                    "textures/entities/" + groupTextureFile
            );
            this.groups = groups;
            this.palette = palette;
        }

        /**
         * Species whose DARK_DETAILS pixels get the raised minimum brightness in brightnessFor.
         */
        private boolean hasBrightDisplayAccent() {
            return switch (this) {
                case DILOPHOSAURUS, OVIRAPTOR, PTERANODON, SPINOSAURUS,
                     STEGOSAURUS, THERIZINOSAURUS, TRICERATOPS -> true;
                default -> false;
            };
        }

        /**
         * Velociraptor masks are read as two groups only: the accent colour marks MARKINGS, and
         * anything else is BODY.
         */
        private GrayPart classify(int groupPixel, int fallbackLuminance) {
            if (this == VELOCIRAPTOR) {
                return groups.matchesAccent(groupPixel) ? GrayPart.MARKINGS : GrayPart.BODY;
            }
            return groups.classify(groupPixel, fallbackLuminance);
        }

        /**
         * Picks the hue and saturation for a part. Four species use the inherited colour per part
         * and ignore solidColor. Dryosaurus and Brachiosaurus mute their markings toward the body
         * colour, and Oviraptor always takes the body colour. Velociraptor uses its external
         * palette with patternStrength, and the rest use SpeciesPalette.colorFor.
         */
        private PaletteColor colorFor(
                GrayPart part,
                DinosaurGeneticsSystem.ColorGenes genes,
                float patternStrength
        ) {
            if (this == MOSASAURUS) {
                return palette.inheritedColorFor(part, genes);
            }
            if (this == SPINOSAURUS) {
                return palette.inheritedColorFor(part, genes);
            }
            if (this == CARNOTAURUS) {
                return palette.inheritedColorFor(part, genes);
            }
            if (this == STEGOSAURUS) {
                return palette.inheritedColorFor(part, genes);
            }
            // Dryosaurus markings move only 22 percent toward the markings colour, with the hue
            // shift capped at 22 degrees. Body 120 and markings 200 give 137.6, while a 150-degree
            // gap would be cut to 22.
            if (this == DRYOSAURUS
                    && part == GrayPart.MARKINGS
                    && !genes.solidColor()) {
                PaletteColor base = palette.colorFor(GrayPart.BODY, genes);
                PaletteColor target = palette.colorFor(GrayPart.MARKINGS, genes);
                float hueDifference = Mth.positiveModulo(
                        target.hueDegrees() - base.hueDegrees() + 180.0F, 360.0F
                ) - 180.0F;
                float hueDeviation = Mth.clamp(hueDifference * 0.22F, -22.0F, 22.0F);
                return new PaletteColor(
                        Mth.positiveModulo(base.hueDegrees() + hueDeviation, 360.0F),
                        Mth.lerp(0.22F, base.saturation(), target.saturation())
                );
            }
            // Brachiosaurus uses the same scheme with 38 percent and a 32-degree cap.
            if (this == BRACHIOSAURUS
                    && part == GrayPart.MARKINGS
                    && !genes.solidColor()) {
                PaletteColor base = palette.colorFor(GrayPart.BODY, genes);
                PaletteColor target = palette.colorFor(GrayPart.MARKINGS, genes);
                float hueDifference = Mth.positiveModulo(
                        target.hueDegrees() - base.hueDegrees() + 180.0F, 360.0F
                ) - 180.0F;
                float hueDeviation = Mth.clamp(hueDifference * 0.38F, -32.0F, 32.0F);
                return new PaletteColor(
                        Mth.positiveModulo(base.hueDegrees() + hueDeviation, 360.0F),
                        Mth.lerp(0.38F, base.saturation(), target.saturation())
                );
            }
            if (this == OVIRAPTOR) {
                return palette.colorFor(GrayPart.BODY, genes);
            }
            // patternStrength sets how far markings move from the body colour toward the accent
            // colour: 1.0 gives the full accent colour, while 0.78 stops 22 percent short.
            if (this == VELOCIRAPTOR) {
                VelociraptorColorPalette.Color bodyColor = VelociraptorColorPalette.bodyColor(
                        genes.bodyFamily(),
                        genes.bodyHue()
                );
                PaletteColor base = new PaletteColor(bodyColor.hue(), bodyColor.saturation());
                if (part == GrayPart.BODY || genes.solidColor()) {
                    return base;
                }
                VelociraptorColorPalette.Color accentColor = VelociraptorColorPalette.accentColor(
                        genes.markingFamily(),
                        genes.markingHue()
                );
                PaletteColor target = new PaletteColor(accentColor.hue(), accentColor.saturation());
                float hueDifference = Mth.positiveModulo(target.hueDegrees() - base.hueDegrees() + 180.0F, 360.0F)
                        - 180.0F;
                return new PaletteColor(
                        Mth.positiveModulo(base.hueDegrees() + hueDifference * patternStrength, 360.0F),
                        Mth.lerp(patternStrength, base.saturation(), target.saturation())
                );
            }
            // The remaining species follow solidColor through SpeciesPalette.colorFor.
            return palette.colorFor(part, genes);
        }
    }
}
