// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with a body that can be hurt and, on the server, thinks each tick. */
public abstract class LivingEntity extends Entity {
    /** Ticks left of the hurt animation; above zero right after being hurt. */
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        aiStep();
    }

    public void aiStep() {
        // Minecraft's aiStep also moves the entity; this stub only runs the server thinking.
        if (!level().isClientSide()) serverAiStep();
    }

    protected void serverAiStep() {
    }
}
