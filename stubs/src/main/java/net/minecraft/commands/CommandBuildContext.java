// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.commands;

/** What command arguments may look up while the command tree is built. */
public interface CommandBuildContext {
}
