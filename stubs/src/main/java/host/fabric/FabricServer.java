// Stand-in for Fabric Loader's server launch (host code): runs the mods' main entrypoints and fires Fabric API's events.
package host.fabric;

import com.mojang.brigadier.CommandDispatcher;

import host.DedicatedServer;
import host.LoaderBridge;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** {@code java -javaagent:<stubs jar> -cp ... host.fabric.FabricServer}: a dedicated server with Fabric. */
public final class FabricServer implements LoaderBridge {

    public static void main(String[] args) throws Exception {
        DedicatedServer server = create();
        server.start();
        server.runConsole(System.in);
    }

    /** Initializes the mods (entrypoint "main" of each fabric.mod.json) and creates the server. */
    public static DedicatedServer create() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricGameTests.register();
        return new DedicatedServer(new FabricServer());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The selection is always DEDICATED, also when FabricClient hosts this server in its own
        // process, where the game passes INTEGRATED; the build context is an empty anonymous one.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { },
                Commands.CommandSelection.DEDICATED);
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    @Override
    public void tickStart(MinecraftServer server) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        // The player's connection reaches the payload receivers, which run on the server thread.
        ServerPlayNetworking.bind(player, ((DedicatedServer) player.level().getServer())::execute);
        // JOIN listeners get a sender with only the interface's default methods, not one tied to
        // the player's connection as in Fabric API.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() { }, player.level().getServer());
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }
}
