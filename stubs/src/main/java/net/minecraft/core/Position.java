// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.core;

/** A point in the world with double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
