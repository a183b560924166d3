/*
 * Fabric client entry point that registers the menu key, a HUD element and the client-side
 * commands. It also adds a tick hook that reports menu key presses, a disconnect hook, and
 * receivers for the four server-to-client payloads, each forwarded to TorvatiaClient, HudOverlay
 * or PolyNetwork. Both the key press and the commands lead into TorvatiaClient, and the commands
 * pass the page last stored in ClientConfig.
 */
package com.torvatia.fabric.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvatia.client.ClientConfig;
import com.torvatia.client.HudOverlay;
import com.torvatia.client.TorvatiaClient;
import com.torvatia.network.PolyNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class TorvatiaFabricClient implements ClientModInitializer {

    /**
     * Registered once, when the class loads, under the id torvatia:main, and used as the key's
     * category in the controls screen.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("torvatia", "main"));

    @Override
    public void onInitializeClient() {
        // The default binding is GLFW key code 75, the K key.
        KeyMapping openMenu = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.torvatia.menu", InputConstants.Type.KEYSYM, 75, CATEGORY));
        TorvatiaClient.init();
        // Stored on TorvatiaClient so that shared client code can refer to the same binding.
        TorvatiaClient.openKey = openMenu;

        // addLast places this element after the HUD elements already registered, so it is drawn on
        // top of them.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("torvatia", "hud"),
                (graphics, deltaTracker) -> HudOverlay.extractRenderState(graphics));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            boolean pressed = false;
            // Drains every queued click, so several presses within one tick count as a single
            // press and none carry over to the next tick.
            while (openMenu.consumeClick()) {
                pressed = true;
            }
            TorvatiaClient.onClientTick(pressed);
        });
        // Lets TorvatiaClient react when the client leaves a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> TorvatiaClient.onLogout());
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> {
            // "torvatia" and "pc" are the same client-side command. Both reopen the page last
            // stored in ClientConfig.
            for (var name : new String[]{"torvatia", "pc"}) {
                dispatcher.register(ClientCommands.literal(name).executes(c -> {
                    TorvatiaClient.requestOpen(ClientConfig.get().lastPage);
                    // Returning 1 tells Brigadier that the command succeeded.
                    return 1;
                }));
            }
        });

        // Only the payload is forwarded; the networking context is not used by these receivers.
        ClientPlayNetworking.registerGlobalReceiver(PolyNetwork.State.TYPE,
                (p, ctx) -> PolyNetwork.onState(p));
        ClientPlayNetworking.registerGlobalReceiver(PolyNetwork.ReportContent.TYPE,
                (p, ctx) -> PolyNetwork.onReportContent(p));
        ClientPlayNetworking.registerGlobalReceiver(PolyNetwork.OpenMenu.TYPE,
                (p, ctx) -> PolyNetwork.onOpenMenu(p));
        ClientPlayNetworking.registerGlobalReceiver(PolyNetwork.Notify.TYPE,
                (p, ctx) -> PolyNetwork.onNotify(p));
    }
}
