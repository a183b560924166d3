// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server;

/** The server's target tick rate. */
public class ServerTickRateManager {
    /**
     * Fixed at 20 here, while Minecraft's rate changes with /tick rate.
     */
    private final float tickrate = 20.0F;

    /** Ticks per second the server aims for. */
    public float tickrate() {
        return tickrate;
    }
}
