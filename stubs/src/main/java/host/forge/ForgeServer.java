// Stand-in for Forge's server launch (host code): constructs the @Mod classes and fires Forge's events.
package host.forge;

import com.mojang.brigadier.CommandDispatcher;

import host.DedicatedServer;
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

/** {@code java -javaagent:<stubs jar> -cp ... host.forge.ForgeServer}: a dedicated server with Forge. */
public final class ForgeServer implements LoaderBridge {

    public static void main(String[] args) throws Exception {
        DedicatedServer server = create();
        server.start();
        server.runConsole(System.in);
    }

    /** Constructs each mod's {@code @Mod} class, found through META-INF/mods.toml, and creates the server. */
    public static DedicatedServer create() {
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        ModScan.modClasses("META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;").forEach((cls, mod) -> {
            try {
                Class.forName(cls).getConstructor(FMLJavaModLoadingContext.class)
                        .newInstance(new FMLJavaModLoadingContext(BusGroup.create(mod.id())));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.id(), e);
            }
        });
        return new DedicatedServer(new ForgeServer());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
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
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
    }
}
