// Stand-in for NeoForge's server launch (host code): constructs the @Mod classes and fires NeoForge's events.
package host.neoforge;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import host.DedicatedServer;
import host.GameTestRunner;
import host.LoaderBridge;
import host.ModScan;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/** {@code java -javaagent:<stubs jar> -cp ... host.neoforge.NeoForgeServer}: a dedicated server with NeoForge. */
public final class NeoForgeServer implements LoaderBridge {

    public static void main(String[] args) throws Exception {
        DedicatedServer server = create();
        server.start();
        server.runConsole(System.in);
    }

    /**
     * Constructs each mod's {@code @Mod} class, found through META-INF/neoforge.mods.toml, with its
     * own mod bus, then posts the mod-bus registration events and creates the server.
     */
    public static DedicatedServer create() {
        Map<String, IEventBus> modBuses = new LinkedHashMap<>();
        ModScan.modClasses("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;").forEach((cls, mod) -> {
            if (!mod.dist().isEmpty() && !mod.dist().contains(Dist.DEDICATED_SERVER.name())) return;
            IEventBus modBus = modBuses.computeIfAbsent(mod.id(), id -> BusBuilder.builder().build());
            try {
                // Each constructor parameter is filled by its type, as FML does.
                Constructor<?> ctor = Class.forName(cls).getConstructors()[0];
                // Every parameter that is neither an IEventBus nor a Dist gets a new, empty
                // ModContainer here. FML passes the mod's own container instead.
                Object[] args = Arrays.stream(ctor.getParameterTypes())
                        .map(t -> t == IEventBus.class ? modBus : t == Dist.class ? Dist.DEDICATED_SERVER : new ModContainer())
                        .toArray();
                ctor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.id(), e);
            }
        });
        modBuses.values().forEach(bus -> {
            bus.post(new RegisterEvent(GameTestRunner.FUNCTIONS));
            bus.post(new RegisterGameTestsEvent(GameTestRunner.TESTS));
            bus.post(new RegisterPayloadHandlersEvent());
        });
        return new DedicatedServer(new NeoForgeServer());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    @Override
    public void tickStart(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        // The player's connection reaches the payload handlers; they queue work on the server thread.
        PayloadRegistrar.bind(player.connection.getConnection(), player, ((DedicatedServer) player.level().getServer())::execute);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }
}
