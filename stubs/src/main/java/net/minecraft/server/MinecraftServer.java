// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game server: its levels, players and tick rate, and its tick (datapack functions, levels,
 * network, chunk sending, autosave every {@code -Dhost.autosave} ticks, 6000 by default). The
 * console is its command source.
 */
public abstract class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    /** The loaded levels by dimension; a subclass loads them. */
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final ServerFunctionManager functions = new ServerFunctionManager(this);
    private final ServerConnectionListener connection = new ServerConnectionListener(this);
    private int ticksSinceAutosave;
    private int tickCount;

    public abstract boolean isDedicatedServer();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    public ServerFunctionManager getFunctions() {
        return functions;
    }

    public ServerConnectionListener getConnection() {
        return connection;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: its children, then the autosave every {@code -Dhost.autosave} ticks. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        tickChildren(hasTimeLeft);
        // The period is read each tick, so that it may change while the server runs.
        if (++ticksSinceAutosave >= Integer.getInteger("host.autosave", 6000)) autoSave();
    }

    /** The datapack functions, each level, the network, then the chunks each player is sent. */
    protected void tickChildren(BooleanSupplier hasTimeLeft) {
        getFunctions().tick();
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        getConnection().tick();
        for (ServerPlayer player : playerList.getPlayers()) player.connection.chunkSender.sendNextChunks(player);
    }

    /** Saves the chunks of every level. */
    protected void autoSave() {
        // Minecraft's autosave also saves the players and the level data, but this stub stores
        // only the chunks.
        ticksSinceAutosave = 0;
        for (ServerLevel level : levels.values()) level.getChunkSource().save(false);
        busy("autosave");
    }

    /**
     * The host's share of one part of the tick ({@code chunks}, {@code spawning}, ...): a busy
     * world spends its time there. Nothing here; the dedicated server's console sets it.
     */
    public void busy(String part) {
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** Whether the player owns this single-player world: never here, the stand-in's servers are dedicated ones. */
    public boolean isSingleplayerOwner(NameAndId profile) {
        return false;
    }

    /** The console's command source: full permissions, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        // Minecraft places the console's source at the overworld's spawn point, but this stub puts
        // it at the origin.
        return new CommandSourceStack(this, new Vec3(0.0, 0.0, 0.0), overworld(), PermissionSet.ALL_PERMISSIONS,
                "Server", this, null);
    }

    /** Console output goes to the log. */
    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
