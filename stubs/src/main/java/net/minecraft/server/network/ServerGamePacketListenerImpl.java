// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's side of a player's connection once in game. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final PlayerChunkSender chunkSender = new PlayerChunkSender();
    private final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() {
        return connection;
    }

    /** True if the other side can receive this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return getConnection().remoteChannels().contains(type.id());
    }
}
