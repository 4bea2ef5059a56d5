// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapDecorationTypes: the host game is not available here.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_MARKER = Holder.direct(new MapDecorationType(ResourceLocation.withDefaultNamespace("red_marker")));
}
