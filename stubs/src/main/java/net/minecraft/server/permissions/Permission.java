// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.permissions;

/** A permission, granted from an operator level up. */
public record Permission(int level) {
}
