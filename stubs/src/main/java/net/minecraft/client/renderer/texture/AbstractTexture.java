// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: the host game is not available here.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
