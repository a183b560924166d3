// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** The circumstances of one received payload. */
public interface IPayloadContext {
    /** The player on this side of the connection: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the task on the game's main thread. */
    void enqueueWork(Runnable task);
}
