// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: the host game is not available here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final SimpleCommandExceptionType type;

    /**
     * Keeps no input or cursor, unlike Brigadier's exception, which reports both.
     */
    public CommandSyntaxException(SimpleCommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.type = type;
    }

    public SimpleCommandExceptionType getType() {
        return type;
    }
}
