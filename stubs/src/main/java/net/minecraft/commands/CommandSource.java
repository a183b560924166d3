// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where the feedback of a command goes: the console, a player. */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
