/*
 * Starts one NeoForge server when the class first loads and shares it with every test class in
 * this package.
 */
package com.torvatia.neoforge;

import host.DedicatedServer;
import host.neoforge.NeoForgeServer;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    private static DedicatedServer start() {
        DedicatedServer server = NeoForgeServer.create();
        server.start();
        return server;
    }
}
