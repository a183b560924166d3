// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.api.distmarker;

/** The kind of game running: the client, or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
