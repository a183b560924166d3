// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.server.level;

/**
 * A kind of chunk ticket. Each instance is its own kind: tickets are told apart by identity.
 *
 * @param timeout ticks until a ticket of this kind expires, 0 for never
 */
public final class TicketType {
    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }

    public long timeout() {
        return timeout;
    }

    public int flags() {
        return flags;
    }
}
