// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.api.distmarker;

/** The kind of game running: the client, or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
