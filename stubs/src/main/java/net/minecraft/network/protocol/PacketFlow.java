// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.network.protocol;

/** The direction a packet travels. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
