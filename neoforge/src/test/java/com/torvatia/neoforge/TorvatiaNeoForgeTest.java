package com.torvatia.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.util.Hooks;

import host.DedicatedServer;
import host.neoforge.NeoForgeServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TorvatiaNeoForgeTest {

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        DedicatedServer server = NeoForgeServer.create();
        server.start();
        try {
            assertTrue(Files.exists(Path.of("config/torvatia.json")));
            assertTrue(Hooks.count() > 0);
            assertTrue(Hooks.missing().isEmpty());
            List<String> out = server.console("torvatia");
            assertEquals("=== Torvatia 1.0.0 ===", out.get(0));
        } finally {
            server.halt();
        }
    }
}
