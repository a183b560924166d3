package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.util.Hooks;

import host.DedicatedServer;
import host.fabric.FabricServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TorvatiaFabricTest {

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        DedicatedServer server = FabricServer.create();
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
