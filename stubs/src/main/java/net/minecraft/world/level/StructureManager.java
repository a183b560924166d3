// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level;

/** Structures of a level, handed to the generation stages; this stand-in places none. */
public class StructureManager {
}
