// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.LevelTickEvent: the host game is not available here.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

public abstract class LevelTickEvent extends LevelEvent {
    private final Level level;

    /**
     * haveTime is dropped here, while NeoForge keeps it and answers hasTime from it.
     */
    protected LevelTickEvent(BooleanSupplier haveTime, Level level) {
        super(level);
        this.level = level;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }
}
