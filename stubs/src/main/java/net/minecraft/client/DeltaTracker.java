// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

/** Frame timing handed to HUD layers. */
public interface DeltaTracker {
    /** Fraction of the current game tick that has passed, from 0 to 1. */
    float partialTick();
}
