// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder: the host game is not available here.
package net.minecraft.client.model.geom.builders;

/** Counts the boxes of a part; nothing is drawn, so their geometry and texture offsets are not kept. */
public class CubeListBuilder {
    int cubeCount;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder mirror() {
        return this;
    }

    public CubeListBuilder mirror(boolean mirror) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubeCount++;
        return this;
    }
}
