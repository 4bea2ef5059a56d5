/*
 * Builds, once at class load, an unmodifiable table of 48 scroll definitions, each pairing a
 * scroll number with a story id, a story line, a pixel width and height, and a painting asset
 * path. Entries with their own artwork get explicit sizes through addArtwork. Entries without
 * their own artwork go through one shared TemplateCursor, which takes only an orientation, and so
 * a size, from the next template in turn. Entries are appended in number order so that byNumber
 * can index directly, and byVariant maps a painting variant id back to its entry.
 */
package com.elnonix.jamesibm.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class TuskenScrollRegistry {
	public static final int SCROLL_COUNT = 48;

	/**
	 * Indexed by scroll number minus one, so the order must match the numbers: entry 0 belongs to
	 * scroll 1 and entry 47 to scroll 48.
	 */
	private static final String[] ASSET_PATHS = {
			"introduction_to_the_tuskens", "wuln_the_ancient_god", "beware_creepers_near", "beware_zombies_near",
			"beware_skeletons_near", "beware_spiders_near", "the_return_of_wuln", "a_new_tomorrow",
			"the_empress_kneels", "cleansing_in_the_name_of_the_pure", "a_ritual_cleansing", "the_silence_of_norvak",
			"the_unseen_disease", "those_who_question", "thirty_years_beneath_wuln", "the_forgotten_writings",
			"light_between_stones", "blasphemy", "beneath_the_northern_ice", "the_command_of_the_empress",
			"the_thawing_beast", "the_jewel_stirs", "fire_from_the_heavens", "another_fallen_god",
			"the_stranger_speaks", "hunting_the_ancient_beast", "the_jewels_command", "whispers_beneath_nekaz",
			"the_bells_of_rebellion", "entering_the_chambers", "the_blood_of_wuln", "the_final_lightning",
			"wuln_without_thunder", "the_mortal_god", "the_first_wuln_revealed", "the_final_mystery",
			"a_second_golden_age", "the_open_path", "the_return_of_the_fallen", "a_future_not_yet_born",
			"the_departure_of_the_nameless", "the_machines_weaken", "the_third_year_without_him",
			"the_broken_golden_age", "abandoning_nekaz", "the_final_record_of_nekazi", "damaged_fragment",
			"the_road_of_embers"
	};

	/**
	 * Horizontal and vertical names alternate, so successive template scrolls alternate between
	 * 64x32 and 32x64.
	 */
	private static final String[] TEMPLATE_PATHS = {
			"template_1", "templatevertical_1", "template_2", "templatevertical_2", "template_3",
			"templatevertical_3", "template_4", "templatevertical_4", "template_5", "templatevertical_5",
			"template_6", "templatevertical_6"
	};

	private static final List<Definition> DEFINITIONS;

	static {
		// Entries must be added in ascending number, 1 to 48, because byNumber reads position
		// number - 1.
		List<Definition> definitions = new ArrayList<>(SCROLL_COUNT);
		// A single cursor serves every template scroll, so its sizes depend on the order of the
		// templates.add calls; inserting or moving one shifts the orientation of every later
		// template scroll.
		TemplateCursor templates = new TemplateCursor();

		addArtwork(definitions, 1, "introduction", 0, 128, 64);
		templates.add(definitions, 2, "1");

		// Scrolls 3 to 6 share story "2" and differ only in storyLine, 1 to 4; every other entry
		// uses storyLine 0.
		addArtwork(definitions, 3, "2", 1, 32, 32);
		addArtwork(definitions, 4, "2", 2, 32, 32);
		addArtwork(definitions, 5, "2", 3, 32, 32);
		addArtwork(definitions, 6, "2", 4, 32, 32);

		addArtwork(definitions, 7, "3", 0, 64, 64);
		addArtwork(definitions, 8, "4", 0, 64, 32);
		templates.add(definitions, 9, "5");
		templates.add(definitions, 10, "6");
		templates.add(definitions, 11, "7");
		templates.add(definitions, 12, "8");
		templates.add(definitions, 13, "9");
		templates.add(definitions, 14, "10");
		templates.add(definitions, 15, "11");
		templates.add(definitions, 16, "12");
		templates.add(definitions, 17, "13");

		addArtwork(definitions, 18, "14", 0, 32, 32);
		addArtwork(definitions, 19, "15", 0, 64, 64);
		addArtwork(definitions, 20, "16", 0, 64, 32);
		addArtwork(definitions, 21, "17", 0, 64, 32);
		templates.add(definitions, 22, "18");
		templates.add(definitions, 23, "19");
		addArtwork(definitions, 24, "20", 0, 64, 64);
		templates.add(definitions, 25, "21");
		templates.add(definitions, 26, "22");
		addArtwork(definitions, 27, "23", 0, 128, 64);
		templates.add(definitions, 28, "24");
		addArtwork(definitions, 29, "25", 0, 64, 64);

		templates.add(definitions, 30, "26");
		templates.add(definitions, 31, "27");
		addArtwork(definitions, 32, "28", 0, 64, 32);
		templates.add(definitions, 33, "29");
		templates.add(definitions, 34, "30");
		templates.add(definitions, 35, "31");
		templates.add(definitions, 36, "32");
		addArtwork(definitions, 37, "33", 0, 64, 64);
		addArtwork(definitions, 38, "34", 0, 32, 64);
		addArtwork(definitions, 39, "35", 0, 64, 64);
		templates.add(definitions, 40, "36");
		addArtwork(definitions, 41, "37", 0, 64, 64);

		templates.add(definitions, 42, "38");
		templates.add(definitions, 43, "39");
		templates.add(definitions, 44, "40");
		templates.add(definitions, 45, "41");
		templates.add(definitions, 46, "42");
		templates.add(definitions, 47, "43");
		addArtwork(definitions, 48, "44", 0, 64, 64);

		// Guards against a skipped or duplicated call, which would otherwise misalign byNumber
		// silently.
		if (definitions.size() != SCROLL_COUNT)
			throw new IllegalStateException("Expected 48 Tusken scroll definitions, found " + definitions.size());
		DEFINITIONS = Collections.unmodifiableList(definitions);
	}

	private TuskenScrollRegistry() {
	}

	private static void addArtwork(List<Definition> definitions, int number, String storyId, int storyLine,
			int width, int height) {
		// A number outside 1..48 throws ArrayIndexOutOfBoundsException during class
		// initialisation.
		String path = ASSET_PATHS[number - 1];
		definitions.add(new Definition(number, storyId, storyLine, width, height, path));
	}

	// Cycles through the template textures; vertical templates are 32x64, horizontal ones 64x32
	private static final class TemplateCursor {
		/**
		 * Counts the template scrolls added so far and is never reset.
		 */
		private int index;

		private void add(List<Definition> definitions, int number, String storyId) {
			// Wraps after 12 calls: scroll 2 is call 0 (template_1, 64x32), scroll 9 is call 1
			// (vertical, 32x64), and scroll 25 is call 12, which maps back to template_1.
			String texturePath = TEMPLATE_PATHS[index % TEMPLATE_PATHS.length];
			index++;
			// Only the orientation is kept; the template path itself is not stored, and the asset
			// path still comes from the scroll's own number.
			boolean vertical = texturePath.startsWith("templatevertical_");
			definitions.add(new Definition(number, storyId, 0, vertical ? 32 : 64, vertical ? 64 : 32,
					ASSET_PATHS[number - 1]));
		}
	}

	public static List<Definition> definitions() {
		return DEFINITIONS;
	}

	public static Definition byNumber(int number) {
		// Returns null for 0, negative numbers or anything above 48 instead of throwing.
		return number >= 1 && number <= DEFINITIONS.size() ? DEFINITIONS.get(number - 1) : null;
	}

	public static Definition byVariant(ResourceLocation variantId) {
		// Rejects null and other namespaces early; otherwise it scans linearly and returns null
		// when no path matches.
		if (variantId == null || !"fossils_origins".equals(variantId.getNamespace()))
			return null;
		for (Definition definition : DEFINITIONS) {
			if (definition.variantId().equals(variantId))
				return definition;
		}
		return null;
	}

	public record Definition(int number, String storyId, int storyLine, int width, int height, String variantPath) {
		public ResourceLocation variantId() {
			return ResourceLocation.fromNamespaceAndPath("fossils_origins", variantPath());
		}

		/**
		 * For example, variantPath "blasphemy" gives
		 * fossils_origins:textures/painting/blasphemy.png.
		 */
		public ResourceLocation textureId() {
			return ResourceLocation.fromNamespaceAndPath("fossils_origins",
					"textures/painting/" + variantPath() + ".png");
		}

		/**
		 * For example, scroll 7 gives "tusken_scroll_7".
		 */
		public String itemPath() {
			return "tusken_scroll_" + number();
		}
	}
}
