// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.chat.Component;

/** The client's end of a game connection: sends commands and leaves the world when it closes. */
public class ClientPacketListener {
    private final Connection connection;
    private final Consumer<String> commandSender;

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
        // Hands the line to the constructor's consumer; Minecraft sends it to the server as a
        // command packet.
        commandSender.accept(command);
    }

    /** The connection closed: the client leaves the world and shows the reason. */
    public void onDisconnect(Component reason) {
        Minecraft.getInstance().disconnect(
                new DisconnectedScreen(new TitleScreen(), Component.literal("Connection Lost"), reason), false);
    }

    /** True if the other side can receive this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return getConnection().remoteChannels().contains(type.id());
    }
}
