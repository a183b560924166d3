// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.permissions.PermissionSet;

/** The player this client controls. */
public class LocalPlayer {
    public final ClientPacketListener connection;
    private final PermissionSet permissions;

    public LocalPlayer(ClientPacketListener connection, PermissionSet permissions) {
        this.connection = connection;
        this.permissions = permissions;
    }

    /** The permissions the server granted this player. */
    public PermissionSet permissions() {
        return permissions;
    }
}
