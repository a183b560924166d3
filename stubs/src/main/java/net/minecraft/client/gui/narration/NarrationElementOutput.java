// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what the screen reader should say about a GUI element. */
public interface NarrationElementOutput {
    /**
     * Lacks Minecraft's narration-type argument.
     */
    void add(Component contents);
}
