// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.ai.goal;

/**
 * Runs a mob's goals. A full tick picks which goals run and ticks them; ticking only the running
 * goals skips the picking. This stand-in's mobs have no goals, so both have nothing to tick.
 */
public class GoalSelector {
    public void tick() {
        tickRunningGoals(false);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
    }
}
