// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition: the host game is not available here.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(0, PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
