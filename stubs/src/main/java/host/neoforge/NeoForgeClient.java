// Stand-in for NeoForge's client launch (host code): constructs the client-only @Mod classes and fires NeoForge's client events.
package host.neoforge;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import host.GameClient;
import host.ModScan;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * {@code java -javaagent:<stubs jar> -cp ... host.neoforge.NeoForgeClient [--player]}: a client
 * with NeoForge, joined to a NeoForge server in the same process (see {@link GameClient}).
 */
public final class NeoForgeClient implements GameClient.Loader {
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        GameClient.main(args, NeoForgeServer.create(), NeoForgeClient::new);
    }

    /**
     * Constructs the {@code @Mod(dist = CLIENT)} classes, which {@link NeoForgeServer#create()}
     * left out, each mod's with a mod bus of its own; posts the key mapping and GUI layer events on
     * those buses and the client command event on the game bus.
     */
    public NeoForgeClient(Minecraft minecraft) {
        Map<String, IEventBus> modBuses = new LinkedHashMap<>();
        ModScan.modClasses("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;").forEach((cls, mod) -> {
            if (!mod.dist().equals(List.of(Dist.CLIENT.name()))) return;
            IEventBus modBus = modBuses.computeIfAbsent(mod.id(), id -> BusBuilder.builder().build());
            try {
                // Each constructor parameter is filled by its type, as FML does.
                Constructor<?> ctor = Class.forName(cls).getConstructors()[0];
                // Any parameter that is not IEventBus or Dist gets a new ModContainer for each
                // construction, where FML passes the mod's own container.
                ctor.newInstance(Arrays.stream(ctor.getParameterTypes())
                        .map(t -> t == IEventBus.class ? modBus : t == Dist.class ? Dist.CLIENT : new ModContainer())
                        .toArray());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.id(), e);
            }
        });
        List<KeyMapping.Category> categories = new ArrayList<>();
        List<KeyMapping> keys = new ArrayList<>();
        modBuses.values().forEach(bus -> {
            bus.post(new RegisterKeyMappingsEvent(categories, keys));
            bus.post(new RegisterGuiLayersEvent(layers));
        });
        GameClient.addKeyMappings(minecraft, keys);
        // The event carries only the dispatcher; NeoForge's also gives the build context.
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    @Override
    public boolean clientCommand(String command) {
        return GameClient.runCommand(commands, GameClient.clientSource(), command);
    }

    @Override
    public void connect(Connection connection, Executor clientThread) {
        PayloadRegistrar.bind(connection, null, clientThread);
    }

    @Override
    public void tick(Minecraft minecraft) {
        // Only the Post client tick event is fired; NeoForge posts ClientTickEvent.Pre at each
        // tick's start as well.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (GuiLayer layer : layers.values()) {
            layer.extractRenderState(graphics, deltaTracker);
        }
    }

    @Override
    public void loggingOut(Minecraft minecraft) {
        // This event carries no game mode, player or connection, unlike NeoForge's, and no
        // LoggingIn event is ever posted.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }
}
