// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

/** The area of chunks a generation step may read and write around its chunk. */
public class WorldGenRegion {
}
