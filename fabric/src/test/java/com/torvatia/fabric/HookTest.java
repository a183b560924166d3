package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.gen.WorldgenPool;
import com.torvatia.optim.Optimization;

import host.DedicatedServer;

import org.junit.jupiter.api.Test;

class HookTest {
    private static final DedicatedServer SERVER = TestServer.SERVER;

    @Test
    void newChunksGenerateOnTheWorldgenPool() {
        long tasks = WorldgenPool.tasks();
        SERVER.call(() -> SERVER.overworld().getChunk(200, 200));
        assertTrue(WorldgenPool.tasks() > tasks);
    }

    @Test
    void aTickingMobMarksTheTpsGuardHook() {
        SERVER.console("summon pig 24 70 24");
        TestServer.waitFor(Optimization.TPS_GUARD::isHookSeen);
    }
}
