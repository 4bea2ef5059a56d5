// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapItemSavedData: the host game is not available here.
package net.minecraft.world.level.saveddata.maps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** A 128x128 map: one colour byte per pixel and a list of decorations. */
public class MapItemSavedData extends SavedData {
    public final byte scale;
    public final boolean locked;
    public final ResourceKey<Level> dimension;
    public byte[] colors = new byte[16384];
    private final List<MapDecoration> decorations = new ArrayList<>();

    private MapItemSavedData(byte scale, boolean locked, ResourceKey<Level> dimension) {
        this.scale = scale;
        this.locked = locked;
        this.dimension = dimension;
    }

    public static MapItemSavedData createForClient(byte scale, boolean locked, ResourceKey<Level> dimension) {
        return new MapItemSavedData(scale, locked, dimension);
    }

    public void setColor(int x, int z, byte color) {
        // Marks the data dirty even when the pixel already had this colour, whereas the game marks
        // only real changes.
        colors[x + z * 128] = color;
        setDirty();
    }

    public void addClientSideDecorations(List<MapDecoration> list) {
        decorations.clear();
        decorations.addAll(list);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Saves no map centre, banners or frames, unlike the game.
        tag.putString("dimension", dimension.location().toString());
        tag.putByte("scale", scale);
        tag.putBoolean("locked", locked);
        tag.putByteArray("colors", colors);
        return tag;
    }
}
