// Stand-in for Minecraft's net.minecraft.client.animation.AnimationDefinition: the host game is not available here.
package net.minecraft.client.animation;

/** A clip's length and looping flag; the mod's clips are placeholders without keyframes. */
public record AnimationDefinition(float lengthInSeconds, boolean looping) {
    public static class Builder {
        private final float length;
        private boolean looping;

        private Builder(float length) {
            this.length = length;
        }

        public static Builder withLength(float lengthInSeconds) {
            return new Builder(lengthInSeconds);
        }

        public Builder looping() {
            this.looping = true;
            return this;
        }

        public AnimationDefinition build() {
            return new AnimationDefinition(length, looping);
        }
    }
}
