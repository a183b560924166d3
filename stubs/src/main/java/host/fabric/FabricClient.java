// Stand-in for Fabric Loader's client launch (host code): runs the mods' client entrypoints and fires Fabric API's client events.
package host.fabric;

import com.mojang.brigadier.CommandDispatcher;

import java.util.concurrent.Executor;

import host.GameClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.Connection;

/**
 * {@code java -javaagent:<stubs jar> -cp ... host.fabric.FabricClient [--player]}: a client with
 * Fabric, joined to a Fabric server in the same process (see {@link GameClient}).
 */
public final class FabricClient implements GameClient.Loader {
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    /**
     * Every client command runs with this one source, whose methods are only the interface's
     * defaults, unlike Fabric API, where the source is tied to the client and its player.
     */
    private final FabricClientCommandSource source = new FabricClientCommandSource() { };

    public static void main(String[] args) throws Exception {
        GameClient.main(args, FabricServer.create(), FabricClient::new);
    }

    /**
     * Runs the entrypoint "client" of each fabric.mod.json (after the "main" ones, run by
     * {@link FabricServer#create()}), adds the registered key mappings to the options and builds
     * the client commands.
     */
    public FabricClient(Minecraft minecraft) {
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        GameClient.addKeyMappings(minecraft, KeyMappingHelper.mappings());
        // The build context is an empty anonymous one, not the game's registry-backed context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() { });
    }

    @Override
    public boolean clientCommand(String command) {
        return GameClient.runCommand(commands, source, command);
    }

    @Override
    public void connect(Connection connection, Executor clientThread) {
        ClientPlayNetworking.bind(connection, clientThread);
    }

    @Override
    public void tick(Minecraft minecraft) {
        // Only END_CLIENT_TICK is fired; Fabric API fires START_CLIENT_TICK at each tick's start
        // as well.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    @Override
    public void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }

    @Override
    public void loggingOut(Minecraft minecraft) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
    }
}
