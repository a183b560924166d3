// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A boss bar shown to a set of players. What the players see goes to the log, tagged with their
 * name: the bar when it is shown, again each time its progress moves by a whole percent, and its
 * removal.
 */
public class ServerBossEvent extends BossEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerBossEvent.class);
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        // The bar is shown whatever its visibility, whereas Minecraft sends it only while the bar
        // is visible.
        if (players.add(player)) {
            show(player);
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : players) {
            LOGGER.info("[{} boss bar] removed", p.nameAndId().name());
        }
        players.clear();
    }

    @Override
    public void setProgress(float progress) {
        // Minecraft sends an update on any change of progress, but this stub shows only a change
        // of the rounded percent.
        boolean moved = Math.round(progress * 100) != Math.round(this.progress * 100);
        super.setProgress(progress);
        if (moved) {
            players.forEach(this::show);
        }
    }

    private void show(ServerPlayer player) {
        LOGGER.info("[{} boss bar] {} ({}%)", player.nameAndId().name(), name.getString(), Math.round(progress * 100));
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }
}
