// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * The outcome of parsing: the context reached, the reader where parsing stopped, the errors of the
 * nodes that were tried there and failed, and where completions for the end of the input come from:
 * the node whose children complete it and the position the completed text starts at.
 */
public class ParseResults<S> {
    /**
     * Brigadier holds a context builder here, not a built context.
     */
    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;
    /**
     * Brigadier has no such fields; it finds the completion point from the context instead.
     */
    private final CommandNode<S> suggestionParent;
    private final int suggestionStart;

    public ParseResults(CommandContext<S> context, StringReader reader,
            Map<CommandNode<S>, CommandSyntaxException> exceptions, CommandNode<S> suggestionParent,
            int suggestionStart) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
        this.suggestionParent = suggestionParent;
        this.suggestionStart = suggestionStart;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }

    public CommandNode<S> getSuggestionParent() {
        return suggestionParent;
    }

    public int getSuggestionStart() {
        return suggestionStart;
    }
}
