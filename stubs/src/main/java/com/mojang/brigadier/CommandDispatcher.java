// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: the host game is not available here.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;

/**
 * A command tree. Input is split at single spaces: each part must match a literal child or parse
 * as an argument child that the source may use; the last node reached must have a command.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown command");
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            () -> "Expected whitespace to end one argument, but found trailing data");

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> last = parse(root, input, 0, source, arguments);
        if (last.getCommand() == null) {
            throw INCOMPLETE.create();
        }
        return last.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (cursor >= input.length()) {
            return node;
        }
        int start = cursor;
        if (node != root) {
            start++; // the space that ended the previous part
        }
        // An error after a part matched beats an argument's own parse error; literal mismatches count least.
        CommandSyntaxException deeperError = null;
        CommandSyntaxException ownError = null;
        // Every usable child is tried in turn, so an argument child still runs after a matching
        // literal fails deeper; Brigadier tries only the literal when one matches the word.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.create();
                }
            } catch (CommandSyntaxException e) {
                if (ownError == null && e.getType() != CommandNode.LITERAL_MISMATCH) {
                    ownError = e;
                }
                continue;
            }
            Map<String, Object> childArguments = new HashMap<>(arguments);
            if (value != null) {
                childArguments.put(child.getName(), value);
            }
            try {
                CommandNode<S> last = parse(child, input, reader.getCursor(), source, childArguments);
                arguments.clear();
                arguments.putAll(childArguments);
                return last;
            } catch (CommandSyntaxException e) {
                if (deeperError == null) {
                    deeperError = e;
                }
            }
        }
        // The first error kept is thrown, whereas Brigadier rethrows a child's error only when it
        // is the sole one and otherwise reports an unknown command or argument.
        if (deeperError != null) {
            throw deeperError;
        }
        if (ownError != null) {
            throw ownError;
        }
        throw node == root ? UNKNOWN_COMMAND.create() : INCORRECT_ARGUMENT.create();
    }
}
