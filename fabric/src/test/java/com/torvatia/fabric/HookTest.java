package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.gen.WorldgenPool;
import com.torvatia.lag.LagCapture;
import com.torvatia.optim.Optimization;

import host.DedicatedServer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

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

    /** The server tick's parts beside the level's entities and block entities, autosave included (every tick here). */
    @Test
    void lagAnalysisMeasuresEachPartOfTheServerTick() throws InterruptedException {
        System.setProperty("host.autosave", "1");
        try {
            SERVER.call(() -> {
                LagCapture.reset();
                return LagCapture.start(1, null, false);
            });
            while (SERVER.call(LagCapture::running)) Thread.sleep(100);
        } finally {
            System.clearProperty("host.autosave");
        }
        ListTag sections = LagCapture.last().getListOrEmpty("sections");
        for (String name : new String[] {"Mob spawning & random ticks", "Redstone & scheduled ticks",
                "Network & chunk sending", "Autosave", "Datapack functions"}) {
            double ms = -1.0;
            for (int i = 0; i < sections.size(); i++) {
                CompoundTag section = sections.getCompoundOrEmpty(i);
                if (section.getStringOr("name", "").equals(name)) ms = section.getDoubleOr("ms", 0.0);
            }
            assertTrue(ms > 0.0, name);
        }
    }
}
