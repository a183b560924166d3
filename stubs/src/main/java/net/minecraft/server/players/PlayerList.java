// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The players on the server, the operators, and the simulation distance. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private int simulationDistance = 10;
    /**
     * Fixed here; Minecraft takes it from the server settings and lets it change while running.
     */
    private final int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins through the connection; one already in game with the same id is replaced. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        players.remove(playersByUUID.get(player.getUUID()));
        // Minecraft also loads the player's data, sends the login packets and announces the join;
        // this stub only records the player.
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public void op(NameAndId profile) {
        ops.add(profile.id());
    }

    public boolean isOp(NameAndId profile) {
        return ops.contains(profile.id());
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }
}
