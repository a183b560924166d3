package com.torvatia.platform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Thin abstraction over the loader-specific facilities (mod detection,
 * paths, network). Implemented once per loader.
 */
public interface Platform {
    /**
     * Name of the loader this implementation is built for.
     */
    String loaderName();

    /**
     * True if a mod with this id is present on the current loader.
     */
    boolean isModLoaded(String modId);

    Path gameDir();

    /**
     * Directory for configuration files, resolved by the loader.
     */
    Path configDir();

    /** Version of the Torvatia mod itself. */
    String modVersion();

    /** Minecraft version the server runs. */
    String minecraftVersion();

    /** Sends a payload to a single player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Sends a payload to the server (client side). */
    void sendToServer(CustomPacketPayload payload);

    /** True if the player can receive {@code type}. */
    boolean playerHasChannel(ServerPlayer player, CustomPacketPayload.Type<?> type);

    /** True if the server can receive {@code type}. */
    boolean serverHasChannel(CustomPacketPayload.Type<?> type);
}
