/*
 * Answers the mod's platform questions on Fabric. Folders, loaded mods and versions come from
 * FabricLoader, and payloads travel over Fabric API's play networking, one registration per
 * payload type. Each method asks the loader or the networking class when it is called and keeps no
 * state of its own.
 */
package com.torvatia.fabric;

import com.torvatia.Torvatia;
import com.torvatia.platform.Platform;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** {@link Platform} through Fabric Loader and Fabric API's networking. */
public final class FabricPlatform implements Platform {

    @Override
    public String loaderName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public String modVersion() {
        return version(Torvatia.MODID);
    }

    @Override
    public String minecraftVersion() {
        return version("minecraft");
    }

    private static String version(String modId) {
        // A missing container gives "unknown" instead of failing; both versions come from here,
        // since Fabric lists minecraft as a mod container.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sent on this player's connection only.
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Client side: sent on the client's current connection to its server.
        ClientPlayNetworking.send(payload);
    }

    @Override
    public boolean playerHasChannel(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Checked per payload type: true when the player's client has registered to receive this
        // type.
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public boolean serverHasChannel(CustomPacketPayload.Type<?> type) {
        // The same check in the other direction, for the server of the client's current
        // connection.
        return ClientPlayNetworking.canSend(type);
    }
}
