// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's profile id and name. */
public record NameAndId(UUID id, String name) {
}
