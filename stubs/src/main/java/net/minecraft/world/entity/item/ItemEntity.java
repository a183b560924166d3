// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack. Nearby stacks of the same item merge into one. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // Merging is checked every 40 ticks, and this stub has no motion or gravity; Minecraft
        // checks every 2 ticks while the item is moving.
        if (!level().isClientSide() && tickCount % 40 == 0 && isMergable()) mergeWithNeighbours();
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide() && (age >= LIFETIME || item.isEmpty())) discard();
    }

    /** Merges with every mergeable item within half a block sideways. */
    private void mergeWithNeighbours() {
        if (!isMergable()) return;
        double inflate = 0.5; // how far the search area reaches out sideways
        // This compares centres, within 0.25 vertically; Minecraft instead tests bounding boxes
        // widened by 0.5 sideways only.
        for (ItemEntity other : level().getEntitiesOfClass(ItemEntity.class, e -> e != this && e.isMergable()
                && Math.abs(e.getX() - getX()) <= inflate && Math.abs(e.getY() - getY()) <= 0.25
                && Math.abs(e.getZ() - getZ()) <= inflate)) {
            tryToMerge(other);
            if (isRemoved()) break;
        }
    }

    private boolean isMergable() {
        return !isRemoved() && pickupDelay != INFINITE_PICKUP_DELAY && age != INFINITE_LIFETIME && age < LIFETIME
                && item.getCount() < item.getMaxStackSize();
    }

    /** The smaller stack moves into the larger one. */
    private void tryToMerge(ItemEntity other) {
        ItemStack mine = this.item;
        ItemStack theirs = other.item;
        // Minecraft also requires both items to have the same pickup target, which is never
        // checked here.
        if (!areMergable(mine, theirs)) return;
        if (theirs.getCount() < mine.getCount()) merge(this, mine, other, theirs);
        else merge(other, theirs, this, mine);
    }

    public static boolean areMergable(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty() || first.getItem() != second.getItem()) return false;
        if (!ItemStack.matches(first.copyWithCount(1), second.copyWithCount(1))) return false;
        return second.getCount() + first.getCount() <= second.getMaxStackSize();
    }

    private static void merge(ItemEntity target, ItemStack targetStack, ItemEntity source, ItemStack sourceStack) {
        int moved = Math.min(targetStack.getMaxStackSize() - targetStack.getCount(), sourceStack.getCount());
        target.setItem(targetStack.copyWithCount(targetStack.getCount() + moved));
        target.pickupDelay = Math.max(target.pickupDelay, source.pickupDelay);
        target.age = Math.min(target.age, source.age);
        source.setItem(sourceStack.copyWithCount(sourceStack.getCount() - moved));
        if (source.item.isEmpty()) source.discard();
    }
}
