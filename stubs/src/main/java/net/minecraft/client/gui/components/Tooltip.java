// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Text shown while the mouse rests on a widget; the stand-in draws no tooltips, so it keeps no text. */
public final class Tooltip {
    private Tooltip() {
    }

    public static Tooltip create(Component message) {
        // Drops the message, unlike Minecraft's tooltip.
        return new Tooltip();
    }
}
