/*
 * Builds the server config spec with a single boolean, starvationDamage, which defaults to false.
 * It is defined between push and pop, so it sits under the dinosaurAI section, and SERVER_SPEC
 * must be built only after that.
 */
package com.elnonix.jamesibm.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FossilsOriginsConfig {
	public static final ModConfigSpec SERVER_SPEC;
	public static final ModConfigSpec.BooleanValue STARVATION_DAMAGE;

	static {
		var builder = new ModConfigSpec.Builder();
		builder.push("dinosaurAI");
		STARVATION_DAMAGE = builder
				.comment("Whether dinosaurs at zero food reserves take starvation damage. Disabled by default; behavioral changes still occur.")
				.define("starvationDamage", false);
		builder.pop();
		SERVER_SPEC = builder.build();
	}

	private FossilsOriginsConfig() {
	}
}
