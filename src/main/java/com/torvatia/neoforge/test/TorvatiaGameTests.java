/*
 * Turns the shared PolyTests bodies into NeoForge gametests in two phases driven by the same TESTS
 * list. register adds each body to a deferred test-function registry under its name and attaches
 * that registry to the mod bus. It also subscribes to RegisterGameTestsEvent. When that event
 * fires, one environment is created per distinct batch, and each test instance points back at its
 * function through a key built from the same name. For this to work, a test's function id and test
 * id must agree.
 */
package com.torvatia.neoforge.test;

import com.torvatia.test.PolyTests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge wiring for the gametest matrix — a thin shim over the shared
 * {@link PolyTests} bodies. Each batch gets one environment, shared by all tests
 * in that batch.
 */
public final class TorvatiaGameTests {

    private TorvatiaGameTests() {}

    /**
     * name is the id path for both the function and the test. batch names the environment the test
     * shares. maxTicks is the timeout given to TestData.
     */
    private record Test(String name, String batch, int maxTicks, Consumer<GameTestHelper> run) {}

    // Listed in batch order.
    private static final List<Test> TESTS = List.of(
            new Test("settingsrejectoutofrange", "a_settings", 100, PolyTests::settingsRejectOutOfRange),
            new Test("settingsapplyandcapthreads", "a_settings", 100, PolyTests::settingsApplyAndCapThreads),
            new Test("optimizationtogglepersists", "a_settings", 100, PolyTests::optimizationTogglePersists),
            new Test("snapshotforregularplayer", "b_players", 100, PolyTests::snapshotForRegularPlayer),
            new Test("vanillamenuisreadonly", "b_players", 100, PolyTests::vanillaMenuIsReadOnly),
            new Test("hudstateissmall", "b_players", 100, PolyTests::hudStateIsSmall),
            new Test("pregengeneratesandusesparallelstages", "c_pregen", 2_000_000, PolyTests::pregenGeneratesAndUsesParallelStages),
            new Test("laganalysisseesentitiesandblockentities", "d_lag", 200_000, PolyTests::lagAnalysisSeesEntitiesAndBlockEntities),
            new Test("guardstepsupandbackdown", "e_guard", 100, PolyTests::guardStepsUpAndBackDown),
            new Test("guardneverslowsprotectedmobs", "e_guard", 100, PolyTests::guardNeverSlowsProtectedMobs),
            new Test("fastaquifersmatchvanilla", "f_aquifer", 400_000, PolyTests::fastAquifersMatchVanilla),
            new Test("conflictsseeothermodsonly", "g_conflicts", 100, PolyTests::conflictsSeeOtherModsOnly));

    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "torvatia");

    public static void register(IEventBus modBus) {
        // Entries are added before FUNCTIONS is attached to the bus.
        for (Test t : TESTS) FUNCTIONS.register(t.name(), t::run);
        FUNCTIONS.register(modBus);
        modBus.addListener(TorvatiaGameTests::onRegisterTests);
    }

    private static void onRegisterTests(RegisterGameTestsEvent event) {
        // Environments are cached here so each batch is registered once. The three a_settings
        // tests register torvatia:a_settings on the first lookup and then reuse that holder.
        // Twelve tests end up with seven environments.
        Map<String, Holder<TestEnvironmentDefinition<?>>> envs = new HashMap<>();
        for (Test t : TESTS) {
            Holder<TestEnvironmentDefinition<?>> env = envs.computeIfAbsent(t.batch(),
                    b -> event.registerEnvironment(id(b)));
            // The function is referenced by key, torvatia:<name>, and resolved from the registry
            // that FUNCTIONS filled. It is not held directly.
            ResourceKey<Consumer<GameTestHelper>> fn =
                    ResourceKey.create(Registries.TEST_FUNCTION, id(t.name()));
            // TestData gets the batch environment, the structure id torvatia:empty, maxTicks as
            // the timeout, zero setup ticks, and true to mark the test required.
            event.registerTest(id(t.name()),
                    new FunctionGameTestInstance(fn, new TestData<>(env, id("empty"), t.maxTicks(), 0, true)));
        }
    }

    /**
     * All function, environment and test ids live in the torvatia namespace, matching FUNCTIONS.
     */
    private static Identifier id(String path) {
        // Every name in TESTS is lowercase, as resource paths must be. An uppercase letter would
        // make this call fail.
        return Identifier.fromNamespaceAndPath("torvatia", path);
    }
}
