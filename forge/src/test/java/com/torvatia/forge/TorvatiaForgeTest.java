package com.torvatia.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.util.Hooks;

import host.DedicatedServer;
import host.forge.ForgeServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TorvatiaForgeTest {

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        DedicatedServer server = ForgeServer.create();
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
