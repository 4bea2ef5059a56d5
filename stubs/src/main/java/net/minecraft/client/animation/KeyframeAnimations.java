// Stand-in for Minecraft's net.minecraft.client.animation.KeyframeAnimations: the host game is not available here.
package net.minecraft.client.animation;

import net.minecraft.client.model.HierarchicalModel;
import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    /** Clips carry no keyframes in the stand-in, so sampling one leaves the parts where they are. */
    public static void animate(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis, float scale, Vector3f scratch) {
    }
}
