// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A player on the server. Chat and action-bar messages sent to the player go to the log, tagged
 * with the player's name.
 */
public class ServerPlayer extends Player implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerPlayer.class);

    /** Set when the player joins, see {@code PlayerList.placeNewPlayer}. */
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, NameAndId nameAndId) {
        super(level, nameAndId);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Operators have every permission, other players none. */
    public PermissionSet permissions() {
        return server.getPlayerList().isOp(nameAndId()) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
    }

    /** The source for commands this player runs: at their position, with their permissions. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(getX(), getY(), getZ()), level(), permissions(),
                nameAndId().name(), server, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // This stub only logs the message; Minecraft sends it to the client as a system chat
        // packet.
        LOGGER.info("[{}] {}", nameAndId().name(), message.getString());
    }

    /** Shows the message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        LOGGER.info("[{} action bar] {}", nameAndId().name(), message.getString());
    }

    /** Closes the open menu, if any, and opens the provider's. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        // Minecraft also sends the client a packet to open the screen with the menu's title; this
        // stub sends nothing.
        menu.broadcastFullState();
        return OptionalInt.of(containerCounter);
    }
}
