// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen.blending;

/** What an old chunk keeps for blending new terrain into it. */
public class BlendingData {
}
