// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A payload sent on a mod's own channel. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel of a payload type, by id. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
