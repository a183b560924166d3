package com.torvatia.forge;

import host.DedicatedServer;
import host.forge.ForgeServer;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    private static DedicatedServer start() {
        DedicatedServer server = ForgeServer.create();
        server.start();
        return server;
    }
}
