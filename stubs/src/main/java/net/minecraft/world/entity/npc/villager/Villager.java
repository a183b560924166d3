// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

/** A villager: runs its brain besides its goals. */
public class Villager extends AbstractVillager {
    private final Brain<Villager> brain = new Brain<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (level() instanceof ServerLevel server) brain.tick(server, this);
    }
}
