// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A block entity's entry in the level's ticking list. */
public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();

    BlockPos getPos();

    String getType();
}
