// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The action run when a command node is reached; returns the command's result. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier also defines SINGLE_SUCCESS here.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
