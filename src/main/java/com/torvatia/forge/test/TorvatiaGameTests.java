/*
 * Queues twelve PolyTests methods as game test functions under the torvatia namespace. It then
 * binds the deferred register to the mod bus so the entries are created when the registry event
 * fires. Each name is the registry path of its test.
 */
package com.torvatia.forge.test;

import com.torvatia.test.PolyTests;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;

/** Registers the shared Torvatia game tests in the test function registry. */
public final class TorvatiaGameTests {

    private TorvatiaGameTests() {}

    /**
     * All entries land in the torvatia namespace, for example torvatia:hudstateissmall.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "torvatia");

    /**
     * Must be called once, with every name queued before FUNCTIONS.register(modBus) binds the
     * register.
     */
    public static void register(BusGroup modBus) {
        // Each supplier returns a method reference typed as Consumer<GameTestHelper>. The test ID
        // is torvatia: plus the lowercase name, for example torvatia:settingsrejectoutofrange.
        FUNCTIONS.register("settingsrejectoutofrange", () -> PolyTests::settingsRejectOutOfRange);
        FUNCTIONS.register("settingsapplyandcapthreads", () -> PolyTests::settingsApplyAndCapThreads);
        FUNCTIONS.register("optimizationtogglepersists", () -> PolyTests::optimizationTogglePersists);
        FUNCTIONS.register("snapshotforregularplayer", () -> PolyTests::snapshotForRegularPlayer);
        FUNCTIONS.register("vanillamenuisreadonly", () -> PolyTests::vanillaMenuIsReadOnly);
        FUNCTIONS.register("hudstateissmall", () -> PolyTests::hudStateIsSmall);
        FUNCTIONS.register("pregengeneratesandusesparallelstages", () -> PolyTests::pregenGeneratesAndUsesParallelStages);
        FUNCTIONS.register("laganalysisseesentitiesandblockentities", () -> PolyTests::lagAnalysisSeesEntitiesAndBlockEntities);
        FUNCTIONS.register("guardstepsupandbackdown", () -> PolyTests::guardStepsUpAndBackDown);
        FUNCTIONS.register("guardneverslowsprotectedmobs", () -> PolyTests::guardNeverSlowsProtectedMobs);
        FUNCTIONS.register("fastaquifersmatchvanilla", () -> PolyTests::fastAquifersMatchVanilla);
        FUNCTIONS.register("conflictsseeothermodsonly", () -> PolyTests::conflictsSeeOtherModsOnly);
        // Runs last so that all twelve queued entries exist when the register is bound to the mod
        // bus.
        FUNCTIONS.register(modBus);
    }
}
