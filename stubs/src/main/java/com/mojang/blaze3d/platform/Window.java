// Stand-in for Mojang's blaze3d (host, not served by any registry): only what Torvatia uses.
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale. */
public final class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    /**
     * Size and scale are fixed here; Minecraft's window updates both on resize.
     */
    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
