// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation: the host game is not available here.
package net.minecraft.client.model.geom.builders;

/** Box inflation; boxes are only counted here, so the amount is not kept. */
public class CubeDeformation {
    public CubeDeformation(float grow) {
    }
}
