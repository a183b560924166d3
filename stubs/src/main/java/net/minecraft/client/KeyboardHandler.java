// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

/** Keyboard side of the client; holds the clipboard text. */
public final class KeyboardHandler {
    /**
     * This stub keeps the text in memory only, whereas Minecraft reads and writes the system
     * clipboard.
     */
    private volatile String clipboard = "";

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
