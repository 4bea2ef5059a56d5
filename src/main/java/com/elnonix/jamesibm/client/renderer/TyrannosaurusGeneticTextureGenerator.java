/*
 * Builds and caches a recoloured Tyrannosaurus skin for each distinct set of colour genes.
 * getTexture copies the entity's genes into a record that serves as the cache key. On a miss,
 * createTexture reads a grayscale base image, recolours each pixel through tintPixel and registers
 * the result under a path built from the genes. A pixel's gray level picks a body part, the
 * palette gives that part's hue and saturation, and gray level plus the shade gene set brightness.
 */
package com.elnonix.jamesibm.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.elnonix.jamesibm.FossilsOriginsMod;
import com.elnonix.jamesibm.entity.TyrannosaurusEntity;
import com.elnonix.jamesibm.entity.system.DinosaurGeneticsSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

public final class TyrannosaurusGeneticTextureGenerator {
    private static final ResourceLocation GRAYSCALE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fossils_origins",
            "textures/entities/tyrannosuarus-grey_scale.png");
    /**
     * Pixels with all three channels at or above this value stay untouched, so near-white areas
     * keep their base colour; the LIGHT band ends at 241, just below it.
     */
    private static final int WHITE_THRESHOLD = 242;
    /**
     * The map is keyed by record equality, so entities with identical genes share one generated
     * texture.
     */
    private static final Map<TextureGenes, ResourceLocation> CACHE = new HashMap<>();

    private TyrannosaurusGeneticTextureGenerator() {
    }

    public static ResourceLocation getTexture(TyrannosaurusEntity entity) {
        DinosaurGeneticsSystem.ColorGenes source = DinosaurGeneticsSystem.getColorGenes(entity);
        TextureGenes genes = new TextureGenes(
                source.bodyFamily(),
                source.markingFamily(),
                source.bellyFamily(),
                source.accentFamily(),
                source.bodyHue(),
                source.markingHue(),
                source.bellyHue(),
                source.accentHue(),
                source.shade(),
                source.coatVariant());

        // computeIfAbsent also stores the grayscale fallback after a failure, so the same genes
        // are not retried.
        return CACHE.computeIfAbsent(genes, TyrannosaurusGeneticTextureGenerator::createTexture);
    }

    private static ResourceLocation createTexture(TextureGenes genes) {
        ResourceLocation generatedLocation = ResourceLocation.fromNamespaceAndPath(
                "fossils_origins",
                "genetic_tyrannosaurus/" + genes.cachePath());

        try {
            Resource resource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(GRAYSCALE_TEXTURE);

            // The source image is closed once the copy ends. The generated image is handed to
            // DynamicTexture, which keeps it, so it is not closed here.
            try (InputStream input = resource.open();
                 NativeImage source = NativeImage.read(input)) {
                NativeImage generated = new NativeImage(
                        NativeImage.Format.RGBA,
                        source.getWidth(),
                        source.getHeight(),
                        false);

                for (int y = 0; y < source.getHeight(); y++) {
                    for (int x = 0; x < source.getWidth(); x++) {
                        generated.setPixelRGBA(x, y, tintPixel(source.getPixelRGBA(x, y), genes));
                    }
                }

                Minecraft.getInstance()
                        .getTextureManager()
                        .register(generatedLocation, new DynamicTexture(generated));
            }

            return generatedLocation;
        } catch (Exception exception) {
            // Any failure, such as the grayscale resource being missing or failing to decode, is
            // logged, and the untinted base texture is used instead.
            FossilsOriginsMod.LOGGER.warn(
                    "Failed to generate genetic tyrannosaurus texture {} from {}",
                    generatedLocation,
                    GRAYSCALE_TEXTURE,
                    exception);
            return GRAYSCALE_TEXTURE;
        }
    }

    private static int tintPixel(int pixel, TextureGenes genes) {
        // NativeImage packs pixels as ABGR, with alpha in the top byte and red in the lowest byte.
        int alpha = (pixel >>> 24) & 0xFF;
        if (alpha == 0) {
            return pixel;
        }

        // Variant 0 leaves every pixel gray, so the generated texture is a copy of the base.
        if (genes.coatVariant() == 0) {
            return pixel;
        }

        int red = pixel & 0xFF;
        int green = (pixel >>> 8) & 0xFF;
        int blue = (pixel >>> 16) & 0xFF;

        if (isWhitePart(red, green, blue)) {
            return pixel;
        }

        int luminanceValue = (red + green + blue) / 3;
        GrayPart part = GrayPart.fromLuminance(luminanceValue);
        PaletteColor color = colorFor(part, genes);
        float brightness = brightnessFor(luminanceValue, part, genes);
        // Mth.hsvToRgb takes hue as a 0–1 fraction and returns 0xRRGGBB with red in the high byte,
        // which the next lines repack into ABGR order.
        int rgb = Mth.hsvToRgb(color.hue() / 360.0F, color.saturation(), brightness);

        int tintedRed = (rgb >> 16) & 0xFF;
        int tintedGreen = (rgb >> 8) & 0xFF;
        int tintedBlue = rgb & 0xFF;
        return alpha << 24 | tintedBlue << 16 | tintedGreen << 8 | tintedRed;
    }

    private static boolean isWhitePart(int red, int green, int blue) {
        return red >= WHITE_THRESHOLD && green >= WHITE_THRESHOLD && blue >= WHITE_THRESHOLD;
    }

    private static PaletteColor colorFor(GrayPart part, TextureGenes genes) {
        // Only variant 2 is melanistic; variant 1 and any other nonzero value use the normal
        // palette.
        return switch (genes.coatVariant()) {
            case 2 -> melanisticColor(part, genes);
            default -> normalColor(part, genes);
        };
    }

    private static PaletteColor normalColor(GrayPart part, TextureGenes genes) {
        // When all four families and all four hues match, every part uses the body family, body
        // gene and BODY range, giving one flat colour varied only by brightness. Otherwise LIGHT
        // pixels still take the body family and gene through the BODY range, so the belly fields
        // only enter this test and the cache path.
        return genes.solidColor()
                ? sharedColor(genes.bodyFamily(), GrayPart.BODY, genes.body())
                : sharedColor(genes.familyFor(part), part.palettePart(), genes.geneFor(part));
    }

    private static PaletteColor sharedColor(int family, GrayPart part, int gene) {
        // Part.valueOf looks up the palette part by name, so GrayPart and
        // TyrannosaurusColorPalette.Part must keep matching constant names or this call throws
        // IllegalArgumentException.
        TyrannosaurusColorPalette.Color color = TyrannosaurusColorPalette.colorFor(
                family,
                TyrannosaurusColorPalette.Part.valueOf(part.name()),
                gene);
        return new PaletteColor(color.hue(), color.saturation());
    }

    private static PaletteColor melanisticColor(GrayPart part, TextureGenes genes) {
        PaletteColor baseColor = normalColor(part, genes);
        // Saturation is pulled down into 0.10–0.24: a base of 0.4128 gives 0.4128 × 0.45 + 0.07 ≈
        // 0.256, which is capped at 0.24.
        return new PaletteColor(
                baseColor.hue(),
                Mth.clamp(baseColor.saturation() * 0.45F + 0.07F, 0.10F, 0.24F));
    }

    private static float brightnessFor(int luminanceValue, GrayPart part, TextureGenes genes) {
        float shade = genes.shade() / 100.0F;
        float luminance = luminanceValue / 255.0F;

        return switch (genes.coatVariant()) {
            // Melanistic brightness is mapped into a narrow band for each part, scaled by ±8% for
            // shade and clamped back into that band. For example, luminance 150 (0.588) in BODY
            // with shade 50 gives 0.1109 × 0.98 ≈ 0.109.
            case 2 -> Mth.clamp(
                    Mth.lerp(luminance, melanisticMinBrightness(part), melanisticMaxBrightness(part))
                            * Mth.lerp(shade, 0.92F, 1.08F),
                    melanisticMinBrightness(part),
                    melanisticMaxBrightness(part));
            default -> {
                // For a normal coat, luminance 0.588 with shade 50 gives a multiplier of 0.98 and
                // a brightness of 0.576, which is inside BODY's 0.34–0.66 limits.
                float shadeMultiplier = Mth.lerp(shade, 0.88F, 1.08F);
                yield Mth.clamp(luminance * shadeMultiplier, part.minBrightness(), part.maxBrightness());
            }
        };
    }

    private static float melanisticMinBrightness(GrayPart part) {
        return switch (part) {
            case DARK_DETAILS -> 0.025F;
            case MARKINGS -> 0.045F;
            case BODY -> 0.055F;
            case LIGHT -> 0.080F;
        };
    }

    private static float melanisticMaxBrightness(GrayPart part) {
        return switch (part) {
            case DARK_DETAILS -> 0.065F;
            case MARKINGS -> 0.100F;
            case BODY -> 0.150F;
            case LIGHT -> 0.220F;
        };
    }

    /**
     * This record is the cache key. The four family fields are palette family numbers, and body,
     * markings, belly and accent are hue genes that the palette clamps to 0–100.
     */
    private record TextureGenes(
            int bodyFamily,
            int markingFamily,
            int bellyFamily,
            int accentFamily,
            int body,
            int markings,
            int belly,
            int accent,
            int shade,
            int coatVariant
    ) {
        private boolean solidColor() {
            return this.bodyFamily == this.markingFamily
                    && this.bodyFamily == this.bellyFamily
                    && this.bodyFamily == this.accentFamily
                    && this.body == this.markings
                    && this.body == this.belly
                    && this.body == this.accent;
        }

        /**
         * LIGHT shares the body family here and in geneFor, and DARK_DETAILS reads the accent
         * family.
         */
        private int familyFor(GrayPart part) {
            return switch (part) {
                case DARK_DETAILS -> this.accentFamily;
                case MARKINGS -> this.markingFamily;
                case BODY, LIGHT -> this.bodyFamily;
            };
        }

        private int geneFor(GrayPart part) {
            return switch (part) {
                case DARK_DETAILS -> this.accent;
                case MARKINGS -> this.markings;
                case BODY, LIGHT -> this.body;
            };
        }

        /**
         * Every field is part of the path, so distinct keys give distinct locations. For example,
         * variant 1 with all families 0, all hues 50 and shade 50 gives 1_0_0_0_0_50_50_50_50_50.
         */
        private String cachePath() {
            return this.coatVariant + "_" + this.bodyFamily + "_" + this.markingFamily
                    + "_" + this.bellyFamily + "_" + this.accentFamily + "_"
                    + this.body + "_" + this.markings + "_" + this.belly + "_" + this.accent + "_" + this.shade;
        }
    }

    /**
     * Splits the grayscale base into four bands by average gray level and holds each band's
     * brightness limits for the normal coat.
     */
    private enum GrayPart {
        DARK_DETAILS(0, 74, 0.12F, 0.34F),
        MARKINGS(75, 124, 0.24F, 0.50F),
        BODY(125, 179, 0.34F, 0.66F),
        LIGHT(180, 241, 0.48F, 0.76F);

        private final int minLuminance;
        private final int maxLuminance;
        private final float minBrightness;
        private final float maxBrightness;

        GrayPart(int minLuminance, int maxLuminance, float minBrightness, float maxBrightness) {
            this.minLuminance = minLuminance;
            this.maxLuminance = maxLuminance;
            this.minBrightness = minBrightness;
            this.maxBrightness = maxBrightness;
        }

        private static GrayPart fromLuminance(int luminance) {
            for (GrayPart part : values()) {
                if (luminance >= part.minLuminance && luminance <= part.maxLuminance) {
                    return part;
                }
            }
            // This is reached when the average exceeds 241 without every channel reaching
            // WHITE_THRESHOLD; for example, channels 255, 255 and 230 average 246.
            return BODY;
        }

        private float minBrightness() {
            return this.minBrightness;
        }

        private float maxBrightness() {
            return this.maxBrightness;
        }

        private GrayPart palettePart() {
            return this == LIGHT ? BODY : this;
        }
    }

    private record PaletteColor(float hue, float saturation) {
    }
}
