// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.ai;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * The memory-and-behaviour AI some mobs (villagers) run instead of goals. This stand-in's brains
 * hold no behaviours, so a tick only counts.
 */
public class Brain<E extends LivingEntity> {
    private long ticks;

    public void tick(ServerLevel level, E entity) {
        ticks++;
    }
}
