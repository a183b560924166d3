// Stand-in for Fabric API (host, not served by any registry): only what Torvatia uses.
package net.fabricmc.fabric.api.client.command.v2;

/** The source of a command run on the client only. */
public interface FabricClientCommandSource {
}
