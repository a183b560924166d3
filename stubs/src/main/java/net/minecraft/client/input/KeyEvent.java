// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.input;

/** A key press: the key code, the keyboard scancode and the modifier bits held. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
