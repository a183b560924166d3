/*
 * Checks on the shared NeoForge server that the mod wrote its config, applied its hooks with none
 * missing, and prints its banner first for the torvatia command.
 */
package com.torvatia.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.util.Hooks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TorvatiaNeoForgeTest {

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        List<String> out = TestServer.SERVER.console("torvatia");
        assertTrue(Files.exists(Path.of("config/torvatia.json")));
        assertTrue(Hooks.count() > 0);
        assertTrue(Hooks.missing().isEmpty());
        assertEquals("=== Torvatia 1.0.0 ===", out.get(0));
    }
}
