package com.torvatia.fabric;

import host.DedicatedServer;
import host.fabric.FabricServer;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    private static DedicatedServer start() {
        DedicatedServer server = FabricServer.create();
        server.start();
        return server;
    }
}
