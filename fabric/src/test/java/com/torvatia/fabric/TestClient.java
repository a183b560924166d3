package com.torvatia.fabric;

import host.GameClient;
import host.fabric.FabricClient;

/** The one client of a test run: the mod's client side initializes once per game, as in a real launch. */
public final class TestClient {
    public static final GameClient CLIENT = new GameClient(FabricClient::new);

    private TestClient() {
    }
}
