// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/** Shown while joining a server; the client's network side connects to {@link #address()}. */
public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;
    private final ServerData serverData;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData serverData) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
        this.address = address;
        this.serverData = serverData;
    }

    /** Starts joining a server: records it as the current server and shows this screen. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address,
            ServerData serverData, boolean quickPlay, TransferState transferState) {
        minecraft.setCurrentServer(serverData);
        minecraft.gui.setScreen(new ConnectScreen(parent, address, serverData));
    }

    public ServerAddress address() {
        return address;
    }

    public ServerData serverData() {
        return serverData;
    }

    /** Cancelling goes back to the screen the join started from. */
    @Override
    public void onClose() {
        minecraft.setCurrentServer(null);
        minecraft.gui.setScreen(parent);
    }
}
