// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.multiplayer;

/** What a server hands over when it transfers the client to another server; Torvatia passes none. */
public final class TransferState {
    /**
     * Minecraft's carries cookies; this holds nothing.
     */
    private TransferState() {}
}
