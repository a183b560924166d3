/*
 * Client-side wiring that gives TorvatiaClient its menu key, puts a HUD layer on screen and passes
 * client events to it. The constructor sets up TorvatiaClient first, then adds mod-bus listeners
 * for loading-time key and GUI-layer registration and game-bus listeners for ticks, logout and
 * client commands. Each tick turns all queued presses of the menu key into one boolean for
 * TorvatiaClient.
 */
package com.torvatia.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvatia.client.HudOverlay;
import com.torvatia.client.TorvatiaClient;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge client entry: registers the open keybind & HUD layer and bridges client
 * events/commands onto {@link TorvatiaClient}.
 */
@Mod(value = "torvatia", dist = Dist.CLIENT)
public final class TorvatiaNeoForgeClient {

    /**
     * The mapping below uses this category, and onRegisterKeys registers the category first. Its
     * id must stay in the torvatia namespace.
     */
    private static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("torvatia", "main"));
    // 75 = K key
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.torvatia.menu",
            InputConstants.Type.KEYSYM, 75, CATEGORY);

    public TorvatiaNeoForgeClient(IEventBus modBus) {
        // Runs before any listener is added, so TorvatiaClient's state exists before openKey is
        // assigned and before any event reaches it.
        TorvatiaClient.init();
        // Set here, before any tick runs, so TorvatiaClient always has the key it polls.
        TorvatiaClient.openKey = OPEN_MENU;

        // Key and layer registration are loading events on the mod bus. Ticks, logout and client
        // commands come on NeoForge.EVENT_BUS.
        modBus.addListener(TorvatiaNeoForgeClient::onRegisterKeys);
        modBus.addListener(TorvatiaNeoForgeClient::onRegisterLayers);

        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForgeClient::onLogout);
        NeoForge.EVENT_BUS.addListener(TorvatiaNeoForgeClient::onClientCommands);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(OPEN_MENU);
    }

    private static void onRegisterLayers(RegisterGuiLayersEvent event) {
        // The layer id is torvatia:hud, and the layer is placed above every other GUI layer. The
        // frame-time argument is dropped, so HudOverlay gets only the graphics context.
        event.registerAboveAll(Identifier.fromNamespaceAndPath("torvatia", "hud"),
                (g, dt) -> HudOverlay.extractRenderState(g));
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick is drained in a loop so no presses carry over into later ticks. For
        // example, two presses between ticks make it return true twice, pressed ends true once and
        // the counter is left at zero.
        boolean pressed = false;
        while (OPEN_MENU.consumeClick()) pressed = true;
        TorvatiaClient.onClientTick(pressed);
    }

    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TorvatiaClient.onLogout();
    }

    private static void onClientCommands(RegisterClientCommandsEvent event) {
        TorvatiaClient.registerClientCommands(event.getDispatcher());
    }
}
