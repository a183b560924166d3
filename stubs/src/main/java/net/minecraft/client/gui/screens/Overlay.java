// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.screens;

/** A layer drawn over everything while the game loads resources; Torvatia only checks for one. */
public abstract class Overlay {
}
