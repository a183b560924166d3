/*
 * Checks on the shared Fabric server that the mod loaded, wrote its config, applied its hooks and
 * prints its banner. It also checks that stopping a second server in the same game leaves the
 * mod's sampled history empty.
 */
package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.util.History;
import com.torvatia.util.Hooks;

import host.DedicatedServer;
import host.fabric.FabricServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TorvatiaFabricTest {
    private static final DedicatedServer SERVER = TestServer.SERVER;

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        // These are the console lines of the torvatia command; the first must be the banner with
        // the mod version.
        List<String> out = SERVER.console("torvatia");
        assertTrue(Files.exists(Path.of("config/torvatia.json")));
        assertTrue(Hooks.count() > 0);
        assertTrue(Hooks.missing().isEmpty());
        assertEquals("=== Torvatia 1.0.0 ===", out.get(0));
    }

    @Test
    void serverStopLeavesNoHistoryToTheNextServer() {
        // A second server built with new FabricServer instead of FabricServer.create, started
        // alongside the shared one.
        DedicatedServer other = new DedicatedServer(new FabricServer());
        other.start();
        // One sample is taken so the history is not empty before the halt; a length of zero
        // afterwards then shows that the halt cleared it.
        History.sample();
        // Another server of the game really stops while the test server waits in its tick, so nothing samples before the check.
        int left = SERVER.call(() -> {
            other.halt();
            // orElseThrow fails the test if the tag has no mspt array at all, so a missing key
            // can't pass as zero.
            return History.toTag().getIntArray("mspt").orElseThrow().length;
        });
        assertEquals(0, left);
    }
}
