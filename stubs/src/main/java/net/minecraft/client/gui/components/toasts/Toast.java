// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A small notice shown in the top-right corner until it asks to be hidden. */
public interface Toast {
    enum Visibility { SHOW, HIDE }

    Visibility getWantedVisibility();

    /** Called every frame with the milliseconds since the toast became visible. */
    void update(ToastManager manager, long timeSinceLastVisible);

    /** Draws the toast with its top-left corner at (0, 0). */
    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long timeSinceLastVisible);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }
}
