/*
 * Fabric server-side entry point that initializes the shared mod code and registers network
 * payloads. It then hooks Torvatia's handlers into Fabric's server lifecycle, tick, command and
 * player-join events.
 */
package com.torvatia.fabric;

import com.torvatia.Torvatia;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class TorvatiaFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        Torvatia.init();
        FabricNetwork.register();

        ServerLifecycleEvents.SERVER_STARTING.register(Torvatia::onServerStarting);
        ServerTickEvents.START_SERVER_TICK.register(Torvatia::onServerTickStart);
        ServerTickEvents.END_SERVER_TICK.register(Torvatia::onServerTickEnd);
        ServerLifecycleEvents.SERVER_STOPPING.register(Torvatia::onServerStopping);
        // Only the dispatcher is forwarded; the registry context and environment selection are
        // ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> Torvatia.registerCommands(dispatcher));
        // handler.player is the server player who has just joined.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> Torvatia.onPlayerJoin(handler.player));
    }
}
