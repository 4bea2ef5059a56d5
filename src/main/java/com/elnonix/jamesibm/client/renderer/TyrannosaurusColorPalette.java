/*
 * Maps a colour family number, a body part and a 0–100 gene to a hue in degrees and a saturation
 * for Tyrannosaurus skins. The family number picks one of eight fixed palettes, the part picks one
 * hue range within that palette, and the gene interpolates across that range. The class keeps no
 * state, and only code in its package can reach it.
 */
package com.elnonix.jamesibm.client.renderer;

import net.minecraft.util.Mth;

final class TyrannosaurusColorPalette {
    /**
     * Every range's saturation is scaled by this and then capped at MAX_SATURATION; RUST markings
     * at 0.54 become 0.5184 and are capped to 0.50.
     */
    private static final float SATURATION_MULTIPLIER = 0.96F;
    private static final float MAX_SATURATION = 0.50F;

    private TyrannosaurusColorPalette() {
    }

    static Color colorFor(int family, Part part, int gene) {
        return Family.byGene(family).rangeFor(part).color(gene);
    }

    enum Part {
        DARK_DETAILS,
        MARKINGS,
        BODY,
        LIGHT
    }

    /**
     * Hue is in degrees, not the 0–1 fraction that Mth.hsvToRgb expects, so callers divide it by
     * 360.
     */
    record Color(float hue, float saturation) {
    }

    /**
     * The constructor order is body, markings, belly, accent. Reordering the constants changes
     * which family number maps to which palette.
     */
    private enum Family {
        BROWN(
                new HueRange(25.0F, 38.0F, 0.43F),
                new HueRange(15.0F, 29.0F, 0.49F),
                new HueRange(37.0F, 52.0F, 0.28F),
                new HueRange(20.0F, 33.0F, 0.44F)),
        BEIGE(
                new HueRange(35.0F, 49.0F, 0.35F),
                new HueRange(26.0F, 39.0F, 0.42F),
                new HueRange(43.0F, 58.0F, 0.23F),
                new HueRange(30.0F, 43.0F, 0.36F)),
        RUST(
                new HueRange(12.0F, 24.0F, 0.48F),
                new HueRange(7.0F, 18.0F, 0.54F),
                new HueRange(23.0F, 35.0F, 0.31F),
                new HueRange(12.0F, 25.0F, 0.48F)),
        OLIVE(
                new HueRange(68.0F, 88.0F, 0.34F),
                new HueRange(50.0F, 68.0F, 0.40F),
                new HueRange(55.0F, 75.0F, 0.25F),
                new HueRange(76.0F, 96.0F, 0.36F)),
        RED(
                new HueRange(2.0F, 14.0F, 0.42F),
                new HueRange(4.0F, 18.0F, 0.48F),
                new HueRange(14.0F, 28.0F, 0.26F),
                new HueRange(0.0F, 12.0F, 0.44F)),
        GREEN(
                new HueRange(92.0F, 118.0F, 0.35F),
                new HueRange(78.0F, 104.0F, 0.39F),
                new HueRange(65.0F, 86.0F, 0.24F),
                new HueRange(104.0F, 132.0F, 0.36F)),
        YELLOW(
                new HueRange(45.0F, 58.0F, 0.34F),
                new HueRange(38.0F, 52.0F, 0.40F),
                new HueRange(52.0F, 66.0F, 0.22F),
                new HueRange(42.0F, 56.0F, 0.35F)),
        GOLDEN_BROWN(
                new HueRange(32.0F, 44.0F, 0.46F),
                new HueRange(24.0F, 38.0F, 0.50F),
                new HueRange(42.0F, 54.0F, 0.29F),
                new HueRange(30.0F, 43.0F, 0.48F));

        private final HueRange body;
        private final HueRange markings;
        private final HueRange belly;
        private final HueRange accent;

        Family(HueRange body, HueRange markings, HueRange belly, HueRange accent) {
            this.body = body;
            this.markings = markings;
            this.belly = belly;
            this.accent = accent;
        }

        /**
         * Out-of-range numbers are clamped, not rejected: -3 gives BROWN and 9 gives GOLDEN_BROWN,
         * the last of the eight.
         */
        private static Family byGene(int family) {
            Family[] values = values();
            return values[Mth.clamp(family, 0, values.length - 1)];
        }

        /**
         * DARK_DETAILS reads the accent range and LIGHT reads the belly range, while BODY and
         * MARKINGS use the ranges of the same name.
         */
        private HueRange rangeFor(Part part) {
            return switch (part) {
                case DARK_DETAILS -> this.accent;
                case MARKINGS -> this.markings;
                case BODY -> this.body;
                case LIGHT -> this.belly;
            };
        }
    }

    private record HueRange(float minHue, float maxHue, float saturation) {
        private Color color(int gene) {
            // Gene 50 on BROWN's body range (25–38, 0.43) gives hue 31.5 and saturation 0.4128,
            // and genes outside 0–100 pin to the ends of the range.
            float normalizedGene = Mth.clamp(gene, 0, 100) / 100.0F;
            return new Color(
                    Mth.lerp(normalizedGene, this.minHue, this.maxHue),
                    Mth.clamp(this.saturation * SATURATION_MULTIPLIER, 0.0F, MAX_SATURATION));
        }
    }
}
