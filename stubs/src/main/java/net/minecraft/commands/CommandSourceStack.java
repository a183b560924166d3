// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with which permissions, and where its feedback goes. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, PermissionSet permissions,
            String textName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** The player running the command, or null for the console and command blocks. */
    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Sends feedback to the source; with broadcastToAdmins, also to the other operators online. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Feedback always reaches the source here; Minecraft skips it when the stack is silent or
        // the source refuses success messages.
        Component c = message.get();
        source.sendSystemMessage(c);
        // Minecraft also checks the sendCommandFeedback game rule and styles the note gray italic;
        // this stub does neither.
        if (broadcastToAdmins) {
            Component note = Component.literal("[" + textName + ": ").append(c).append(Component.literal("]"))
                    .withStyle(ChatFormatting.GRAY);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (p != source && server.getPlayerList().isOp(p.nameAndId())) {
                    p.sendSystemMessage(note);
                }
            }
        }
    }

    /** Sends an error to the source, in red. */
    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }
}
