// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** Gives the same random sequence for the same position. */
public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);
}
