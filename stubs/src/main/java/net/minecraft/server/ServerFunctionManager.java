// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server;

/** Runs the datapacks' tick functions each tick; the stand-in's world has no datapack. */
public class ServerFunctionManager {
    private final MinecraftServer server;

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
    }

    public void tick() {
        server.busy("functions");
    }
}
