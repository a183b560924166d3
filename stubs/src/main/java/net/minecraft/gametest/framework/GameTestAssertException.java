// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.gametest.framework;

/** A failed check in a game test. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
