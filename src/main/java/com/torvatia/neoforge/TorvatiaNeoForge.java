package com.torvatia.neoforge;

import com.torvatia.Torvatia;
import com.torvatia.neoforge.test.TorvatiaGameTests;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge entry point. It only bridges NeoForge events/networking onto the
 * {@link Torvatia} stack.
 */
@Mod("torvatia")
public final class TorvatiaNeoForge {

    /**
     * Core init runs before any listener is added, so Torvatia state exists before the first event
     * can reach it.
     */
    public TorvatiaNeoForge(IEventBus modBus, ModContainer container) {
        Torvatia.init();

        // Common (server) network payloads.
        modBus.addListener(NeoForgeNetwork::register);

        // Game tests register on the same mod bus as the payloads.
        TorvatiaGameTests.register(modBus);

        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onServerStarting);
        // Pre and Post bracket every server tick, so each onServerTickStart is followed by
        // onServerTickEnd for the same tick.
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onServerTickPre);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onServerStopping);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForge::onPlayerJoin);
    }

    private static void onServerStarting(ServerStartingEvent e) {
        Torvatia.onServerStarting(e.getServer());
    }

    private static void onServerTickPre(ServerTickEvent.Pre e) {
        Torvatia.onServerTickStart(e.getServer());
    }

    private static void onServerTickPost(ServerTickEvent.Post e) {
        Torvatia.onServerTickEnd(e.getServer());
    }

    private static void onServerStopping(ServerStoppingEvent e) {
        Torvatia.onServerStopping(e.getServer());
    }

    /**
     * Only ServerPlayer logins are passed on, so Torvatia.onPlayerJoin never sees another entity
     * type.
     */
    private static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) Torvatia.onPlayerJoin(sp);
    }

    private static void onRegisterCommands(RegisterCommandsEvent e) {
        Torvatia.registerCommands(e.getDispatcher());
    }
}
