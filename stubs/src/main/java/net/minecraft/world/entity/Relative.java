// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

/** Parts of a teleport that are added to the current position and rotation instead of replacing them. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
