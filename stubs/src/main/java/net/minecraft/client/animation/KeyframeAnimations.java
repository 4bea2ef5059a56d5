// Stand-in for Minecraft's net.minecraft.client.animation.KeyframeAnimations: the host game is not available here.
package net.minecraft.client.animation;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.HierarchicalModel;
import org.joml.Vector3f;

public final class KeyframeAnimations {
    private static final Map<HierarchicalModel<?>, Sample> LAST_SAMPLES = new WeakHashMap<>();

    private KeyframeAnimations() {
    }

    /**
     * Clips carry no keyframes in the stand-in, so sampling one leaves the parts where they are;
     * the clip and time last sampled for each model are remembered.
     */
    public static void animate(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis, float scale, Vector3f scratch) {
        LAST_SAMPLES.put(model, new Sample(definition, elapsedMillis));
    }

    /** The clip and time this model was last posed with, or null. */
    public static Sample lastSample(HierarchicalModel<?> model) {
        return LAST_SAMPLES.get(model);
    }

    public record Sample(AnimationDefinition definition, long elapsedMillis) {
    }
}
