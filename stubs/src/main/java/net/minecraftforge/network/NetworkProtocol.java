// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.network;

/** The connection phase a payload belongs to. */
public enum NetworkProtocol {
    PLAY
}
