package com.torvatia.util;

import com.torvatia.Torvatia;
import com.torvatia.network.PolyNetwork;
import com.torvatia.platform.Services;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tells the player about something, preferring the in-game toast when their client has Torvatia
 * and falling back to the action bar when it does not.
 */
public final class Notifier {
    public enum Level { INFO, SUCCESS, WARN, ERROR }

    private Notifier() {}

    /** Whether this player's client has Torvatia's notify channel. */
    public static boolean hasClientMod(ServerPlayer p) {
        return Services.PLATFORM.playerHasChannel(p, PolyNetwork.Notify.TYPE);
    }

    public static void send(@Nullable ServerPlayer p, Level level, String title, String message) {
        // Always logged, even when no player is given.
        Torvatia.LOGGER.info("[Torvatia] {}: {}", title, message);
        if (p == null) return;
        if (hasClientMod(p)) {
            // The level travels as its enum name. The client turns it into the toast.
            Services.PLATFORM.sendToPlayer(p, new PolyNetwork.Notify(level.name(), title, message));
        } else {
            // Without the client mod only the colour shows the level.
            p.sendOverlayMessage(Component.literal(title + " - " + message).withStyle(color(level)));
        }
    }

    /** Notifies the command's player, or answers the source in chat when there is none. */
    public static void send(CommandSourceStack source, Level level, String title, String message) {
        // There is no player for the console or a command block, which get a chat reply instead.
        ServerPlayer p = source.getPlayer();
        if (p != null) {
            send(p, level, title, message);
            return;
        }
        Component c = Component.literal("[Torvatia] " + title + ": " + message).withStyle(color(level));
        // Errors go through sendFailure. The rest use sendSuccess with broadcast false, so other
        // operators are not told.
        if (level == Level.ERROR) source.sendFailure(c);
        else source.sendSuccess(() -> c, false);
    }

    private static ChatFormatting color(Level level) {
        return switch (level) {
            case SUCCESS -> ChatFormatting.GREEN;
            case WARN -> ChatFormatting.GOLD;
            case ERROR -> ChatFormatting.RED;
            // INFO shows in aqua.
            default -> ChatFormatting.AQUA;
        };
    }
}
