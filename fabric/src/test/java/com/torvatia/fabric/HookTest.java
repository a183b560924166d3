package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatia.gen.StepProfiler;
import com.torvatia.gen.WorldgenPool;
import com.torvatia.lag.LagCapture;

import host.DedicatedServer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class HookTest {
    private static final DedicatedServer SERVER = TestServer.SERVER;

    @Test
    void terrainAndBiomesGoThroughTheWorldgenPool() {
        long tasks = WorldgenPool.tasks();
        SERVER.call(() -> SERVER.overworld().getChunk(200, 200));
        assertTrue(StepProfiler.raw().containsKey("calc:noise"));
        assertTrue(StepProfiler.raw().containsKey("calc:biomes"));
        assertTrue(WorldgenPool.tasks() > tasks);
    }

    @Test
    void lagAnalysisMeasuresSectionsEntitiesAndBlockEntities() throws InterruptedException {
        SERVER.call(() -> {
            ServerLevel level = SERVER.overworld();
            Pig pig = EntityTypes.PIG.create(level);
            pig.setPos(2.5, 70, 2.5);
            level.addFreshEntity(pig);
            level.setBlock(new BlockPos(4, 70, 4), Blocks.HOPPER.defaultBlockState(), 3);
            LagCapture.reset();
            return LagCapture.start(1, null, false);
        });
        while (SERVER.call(LagCapture::running)) Thread.sleep(100);
        CompoundTag last = LagCapture.last();
        String types = last.getListOrEmpty("types").toString();
        assertTrue(types.contains("minecraft:pig"), types);
        assertTrue(types.contains("minecraft:hopper"), types);
        assertTrue(sectionMs(last, "Entities") > 0.0);
        assertTrue(sectionMs(last, "Block entities") > 0.0);
        assertTrue(sectionMs(last, "Chunk loading & saving") > 0.0);
        // The server tick's other parts, autosave included (every 5 ticks in the tests' pom).
        for (String section : new String[] {"Mob spawning & random ticks", "Redstone & scheduled ticks",
                "Network & chunk sending", "Autosave", "Datapack functions"}) {
            assertTrue(sectionMs(last, section) > 0.0, section);
        }
    }

    private static double sectionMs(CompoundTag analysis, String name) {
        ListTag list = analysis.getListOrEmpty("sections");
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompoundOrEmpty(i).getStringOr("name", "").equals(name)) {
                return list.getCompoundOrEmpty(i).getDoubleOr("ms", 0.0);
            }
        }
        return -1.0;
    }
}
