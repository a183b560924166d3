/*
 * Registers the Fabric game tests and hands each helper to a same-named PolyTests method, so the
 * assertions and setup live there and this class holds only scheduling data. Tests are grouped by
 * environment id, one id per lettered batch from a_settings to g_conflicts, and all of them run in
 * the torvatia:empty structure. The maxTicks values set how long each test may run: 100 ticks for
 * settings, player, guard and conflict checks, 200_000 for pregen and lag analysis, and 400_000
 * for the aquifer comparison.
 */
package com.torvatia.fabric.test;

import com.torvatia.test.PolyTests;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;

/**
 * Game-test registrations for Fabric: each method delegates to the shared {@link PolyTests}.
 */
public final class TorvatiaGameTests {

    // ---- Batch A: settings ----------------------------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:a_settings", maxTicks = 100)
    public void settingsRejectOutOfRange(GameTestHelper t) {
        // The test name matches the PolyTests method name, so a failure report points straight at
        // the shared logic.
        PolyTests.settingsRejectOutOfRange(t);
    }

    /**
     * Tests with the same environment id share one batch setup, so every settings test names
     * torvatia:a_settings.
     */
    @GameTest(structure = "torvatia:empty", environment = "torvatia:a_settings", maxTicks = 100)
    public void settingsApplyAndCapThreads(GameTestHelper t) {
        PolyTests.settingsApplyAndCapThreads(t);
    }

    /**
     * Shares the a_settings environment, so the toggle test runs in the same batch as the range
     * and thread-cap checks.
     */
    @GameTest(structure = "torvatia:empty", environment = "torvatia:a_settings", maxTicks = 100)
    public void optimizationTogglePersists(GameTestHelper t) {
        PolyTests.optimizationTogglePersists(t);
    }

    // ---- Batch B: players -----------------------------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:b_players", maxTicks = 100)
    public void snapshotForRegularPlayer(GameTestHelper t) {
        PolyTests.snapshotForRegularPlayer(t);
    }

    /**
     * All three player tests name b_players, so they are grouped into one batch.
     */
    @GameTest(structure = "torvatia:empty", environment = "torvatia:b_players", maxTicks = 100)
    public void vanillaMenuIsReadOnly(GameTestHelper t) {
        PolyTests.vanillaMenuIsReadOnly(t);
    }

    @GameTest(structure = "torvatia:empty", environment = "torvatia:b_players", maxTicks = 100)
    public void hudStateIsSmall(GameTestHelper t) {
        PolyTests.hudStateIsSmall(t);
    }

    // ---- Batch C: pregen and parallel stages ----------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:c_pregen", maxTicks = 200_000)
    public void pregenGeneratesAndUsesParallelStages(GameTestHelper t) {
        // The 200_000-tick budget gives pregen room to generate chunks; the 100-tick limit of the
        // other batches would be far too short.
        PolyTests.pregenGeneratesAndUsesParallelStages(t);
    }

    // ---- Batch D: lag analysis ------------------------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:d_lag", maxTicks = 200_000)
    public void lagAnalysisSeesEntitiesAndBlockEntities(GameTestHelper t) {
        // Uses the same 200_000-tick budget as the pregen batch.
        PolyTests.lagAnalysisSeesEntitiesAndBlockEntities(t);
    }

    // ---- Batch E: guard --------------------------------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:e_guard", maxTicks = 100)
    public void guardStepsUpAndBackDown(GameTestHelper t) {
        PolyTests.guardStepsUpAndBackDown(t);
    }

    /**
     * Shares e_guard with the step-up test, so both guard checks run in one batch.
     */
    @GameTest(structure = "torvatia:empty", environment = "torvatia:e_guard", maxTicks = 100)
    public void guardNeverSlowsProtectedMobs(GameTestHelper t) {
        PolyTests.guardNeverSlowsProtectedMobs(t);
    }

    // ---- Batch F: fast aquifers match vanilla ---------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:f_aquifer", maxTicks = 400_000)
    public void fastAquifersMatchVanilla(GameTestHelper t) {
        // The largest budget in the class, twice that of the pregen and lag tests.
        PolyTests.fastAquifersMatchVanilla(t);
    }

    // ---- Batch G: conflicts ---------------------------------------------

    @GameTest(structure = "torvatia:empty", environment = "torvatia:g_conflicts", maxTicks = 100)
    public void conflictsSeeOtherModsOnly(GameTestHelper t) {
        // This is the only test in the g_conflicts batch.
        PolyTests.conflictsSeeOtherModsOnly(t);
    }
}
