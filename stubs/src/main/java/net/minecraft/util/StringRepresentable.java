// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: the host game is not available here.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
