// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument value from the command text. */
public interface ArgumentType<T> {
    /**
     * Brigadier adds listSuggestions and getExamples.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
