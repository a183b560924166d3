/*
 * Connects the shared TorvatiaClient code to Forge client events. The menu key mapping is
 * registered with Forge and also handed to TorvatiaClient.openKey. A HUD layer is added and its
 * drawing is delegated to HudOverlay. Each client tick is reduced to a single pressed flag, and
 * logout and client commands are forwarded.
 */
package com.torvatia.forge.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvatia.client.HudOverlay;
import com.torvatia.client.TorvatiaClient;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;

/** Client-side Forge wiring of the shared torvatia client code. */
public final class TorvatiaForgeClient {

    /**
     * Supplies the torvatia:main category that groups this mod's key in the controls screen.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("torvatia", "main"));

    /**
     * The default binding is key symbol code 75. It is a key mapping, so players can rebind it.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.torvatia.menu", InputConstants.Type.KEYSYM, 75, CATEGORY);

    private TorvatiaForgeClient() {}

    public static void init() {
        TorvatiaClient.init();
        // Set after TorvatiaClient.init, so the shared client code uses the Forge-registered
        // mapping.
        TorvatiaClient.openKey = OPEN_MENU;

        RegisterKeyMappingsEvent.BUS.addListener(e -> e.register(OPEN_MENU));
        AddGuiOverlayLayersEvent.BUS.addListener(e -> e.getLayeredDraw().add(
                Identifier.fromNamespaceAndPath("torvatia", "hud"),
                (graphics, deltaTracker) -> HudOverlay.extractRenderState(graphics)));
        TickEvent.ClientTickEvent.Post.BUS.addListener(e -> {
            // Drains every click queued since the last tick, so several presses become one true.
            // For example, two presses make the loop run twice and onClientTick(true) is called
            // once; with no presses it gets false.
            boolean pressed = false;
            while (OPEN_MENU.consumeClick()) pressed = true;
            TorvatiaClient.onClientTick(pressed);
        });
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(e -> TorvatiaClient.onLogout());
        RegisterClientCommandsEvent.BUS.addListener(e -> TorvatiaClient.registerClientCommands(e.getDispatcher()));
    }
}
