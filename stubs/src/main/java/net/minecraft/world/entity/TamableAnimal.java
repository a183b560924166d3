// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An animal a player can tame. */
public abstract class TamableAnimal extends Mob {
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }
}
