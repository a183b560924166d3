package com.torvatia.util;

import com.torvatia.config.PolyConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Permission model. Two distinct tiers:
 *
 * - {@code canView}: anyone who can see the menu at all. Default requires OP (or single-player
 *   owner), but the {@code allowNonOpView} config flag opens read-only access to non-OP players.
 * - {@code canEdit}: who can change settings. Always requires OP-or-owner;
 *   never controlled by {@code allowNonOpView}.
 *
 * The owner (single-player world host) is always allowed both, regardless of OP status.
 */
public final class Permissions {

    private Permissions() {}

    /**
     * Owner means the single-player host as reported by the server, so on a dedicated server this
     * is never true and access falls to the OP check.
     */
    public static boolean isOwner(ServerPlayer p) {
        return p.level().getServer().isSingleplayerOwner(p.nameAndId());
    }

    /** Full access: admins/owner only. */
    public static boolean canEdit(ServerPlayer p) {
        return isOwner(p) || p.permissions().hasPermission(net.minecraft.server.permissions.Permissions.COMMANDS_GAMEMASTER);
    }

    /** Read-only access: editors always, plus non-OPs when config allows it. */
    public static boolean canView(ServerPlayer p) {
        // The config flag grants view to every player, independent of OP status; it never reaches
        // canEdit.
        return canEdit(p) || PolyConfig.get().allowNonOpView;
    }

    public static boolean canEdit(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        // Console and command blocks have no player, so they fall back to the source's own
        // permission level.
        return p != null ? canEdit(p) : s.permissions().hasPermission(net.minecraft.server.permissions.Permissions.COMMANDS_GAMEMASTER);
    }

    public static boolean canView(CommandSourceStack s) {
        ServerPlayer p = s.getPlayer();
        return p != null ? canView(p) : true; // non-player sources can always view
    }
}
