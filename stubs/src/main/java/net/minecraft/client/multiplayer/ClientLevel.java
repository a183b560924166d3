// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

/** The world as the client sees it, received over its connection. */
public class ClientLevel {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.literal("Quitting");

    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Closes the connection this level came from, with the reason given. */
    public void disconnect(Component reason) {
        connection.onDisconnect(reason);
    }
}
