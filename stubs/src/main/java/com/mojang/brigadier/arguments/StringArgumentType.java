// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single word, or a word / quoted phrase. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /** One word up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** One word, or a phrase in quotes. */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        boolean quoted = quotable && reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
        String value = quoted ? reader.readQuotedString() : reader.readUnquotedString();
        // Brigadier returns the empty word here instead of throwing.
        if (value.isEmpty() && !quoted) {
            throw new CommandSyntaxException("Expected string");
        }
        return value;
    }
}
