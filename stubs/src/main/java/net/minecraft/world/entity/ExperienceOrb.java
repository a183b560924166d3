// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Experience dropped in the world. Orbs of equal value near each other merge into one with a count. */
public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;
    private static final int ORB_GROUPS_PER_AREA = 40;

    private int age;
    private int value;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount % 20 == 1) scanForMerges();
        if (++age >= LIFETIME) discard();
    }

    /** Merges with the orbs within half a block sideways that can take it. */
    private void scanForMerges() {
        if (!(level() instanceof ServerLevel)) return;
        double inflate = 0.5; // how far the search area reaches out sideways
        for (ExperienceOrb other : level().getEntitiesOfClass(ExperienceOrb.class, e -> canMerge(e)
                && Math.abs(e.getX() - getX()) <= inflate && Math.abs(e.getY() - getY()) <= 0.5
                && Math.abs(e.getZ() - getZ()) <= inflate)) {
            merge(other);
        }
    }

    private boolean canMerge(ExperienceOrb other) {
        return other != this && canMerge(other, getId(), value);
    }

    private static boolean canMerge(ExperienceOrb orb, int id, int value) {
        return !orb.isRemoved() && (orb.getId() - id) % ORB_GROUPS_PER_AREA == 0 && orb.value == value;
    }

    private void merge(ExperienceOrb other) {
        this.count += other.count;
        this.age = Math.min(this.age, other.age);
        other.discard();
    }
}
