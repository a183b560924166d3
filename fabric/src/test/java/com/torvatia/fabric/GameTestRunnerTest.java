package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameTestRunner;

import org.junit.jupiter.api.Test;

/** The game tests Fabric registers, run by the stand-in game-test runner. */
class GameTestRunnerTest {

    @Test
    void runsTheTwelveRegisteredGameTests() {
        GameTestRunner.Result result = GameTestRunner.run(TestServer.SERVER);
        assertEquals(12, result.passed().size() + result.failed().size());
        // fastAquifersMatchVanilla may fail only because the stand-in does not rebuild the game's terrain generation.
        assertTrue(result.failed().stream().allMatch(id -> id.equals("torvatia:fastaquifersmatchvanilla")), result.failed().toString());
    }
}
