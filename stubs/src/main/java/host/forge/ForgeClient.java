// Stand-in for Forge's client launch (host code): constructs the @Mod classes for the client and fires Forge's client events.
package host.forge;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import host.GameClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.Channel;

/**
 * {@code java -javaagent:<stubs jar> -cp ... host.forge.ForgeClient [--player]}: a client with
 * Forge, joined to a Forge server in the same process (see {@link GameClient}).
 */
public final class ForgeClient implements GameClient.Loader {
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final ForgeLayeredDraw hud = new ForgeLayeredDraw();

    public static void main(String[] args) throws Exception {
        GameClient.main(args, ForgeServer.create(Dist.CLIENT), ForgeClient::new);
    }

    /**
     * Fires the client's registration events (key mappings, HUD layers, client commands). The mods
     * must have been constructed for the client ({@link ForgeServer#create(Dist)} with
     * {@link Dist#CLIENT}): that is when they add their client listeners.
     */
    public ForgeClient(Minecraft minecraft) {
        List<KeyMapping> keys = new ArrayList<>();
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(keys));
        GameClient.addKeyMappings(minecraft, keys);
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(hud));
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(commands));
    }

    @Override
    public boolean clientCommand(String command) {
        return GameClient.runCommand(commands, GameClient.clientSource(), command);
    }

    @Override
    public void connect(Connection connection, Executor clientThread) {
        Channel.bind(connection, null, clientThread);
    }

    @Override
    public void tick(Minecraft minecraft) {
        // Only the Post client tick event is fired; Forge fires Pre at each tick's start as well.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        hud.extractRenderState(graphics, deltaTracker);
    }

    @Override
    public void loggingOut(Minecraft minecraft) {
        // This event carries no game mode, player or connection, unlike Forge's, and no LoggingIn
        // event is ever fired.
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }
}
