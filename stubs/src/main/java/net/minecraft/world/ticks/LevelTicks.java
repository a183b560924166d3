// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.ticks;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;

/** The scheduled ticks of one kind (blocks) in a level, run when their game time comes. */
public class LevelTicks<T> {
    private record Scheduled<T>(BlockPos pos, T type, long triggerTick) {
    }

    /**
     * Ordered by trigger tick only; Minecraft breaks ties by priority, then by scheduling order.
     */
    private final PriorityQueue<Scheduled<T>> scheduled = new PriorityQueue<>(Comparator.comparingLong(Scheduled::triggerTick));

    public void schedule(BlockPos pos, T type, long triggerTick) {
        scheduled.add(new Scheduled<>(pos, type, triggerTick));
    }

    /** Runs the ticks due by this game time, earliest first, at most {@code maxAllowedTicks} of them. */
    public void tick(long gameTime, int maxAllowedTicks, BiConsumer<BlockPos, T> ticker) {
        for (int n = 0; n < maxAllowedTicks && !scheduled.isEmpty() && scheduled.peek().triggerTick() <= gameTime; n++) {
            Scheduled<T> tick = scheduled.poll();
            ticker.accept(tick.pos(), tick.type());
        }
    }
}
