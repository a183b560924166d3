// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft;

/** The game's version, as the loaders report it. */
public final class SharedConstants {
    public static final String VERSION_STRING = "26.1";

    private SharedConstants() {
    }
}
