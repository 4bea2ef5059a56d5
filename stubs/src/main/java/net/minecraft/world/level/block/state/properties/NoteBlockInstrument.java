// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.NoteBlockInstrument: the host game is not available here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
    /**
     * Only three of the game's instruments exist here.
     */
    HARP, BASEDRUM, BASS;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
