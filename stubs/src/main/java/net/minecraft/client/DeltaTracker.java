// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

/** Frame timing handed to HUD layers; the stand-in's frames carry none that the mod reads. */
public interface DeltaTracker {
}
