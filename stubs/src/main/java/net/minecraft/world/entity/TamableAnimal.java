// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An animal a player can tame. */
public abstract class TamableAnimal extends Mob {
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** Whether a player tamed it: never here, no player tames an animal in the stand-in. */
    public boolean isTame() {
        return false;
    }
}
