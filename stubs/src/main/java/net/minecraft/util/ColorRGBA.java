// Stand-in for Minecraft's net.minecraft.util.ColorRGBA: the host game is not available here.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
