// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.permissions;

/** The permissions someone has: every permission up to an operator level (0 for none). */
public record PermissionSet(int level) {
    public static final PermissionSet NO_PERMISSIONS = new PermissionSet(0);
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet(4);

    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
