// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

/** Fixes left to apply to a chunk saved by an older version: none in this stand-in. */
public final class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {}
}
