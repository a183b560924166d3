// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** The client's GUI state: the open screen, the loading overlay, the HUD and the toasts. */
public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Shows a screen sized to the window; null outside a world shows the title screen. */
    public void setScreen(Screen screen) {
        if (screen == null && minecraft.level == null) {
            screen = new TitleScreen();
        }
        // This stub does not tell the previous screen that it was removed, whereas Minecraft's
        // setScreen calls removed() on it first.
        this.screen = screen;
        if (screen != null) {
            Window window = minecraft.getWindow();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** The loading overlay: none here, the stand-in loads no resources. */
    public Overlay overlay() {
        return null;
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** Draws the open screen (background, then the screen) and the toasts above it. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Screen current = screen;
        if (current != null) {
            current.extractBackground(graphics, mouseX, mouseY, partialTick);
            current.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        toastManager.extractRenderState(graphics, minecraft.font);
    }
}
