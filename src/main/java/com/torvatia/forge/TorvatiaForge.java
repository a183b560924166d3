/*
 * Serves as the Forge entry point for the torvatia mod. The constructor runs shared init, builds
 * the network channel, and adds client wiring only on a client distribution. It registers game
 * tests only when game tests are enabled. It then forwards the server start, tick, stop, command
 * and login events to Torvatia.
 */
package com.torvatia.forge;

import com.torvatia.Torvatia;
import com.torvatia.forge.client.TorvatiaForgeClient;
import com.torvatia.forge.test.TorvatiaGameTests;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.ForgeGameTestHooks;

@Mod("torvatia")
public final class TorvatiaForge {

    public TorvatiaForge(FMLJavaModLoadingContext context) {
        BusGroup modBus = context.getModBusGroup();
        Torvatia.init();
        ForgeNetwork.register();
        // Client classes are only reached on a client distribution, so a dedicated server never
        // runs the client wiring.
        if (FMLEnvironment.dist.isClient()) {
            TorvatiaForgeClient.init();
        }
        if (ForgeGameTestHooks.isGametestEnabled()) {
            // The test registry is bound to the mod bus group, not the global event buses used
            // below.
            TorvatiaGameTests.register(modBus);
        }

        ServerStartingEvent.BUS.addListener(e -> Torvatia.onServerStarting(e.getServer()));
        // Pre and Post ticks map to separate start and end callbacks on the same server.
        TickEvent.ServerTickEvent.Pre.BUS.addListener(e -> Torvatia.onServerTickStart(e.server()));
        TickEvent.ServerTickEvent.Post.BUS.addListener(e -> Torvatia.onServerTickEnd(e.server()));
        ServerStoppingEvent.BUS.addListener(e -> Torvatia.onServerStopping(e.getServer()));
        RegisterCommandsEvent.BUS.addListener(e -> Torvatia.registerCommands(e.getDispatcher()));
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(e -> {
            // Only ServerPlayer instances are passed on; any other player entity from the login
            // event is ignored.
            if (e.getEntity() instanceof ServerPlayer player) Torvatia.onPlayerJoin(player);
        });
    }
}
