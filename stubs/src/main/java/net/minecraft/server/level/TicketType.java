// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

/**
 * A kind of chunk ticket. Each instance is its own kind: tickets are told apart by identity. The
 * stand-in keeps a ticket until it is removed, so the timeout and the flags are not kept.
 */
public final class TicketType {
    /**
     * @param timeout ticks until a ticket of this kind expires, 0 for never
     */
    public TicketType(long timeout, int flags) {
    }
}
