package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The game tests Fabric registers, run by the stand-in game-test runner with another mod's mixins (the self-test's) applied. */
class GameTestRunnerTest {

    @Test
    void runsTheTwelveRegisteredGameTests() throws Exception {
        String out = Files.readString(TestServer.launch("-Dtorvatia.selftest=true", "host.GameTestRunner", "host.fabric.FabricServer").resolve("out.txt"));
        // conflictsSeeOtherModsOnly then checks that the other mod blocks the simulation distance and not item merging.
        assertTrue(out.contains("12 passed, 0 failed"), out);
    }
}
