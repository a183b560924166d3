// Stand-in for Mojang's blaze3d (host, not served by any registry): only what Torvatia uses.
package com.mojang.blaze3d.platform;

/** Input constants: the kinds of key a key mapping can be bound to. */
public final class InputConstants {
    private InputConstants() {}

    /**
     * Minecraft adds SCANCODE and MOUSE.
     */
    public enum Type {
        /** A keyboard key, identified by its key code. */
        KEYSYM
    }
}
