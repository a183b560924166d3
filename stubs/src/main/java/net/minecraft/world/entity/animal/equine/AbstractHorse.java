// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Horses and their kin, tamed by riding. */
public abstract class AbstractHorse extends Mob {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** Whether a player tamed it: never here, no player rides a horse in the stand-in. */
    public boolean isTamed() {
        // Minecraft instead returns the horse's stored tamed flag.
        return false;
    }
}
