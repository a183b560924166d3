// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses command lines against it, runs them and completes them. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command; a command of the same name is merged with it. Returns the built node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses and runs a command line (without the leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (reader.getCursor() == 0) {
                throw new CommandSyntaxException("Unknown command");
            }
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        // Runs the single command once; Brigadier also follows redirects, forks and result
        // consumers, summing results across forks.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null);
    }

    /**
     * Tries the children of {@code node} at the reader's cursor. A literal child whose word is
     * next is tried alone; otherwise every argument child is tried. The result that reads the whole
     * input wins, else the one that got furthest.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, S source,
            Map<String, Object> arguments, Command<S> command) {
        int start = original.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
            // Two more characters are always required here. Brigadier needs only one after a
            // redirecting node and parses the redirect into a child context; here the arguments
            // run on in one map.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(next, reader, source, childArguments, child.getCommand());
            } else {
                // The last word is completed by this child and its siblings; after a space, the
                // children of this child come next.
                result = new ParseResults<>(context(source, childArguments, child.getCommand()), reader,
                        Map.of(), reader.canRead() ? next : node, reader.canRead() ? reader.getCursor() + 1 : start);
            }
            // Brigadier keeps every candidate and sorts them: full parses first, then error-free
            // ones, never by how far they read. Here the first full parse returns at once;
            // otherwise the furthest reader wins.
            if (!result.getReader().canRead()) {
                return result;
            }
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        StringReader stopped = new StringReader(original.getString());
        stopped.setCursor(start);
        return new ParseResults<>(context(source, arguments, command), stopped, errors, node, start);
    }

    /**
     * The completions offered for the end of the parsed input while it is typed: the literal
     * children whose name starts with the text being typed and what the argument children's
     * providers suggest, among the children the source may use; sorted, ignoring case.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        S source = parse.getContext().getSource();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parse.getSuggestionParent().getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(parse.getReader().getString(), parse.getSuggestionStart());
            // An argument child without its own provider offers nothing here; Brigadier falls back
            // to the argument type's suggestions, so a bool argument offers true and false.
            if (child instanceof LiteralCommandNode) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
                    builder.suggest(child.getName());
                }
                futures.add(builder.buildFuture());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    futures.add(argument.getCustomSuggestions().getSuggestions(parse.getContext(), builder));
                } catch (CommandSyntaxException ignored) {
                    // An argument that cannot suggest here offers nothing.
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(done -> {
            List<String> texts = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                future.join().getList().stream().filter(t -> !texts.contains(t)).forEach(texts::add);
            }
            texts.sort(String::compareToIgnoreCase);
            return new Suggestions(texts);
        });
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private CommandContext<S> context(S source, Map<String, Object> arguments, Command<S> command) {
        return new CommandContext<>(source, arguments, command);
    }
}
