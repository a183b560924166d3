// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** Sends a player the loaded chunks within the view distance that it has not got yet. */
public class PlayerChunkSender {
    private final Set<Long> sent = new HashSet<>();

    public void sendNextChunks(ServerPlayer player) {
        int distance = player.level().getServer().getPlayerList().getViewDistance();
        ChunkPos center = player.chunkPosition();
        for (int x = center.x() - distance; x <= center.x() + distance; x++) {
            for (int z = center.z() - distance; z <= center.z() + distance; z++) {
                // This stub only records the chunks; Minecraft sends them to the client.
                if (player.level().getChunkSource().getChunkNow(x, z) != null) sent.add(ChunkPos.pack(x, z));
            }
        }
    }
}
