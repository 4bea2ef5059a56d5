// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode (root, literal and argument nodes in one): the host game is not available here.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class CommandNode<S> {
    /** Thrown when the input's word is not this literal. */
    public static final SimpleCommandExceptionType LITERAL_MISMATCH = new SimpleCommandExceptionType(() -> "Incorrect argument for command");

    private final String name;
    /** Null for the root and for literal nodes. */
    @Nullable
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    @Nullable
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Literals first, then arguments, each in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        // Reorders literals ahead of arguments; Brigadier's getChildren gives children in
        // insertion order.
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : children.values()) {
            if (child.isLiteral()) {
                ordered.add(child);
            }
        }
        for (CommandNode<S> child : children.values()) {
            if (!child.isLiteral()) {
                ordered.add(child);
            }
        }
        return Collections.unmodifiableList(ordered);
    }

    /** Adds a child, merging into an existing child of the same name. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandChild : node.children.values()) {
            existing.addChild(grandChild);
        }
    }

    /** Reads this node's part of the input: the literal's word (null value) or the argument's value. */
    @Nullable
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) {
            return type.parse(reader);
        }
        int start = reader.getCursor();
        if (!reader.readWord().equals(name)) {
            reader.setCursor(start);
            throw LITERAL_MISMATCH.create();
        }
        return null;
    }
}
