// Stand-in for NeoForge (host, not served by any registry): only what Torvatia uses.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus so mods can add game tests and their environments. */
public class RegisterGameTestsEvent extends Event {
    private final Map<Identifier, Holder<TestEnvironmentDefinition<?>>> environments = new LinkedHashMap<>();
    private final Map<Identifier, GameTestInstance> tests;

    /** Registered tests go into that map. */
    public RegisterGameTestsEvent(Map<Identifier, GameTestInstance> tests) {
        this.tests = tests;
    }

    /** Adds an environment that sets nothing up; tests naming the same holder share one batch. */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name) {
        if (environments.containsKey(name)) {
            throw new IllegalArgumentException("Test environment " + name + " is already registered");
        }
        TestEnvironmentDefinition<Void> empty = level -> null;
        Holder<TestEnvironmentDefinition<?>> holder = Holder.direct(empty);
        environments.put(name, holder);
        return holder;
    }

    public void registerTest(Identifier name, GameTestInstance test) {
        if (tests.putIfAbsent(name, test) != null) {
            throw new IllegalArgumentException("Game test " + name + " is already registered");
        }
    }
}
