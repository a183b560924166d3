// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * Shown while joining a server. The stand-in's client joins only the server its launcher starts,
 * so no connection to the address is made: the screen stays until it is closed.
 */
public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
    }

    /** Starts joining a server: records it as the current server and shows this screen. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address,
            ServerData serverData, boolean quickPlay, TransferState transferState) {
        minecraft.setCurrentServer(serverData);
        minecraft.gui.setScreen(new ConnectScreen(parent));
    }

    /** Cancelling goes back to the screen the join started from. */
    @Override
    public void onClose() {
        minecraft.setCurrentServer(null);
        minecraft.gui.setScreen(parent);
    }
}
