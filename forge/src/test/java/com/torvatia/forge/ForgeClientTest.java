/*
 * Drives a Forge client against the shared server. It stores a last page in the client config,
 * joins as Owner, presses the menu key and waits until the server's state arrives. It then checks
 * that the opened screen is a PolyScreen on that page, that the state allows editing, and that
 * logging out clears both the state and the HUD state; the client is halted even when an assertion
 * fails.
 */
package com.torvatia.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.client.ClientConfig;
import com.torvatia.client.ui.PolyScreen;
import com.torvatia.network.ClientBridge;

import host.DedicatedServer;
import host.GameClient;
import host.forge.ForgeClient;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class ForgeClientTest {
    // Started first: the mod is constructed with the server, before the client's events fire.
    private static final DedicatedServer SERVER = TestServer.SERVER;

    @Test
    void menuKeyOpensTheStoredPageWithTheServersStateAndLogoutClearsIt() throws Exception {
        GameClient client = new GameClient(ForgeClient::new);
        try {
            // The file is written before load, so the stored page is server.lag rather than the
            // dashboard default; load then clamps the values and writes the file back.
            Files.writeString(Path.of("config/torvatia-client.json"), "{\"lastPage\": \"server.lag\"}");
            ClientConfig.load();
            client.join(SERVER, "Owner", true);
            client.input("key k");
            // At most 100 single waits: if the state never arrives, the loop ends and the
            // assertions below fail instead of the test hanging.
            for (int i = 0; i < 100 && ClientBridge.state() == null; i++) client.input("wait 1");
            Screen screen = client.call(() -> client.minecraft().gui.screen());
            // page is private in PolyScreen, so it is read by reflection; assertInstanceOf fails
            // first if some other screen is open.
            Field page = PolyScreen.class.getDeclaredField("page");
            page.setAccessible(true);
            assertEquals("server.lag", page.get(assertInstanceOf(PolyScreen.class, screen)));
            assertNotNull(ClientBridge.state());
            // getBooleanOr gives false when canEdit is missing, so a missing key fails this check.
            assertTrue(ClientBridge.state().getBooleanOr("canEdit", false));
            client.logout();
            assertNull(ClientBridge.state());
            assertNull(ClientBridge.hudState());
        } finally {
            // Halting in finally stops a failed run from leaving this client running into later
            // tests.
            client.halt();
        }
    }
}
