/*
 * Starts one Forge server when the class first loads and shares it with every test class in this
 * package. The server is created with Dist.CLIENT rather than the dedicated-server distribution.
 */
package com.torvatia.forge;

import host.DedicatedServer;
import host.forge.ForgeServer;

import net.minecraftforge.api.distmarker.Dist;

/** The one server of a test run: the mod initializes once per game, as in a real launch. */
public final class TestServer {
    public static final DedicatedServer SERVER = start();

    private TestServer() {
    }

    private static DedicatedServer start() {
        // Constructed as in a client's game, so the mod also adds its client listeners and the
        // client test (ForgeClientTest) can join this server; the server side works the same.
        DedicatedServer server = ForgeServer.create(Dist.CLIENT);
        server.start();
        return server;
    }
}
