/*
 * Answers the mod's platform questions on Forge. Folders come from FMLPaths, mod presence and
 * version from ModList, and the game version from FMLLoader. Payloads of every type go through the
 * single ForgeNetwork channel, addressed by the raw Connection: the player's connection when
 * sending to a client, and the client's own connection when sending to the server. Channel checks
 * ask ForgeNetwork about the same connection.
 */
package com.torvatia.forge;

import com.torvatia.Torvatia;
import com.torvatia.platform.Platform;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** {@link Platform} through FML and the mod's {@link ForgeNetwork} channel. */
public final class ForgePlatform implements Platform {

    @Override
    public String loaderName() {
        return "Forge";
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
        // The version string of the mod file that holds the Torvatia mod id.
        return ModList.get().getModFileById(Torvatia.MODID).versionString();
    }

    @Override
    public String minecraftVersion() {
        return FMLLoader.versionInfo().mcVersion();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The network Connection is taken from the player's server-side packet listener.
        ForgeNetwork.send(payload, player.connection.getConnection());
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Works only on a client with a live connection, since server() reads it from the client's
        // Minecraft instance.
        ForgeNetwork.send(payload, server());
    }

    /** All payloads share the one channel, so having it means having every type. */
    @Override
    public boolean playerHasChannel(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ForgeNetwork.remoteHasChannel(player.connection.getConnection());
    }

    @Override
    public boolean serverHasChannel(CustomPacketPayload.Type<?> type) {
        // The type is ignored here for the same reason as in playerHasChannel.
        return ForgeNetwork.remoteHasChannel(server());
    }

    private static Connection server() {
        // Minecraft.getConnection gives the client's packet listener, whose own getConnection is
        // the network Connection; this reads client-only state.
        return Minecraft.getInstance().getConnection().getConnection();
    }
}
