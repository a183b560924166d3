/*
 * Starts one Fabric dedicated server when the class first loads and shares it with every test, and
 * adds polling waits and a way to run the host in a separate JVM. waitFor polls a condition every
 * 20 ms and fails the test after 30 seconds, and waitOnServer sends each check through the
 * server's call. launch rebuilds this JVM's java command, agents and class path, runs it in a new
 * temporary folder, and waits for it to exit.
 */
package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DedicatedServer;
import host.fabric.FabricServer;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    /**
     * Static initialization runs start exactly once, so every test class that reads SERVER uses
     * the same running game.
     */
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    /** Waits up to 30 s until the condition, checked on the test's thread, holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            // The deadline is checked only after a failed poll, so a condition that already holds
            // returns at once, and the last sleep can overrun the limit by up to 20 ms.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the condition, checked on the server thread, holds. */
    public static void waitOnServer(BooleanSupplier done) {
        // Each poll hands the check to the server and waits for its answer; the 30 s limit and 20
        // ms spacing still come from waitFor.
        waitFor(() -> SERVER.call(done::getAsBoolean));
    }

    /** Runs a launcher of the host in a game of its own, as {@code ./run.sh} does; returns its folder, with its output in out.txt. */
    public static Path launch(String... args) throws Exception {
        Path dir = Files.createTempDirectory("launch");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Java agents given to this JVM are passed on, so the child runs with the same
        // instrumentation.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        // The temporary folder is also the child's working directory, so relative paths such as
        // config land there, and standard error is merged into out.txt.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        // This fails if the child hasn't exited within 120 s; its exit code isn't checked, so
        // callers judge the run from out.txt.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return dir;
    }

    private static DedicatedServer start() {
        DedicatedServer server = FabricServer.create();
        server.start();
        return server;
    }
}
