// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to the other end of one connection. */
public interface PacketSender {
}
