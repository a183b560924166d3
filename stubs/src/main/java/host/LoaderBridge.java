// Stand-in for the loaders (host code): how the game's lifecycle reaches one loader's events.
package host;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** One loader's events, fired by {@link DedicatedServer} at the points where the game fires them. */
public interface LoaderBridge {
    void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);

    void serverStarting(MinecraftServer server);

    void tickStart(MinecraftServer server);

    void tickEnd(MinecraftServer server);

    void playerJoined(ServerPlayer player);

    void serverStopping(MinecraftServer server);
}
