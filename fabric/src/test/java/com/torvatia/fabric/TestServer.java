package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.DedicatedServer;
import host.fabric.FabricServer;

import java.util.function.BooleanSupplier;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    /** Waits up to 30 s until the condition, checked on the test's thread, holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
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
        waitFor(() -> SERVER.call(done::getAsBoolean));
    }

    private static DedicatedServer start() {
        DedicatedServer server = FabricServer.create();
        server.start();
        return server;
    }
}
