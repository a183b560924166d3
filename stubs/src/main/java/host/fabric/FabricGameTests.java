// Stand-in for Fabric API's game-test module (host code): the @GameTest methods of the "fabric-gametest" entrypoints.
package host.fabric;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.GameTestRunner;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers each {@code @GameTest} method of the classes a mod's fabric.mod.json names under
 * "fabric-gametest" as a test function and a test, both named {@code <mod id>:<method name in lower
 * case>}; the tests go in order of environment, then name.
 */
final class FabricGameTests {
    private FabricGameTests() {
    }

    static void register() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                JsonObject mod;
                try (InputStream in = url.openStream()) {
                    mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("fabric-gametest")) continue;
                for (JsonElement e : entrypoints.getAsJsonArray("fabric-gametest")) {
                    Object instance = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                    List<Method> methods = new ArrayList<>();
                    for (Method m : instance.getClass().getMethods()) if (m.isAnnotationPresent(GameTest.class)) methods.add(m);
                    methods.sort(Comparator.comparing((Method m) -> m.getAnnotation(GameTest.class).environment())
                            .thenComparing(Method::getName));
                    for (Method m : methods) add(mod.get("id").getAsString(), instance, m);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register the fabric-gametest entrypoints", e);
        }
    }

    private static void add(String modId, Object instance, Method method) {
        GameTest test = method.getAnnotation(GameTest.class);
        Identifier id = Identifier.fromNamespaceAndPath(modId, method.getName().toLowerCase(Locale.ROOT));
        ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(Registries.TEST_FUNCTION, id);
        GameTestRunner.FUNCTIONS.register(function, helper -> {
            try {
                method.invoke(instance, helper);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // Only the annotation's environment, structure and maxTicks are read; the other two values
        // are fixed here, where Fabric API takes the annotation's setupTicks and required.
        GameTestRunner.TESTS.put(id, new FunctionGameTestInstance(function, new TestData<>(
                GameTestRunner.environment(GameTestRunner.id(test.environment())), GameTestRunner.id(test.structure()),
                test.maxTicks(), 0, true)));
    }
}
