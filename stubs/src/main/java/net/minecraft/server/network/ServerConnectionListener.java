// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;

/** The server's network connections; the stand-in's deliver payloads as they are sent. */
public class ServerConnectionListener {
    private final MinecraftServer server;

    public ServerConnectionListener(MinecraftServer server) {
        this.server = server;
    }

    public void tick() {
        // This stub polls no connections, unlike Minecraft.
        server.busy("network");
    }
}
