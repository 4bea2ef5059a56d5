// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: the host game is not available here.
package net.minecraft.commands.arguments;

import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** One entity, named the plain way: "@s" (the source's entity) or its UUID. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(() -> "Invalid name or UUID");
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(() -> "No entity was found");

    private EntityArgument() {
    }

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if ("@s".equals(selector)) {
            if (source.getEntity() == null) {
                throw NO_ENTITIES.create();
            }
            return source.getEntity();
        }
        UUID uuid = UUID.fromString(selector);
        for (ServerLevel level : source.getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        throw NO_ENTITIES.create();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String selector = reader.readWord();
        // Only "@s" or a UUID is accepted here; the game's EntityArgument also reads player names
        // and selectors such as @p, @e or @a with bracketed filters, and parses to an
        // EntitySelector rather than a string.
        if (!"@s".equals(selector)) {
            try {
                UUID.fromString(selector);
            } catch (IllegalArgumentException e) {
                reader.setCursor(start);
                throw INVALID.create();
            }
        }
        return selector;
    }
}
