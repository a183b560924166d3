// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/** A living entity driven by goals. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** The mob's thinking on the server: its goals run here. */
    @Override
    protected void serverAiStep() {
        // Minecraft also ticks the target goals, navigation and movement controls here; this stub
        // ticks only the goals.
        this.goalSelector.tick();
    }

    /** The entity the mob attacks: none here, the stand-in's goals pick no target. */
    @Nullable
    public LivingEntity getTarget() {
        return null;
    }

    /** Whether a lead holds the mob: never here, the stand-in has no leads. */
    public boolean isLeashed() {
        return false;
    }
}
