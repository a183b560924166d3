// Stand-in for Forge's server launch (host code): constructs the @Mod classes and fires Forge's events.
package host.forge;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import host.DedicatedServer;
import host.GameTestRunner;
import host.LoaderBridge;
import host.ModScan;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.Channel;
import net.minecraftforge.registries.RegisterEvent;

/** {@code java -javaagent:<stubs jar> -cp ... host.forge.ForgeServer}: a dedicated server with Forge. */
public final class ForgeServer implements LoaderBridge {

    public static void main(String[] args) throws Exception {
        DedicatedServer server = create();
        server.start();
        server.runConsole(System.in);
    }

    /** Constructs each mod's {@code @Mod} class, found through META-INF/mods.toml, and creates the server. */
    public static DedicatedServer create() {
        return create(Dist.DEDICATED_SERVER);
    }

    /** As {@link #create()}, with the mods constructed for {@code dist} (a client's own server: {@link Dist#CLIENT}). */
    public static DedicatedServer create(Dist dist) {
        FMLEnvironment.dist = dist;
        List<BusGroup> modBuses = new ArrayList<>();
        ModScan.modClasses("META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;").forEach((cls, mod) -> {
            modBuses.add(BusGroup.create(mod.id()));
            try {
                // Only a public constructor with one FMLJavaModLoadingContext parameter is used;
                // Forge also accepts a no-argument one.
                Class.forName(cls).getConstructor(FMLJavaModLoadingContext.class)
                        .newInstance(new FMLJavaModLoadingContext(modBuses.get(modBuses.size() - 1)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.id(), e);
            }
        });
        // The mods' deferred registers fill the registries (the game tests' functions).
        modBuses.forEach(bus -> RegisterEvent.getBus(bus).post(new RegisterEvent(GameTestRunner.FUNCTIONS)));
        return new DedicatedServer(new ForgeServer());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The event carries only the dispatcher; Forge's also gives the command selection and the
        // build context.
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        ServerStartingEvent.BUS.post(new ServerStartingEvent(server));
    }

    @Override
    public void tickStart(MinecraftServer server) {
        TickEvent.ServerTickEvent.Pre.BUS.post(new TickEvent.ServerTickEvent.Pre(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        // The player's connection reaches the channels; their handlers queue work on the server thread.
        Channel.bind(player.connection.getConnection(), player, ((DedicatedServer) player.level().getServer())::execute);
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
    }
}
