// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/** A living entity driven by goals. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    @Nullable
    private LivingEntity target;
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** The mob's thinking on the server: its goals run here. */
    @Override
    protected void serverAiStep() {
        this.goalSelector.tick();
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public void setLeashedTo(@Nullable Entity holder) {
        this.leashHolder = holder;
    }
}
