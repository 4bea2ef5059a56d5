// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the host game is not available here.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /**
     * The times and moon brightness are ignored here, while the game derives a local difficulty
     * from them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
