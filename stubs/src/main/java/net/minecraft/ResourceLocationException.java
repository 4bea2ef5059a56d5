// Stand-in for Minecraft's net.minecraft.ResourceLocationException: the host game is not available here.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
