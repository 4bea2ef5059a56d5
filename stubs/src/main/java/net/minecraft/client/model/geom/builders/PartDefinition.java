// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition: the host game is not available here.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final int cubeCount;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(int cubeCount, PartPose partPose) {
        this.cubeCount = cubeCount;
        this.partPose = partPose;
    }

    /** A replaced child keeps the children the old one had, as in the game. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose partPose) {
        PartDefinition child = new PartDefinition(cubes.cubeCount, partPose);
        PartDefinition previous = children.put(name, child);
        if (previous != null) {
            child.children.putAll(previous.children);
        }
        return child;
    }

    /** Builds a fresh part tree; each bake gives independent parts. */
    ModelPart bake() {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        return new ModelPart(cubeCount, baked, partPose);
    }
}
