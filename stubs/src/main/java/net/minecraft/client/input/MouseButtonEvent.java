// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.input;

/** A mouse button press at GUI coordinates; button 0 is the left button. */
public record MouseButtonEvent(double x, double y, int button) {
}
