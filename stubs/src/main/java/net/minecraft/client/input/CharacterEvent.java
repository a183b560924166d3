// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.input;

/** A typed character: its code point and the modifier bits held. */
public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
