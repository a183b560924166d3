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

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.junit.jupiter.api.Test;

class TorvatiaFabricTest {

    @Test
    void serverStartLoadsTheModFromItsMetadata() {
        List<String> out = TestServer.SERVER.console("torvatia");
        assertTrue(Files.exists(Path.of("config/torvatia.json")));
        assertTrue(Hooks.count() > 0);
        assertTrue(Hooks.missing().isEmpty());
        assertEquals("=== Torvatia 1.0.0 ===", out.get(0));
    }

    @Test
    void serverStopLeavesNoHistoryToTheNextServer() {
        History.sample();
        // Stopping another server of the same game, through Fabric's event as the loader fires it.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(new DedicatedServer(new FabricServer()));
        assertEquals(0, History.toTag().getIntArray("mspt").orElseThrow().length);
    }
}
