// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.inventory;

/** The kind of click a player makes in a menu. */
public enum ContainerInput {
    /** A plain left or right click that picks up or puts down a stack. */
    PICKUP
}
