// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.chat.Component;

/** The client's end of a game connection: sends commands and notes the disconnect. */
public class ClientPacketListener {
    private final Connection connection;
    private final Consumer<String> commandSender;
    private volatile Component disconnectReason;

    /**
     * @param commandSender carries a command line (without the slash) to the server
     */
    public ClientPacketListener(Connection connection, Consumer<String> commandSender) {
        this.connection = connection;
        this.commandSender = commandSender;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Runs a command on the server as this player; {@code command} has no leading slash. */
    public void sendCommand(String command) {
        commandSender.accept(command);
    }

    public void onDisconnect(Component reason) {
        this.disconnectReason = reason;
    }

    /** Why the connection closed, or null while it is open. */
    public Component getDisconnectReason() {
        return disconnectReason;
    }

    /** True if the other side can receive this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return getConnection().remoteChannels().contains(type.id());
    }
}
