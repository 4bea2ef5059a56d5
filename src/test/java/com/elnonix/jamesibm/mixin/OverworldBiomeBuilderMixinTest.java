/*
 * Tests a biome-builder mixin handler that replaces jagged peaks with the mod's volcanic peaks
 * biome once the mod has booted. The pick helper calls the private handler by reflection with a
 * fixed first int of 0 and a fixed climate point of -0.5, varying only the humidity argument.
 * After boot, humidity 3 and 4 give volcanic peaks, 2 keeps jagged peaks, and other biomes pass
 * through unchanged. The test then parses the mixin config to check its package and mixins list.
 */
package com.elnonix.jamesibm.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModBiomes;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class OverworldBiomeBuilderMixinTest {

    @SuppressWarnings("unchecked")
    private static ResourceKey<Biome> pick(ResourceKey<Biome> original, int humidity) throws ReflectiveOperationException {
        Method handler = OverworldBiomeBuilderMixin.class.getDeclaredMethod("fossilsOrigins$placeVolcanicPeaks",
                ResourceKey.class, int.class, int.class, Climate.Parameter.class);
        handler.setAccessible(true);
        // The empty anonymous subclass only gives the reflective call an instance to run on.
        return (ResourceKey<Biome>) handler.invoke(new OverworldBiomeBuilderMixin() {
        }, original, 0, humidity, Climate.Parameter.point(-0.5F));
    }

    @Test
    void wetJaggedPeaksTurnVolcanicOnceTheModHasLoaded() throws Exception {
        // This check must run before the boot below, since it expects the unchanged vanilla biome.
        assertEquals(Biomes.JAGGED_PEAKS, pick(Biomes.JAGGED_PEAKS, 4), "before loading, vanilla stands");
        StandInLauncher.boot(false);
        assertEquals(FossilsOriginsModBiomes.VOLCANIC_PEAKS, pick(Biomes.JAGGED_PEAKS, 3));
        assertEquals(FossilsOriginsModBiomes.VOLCANIC_PEAKS, pick(Biomes.JAGGED_PEAKS, 4));
        assertEquals(Biomes.JAGGED_PEAKS, pick(Biomes.JAGGED_PEAKS, 2));
        // A biome other than jagged peaks is returned as given, even at humidity 4.
        assertEquals(Biomes.FROZEN_PEAKS, pick(Biomes.FROZEN_PEAKS, 4));

        try (InputStreamReader reader = new InputStreamReader(
                OverworldBiomeBuilderMixinTest.class.getResourceAsStream("/fossils_origins.mixins.json"), StandardCharsets.UTF_8)) {
            var config = JsonParser.parseReader(reader).getAsJsonObject();
            // The config's package must equal the mixin's package, because the mixins array holds
            // only simple class names.
            assertEquals(OverworldBiomeBuilderMixin.class.getPackageName(), config.get("package").getAsString());
            assertTrue(config.getAsJsonArray("mixins").toString().contains("\"" + OverworldBiomeBuilderMixin.class.getSimpleName() + "\""));
        }
    }
}
