// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.permissions;

/** The permissions the game checks. */
public final class Permissions {
    /** Operator commands such as gamemode and game rules: operator level 2. */
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {
    }
}
