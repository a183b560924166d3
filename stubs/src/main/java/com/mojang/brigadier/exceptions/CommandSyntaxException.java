// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier.exceptions;

/** Thrown when a command cannot be parsed (unknown command, bad or out-of-range argument). */
public class CommandSyntaxException extends Exception {
    /**
     * The message is kept bare; Brigadier's getMessage also shows the failing input and cursor
     * position.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
