/*
 * Answers the loader-neutral Platform queries with NeoForge calls. Mod presence and this mod's
 * version come from ModList, directories from FMLPaths, and the game version from FMLLoader.
 * Payloads go through the packet distributors, and channel checks ask the relevant connection
 * which payload types it has registered. Every method forwards to one call and keeps no state of
 * its own.
 */
package com.torvatia.neoforge;

import com.torvatia.Torvatia;
import com.torvatia.platform.Platform;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;

/** {@link Platform} through FML and NeoForge's payload networking. */
public final class NeoForgePlatform implements Platform {

    @Override
    public String loaderName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public String modVersion() {
        // The version is that of the mod file holding Torvatia.MODID, not the game's.
        return ModList.get().getModFileById(Torvatia.MODID).versionString();
    }

    @Override
    public String minecraftVersion() {
        return FMLLoader.versionInfo().mcVersion();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // sendToServer and serverHasChannel reach client-only classes (ClientPacketDistributor and
        // Minecraft), so they can only be called on a client.
        ClientPacketDistributor.sendToServer(payload);
    }

    @Override
    public boolean playerHasChannel(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.hasChannel(type);
    }

    @Override
    public boolean serverHasChannel(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection().hasChannel(type);
    }
}
