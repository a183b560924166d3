/*
 * Runs the game tests registered on the shared Forge server and expects no failures and exactly
 * twelve passes. Failures are checked first, so their names show before the count.
 */
package com.torvatia.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.GameTestRunner;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The game tests Forge registers, run by the stand-in game-test runner. */
class GameTestRunnerTest {

    @Test
    void runsTheTwelveRegisteredGameTests() {
        GameTestRunner.Result result = GameTestRunner.run(TestServer.SERVER);
        assertEquals(List.of(), result.failed());
        assertEquals(12, result.passed().size());
    }
}
