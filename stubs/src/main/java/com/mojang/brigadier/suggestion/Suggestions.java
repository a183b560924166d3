// Stand-in for Brigadier (host library, not served by any registry): only what Torvatia uses.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the text at some position of a command. */
public class Suggestions {
    /**
     * Completions are plain strings without ranges; Brigadier's hold Suggestion objects with a
     * StringRange.
     */
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
