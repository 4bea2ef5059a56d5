/*
 * Turns two small integer genes into hue and saturation colours for a velociraptor's body and
 * accent markings. A family gene picks an enum constant, with out-of-range genes clamped to the
 * first or last one. A 0–100 value then slides the hue linearly across that family's range.
 * Saturation is the family's fixed value, capped by a per-call maximum. Body families also carry a
 * brightness multiplier, which callers read separately through bodyBrightnessMultiplier.
 */
package com.elnonix.jamesibm.client.renderer;

import net.minecraft.util.Mth;

final class VelociraptorColorPalette {
	record Color(float hue, float saturation) {
	}

	private VelociraptorColorPalette() {
	}

	/**
	 * Example: family 1 (RUST) and value 50 give progress 0.5, so the hue is 10 + 0.5 × 12 = 16
	 * and the saturation is min(0.44, 0.46) = 0.44.
	 */
	static Color bodyColor(int family, int value) {
		var range = BodyFamily.byGene(family).range;
		return range.color(value, 0.46F);
	}

	/**
	 * The 0.52 cap sits above every accent saturation in the table, the highest being ORANGE at
	 * 0.50, so accent saturations currently pass through unchanged.
	 */
	static Color accentColor(int family, int value) {
		var range = AccentFamily.byGene(family).range;
		return range.color(value, 0.52F);
	}

	static float bodyBrightnessMultiplier(int family) {
		return BodyFamily.byGene(family).brightnessMultiplier;
	}

	private enum BodyFamily {
		BARK_BROWN(new HueRange(24.0F, 36.0F, 0.36F), 0.90F),
		RUST(new HueRange(10.0F, 22.0F, 0.44F), 0.92F),
		DARK_UMBER(new HueRange(15.0F, 25.0F, 0.34F), 0.72F),
		CHESTNUT(new HueRange(6.0F, 17.0F, 0.42F), 0.82F),
		OLIVE_BROWN(new HueRange(50.0F, 70.0F, 0.32F), 0.84F),
		MOSS_BROWN(new HueRange(68.0F, 88.0F, 0.25F), 0.80F),
		CHARCOAL_BROWN(new HueRange(18.0F, 30.0F, 0.18F), 0.68F),
		LEAF_LITTER(new HueRange(32.0F, 45.0F, 0.38F), 0.94F);

		private final HueRange range;
		private final float brightnessMultiplier;

		BodyFamily(HueRange range, float brightnessMultiplier) {
			this.range = range;
			this.brightnessMultiplier = brightnessMultiplier;
		}

		/**
		 * The gene is an index into declaration order, so reordering or inserting constants
		 * changes which colour an existing gene shows. Out-of-range genes are clamped: -3 gives
		 * BARK_BROWN and 99 gives LEAF_LITTER.
		 */
		private static BodyFamily byGene(int family) {
			var families = BodyFamily.values();
			return families[Mth.clamp(family, 0, families.length - 1)];
		}
	}

	private enum AccentFamily {
		BLUE(new HueRange(196.0F, 218.0F, 0.42F)),
		/**
		 * The range starts below zero, so positiveModulo in HueRange.color wraps low hues: value 0
		 * gives hue -6, which becomes 354.
		 */
		RED(new HueRange(-6.0F, 9.0F, 0.48F)),
		GREEN(new HueRange(94.0F, 120.0F, 0.38F)),
		BROWN(new HueRange(21.0F, 36.0F, 0.40F)),
		ORANGE(new HueRange(19.0F, 31.0F, 0.50F)),
		GOLD(new HueRange(42.0F, 54.0F, 0.45F)),
		CHARCOAL(new HueRange(205.0F, 220.0F, 0.15F)),
		CREAM(new HueRange(41.0F, 55.0F, 0.22F));

		private final HueRange range;

		AccentFamily(HueRange range) {
			this.range = range;
		}

		private static AccentFamily byGene(int family) {
			var families = AccentFamily.values();
			return families[Mth.clamp(family, 0, families.length - 1)];
		}
	}

	private record HueRange(float minHue, float maxHue, float saturation) {
		private Color color(int value, float maximumSaturation) {
			// Values outside 0..100 clamp to the ends of the range, so 150 gives maxHue.
			var progress = Mth.clamp(value, 0, 100) / 100.0F;
			return new Color(
				Mth.positiveModulo(Mth.lerp(progress, this.minHue, this.maxHue), 360.0F),
				Mth.clamp(this.saturation, 0.0F, maximumSaturation));
		}
	}
}
