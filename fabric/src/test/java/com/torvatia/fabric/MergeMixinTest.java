/*
 * Two single books are dropped 1.5 blocks apart in the overworld of a server that is never
 * started, and the level's items are ticked by hand for 40 ticks. The stack sizes left are
 * compared with the guard idle and with its item merge measure on. The two guard flags are saved
 * first and put back, with a guard reset, in a finally block, because the config is shared with
 * other tests.
 */
package com.torvatia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvatia.config.PolyConfig;
import com.torvatia.guard.TpsGuard;

import host.DedicatedServer;
import host.fabric.FabricServer;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** ItemEntityMixin: items 1.5 blocks apart merge only while the Guard's item merge measure is on. */
class MergeMixinTest {

    @Test
    void itemsMergeWithinTwoBlocksOnlyWhileTheGuardIsActive() {
        // [1, 1] means two separate books, and [2] means they became one stack.
        assertEquals(List.of(1, 1), itemsAfterMerging(false));
        assertEquals(List.of(2), itemsAfterMerging(true));
    }

    /** The stack sizes left of two single books dropped 1.5 blocks apart, after 40 ticks. */
    private static List<Integer> itemsAfterMerging(boolean lagging) {
        // Never started, so no loader event fires: only its overworld and its player list are used.
        DedicatedServer server = new DedicatedServer(new FabricServer());
        ServerLevel level = server.overworld();
        PolyConfig.Data c = PolyConfig.get();
        // Saved so the finally block can restore them.
        boolean enabled = c.guardEnabled;
        boolean items = c.guardItemMerge;
        try {
            c.guardEnabled = true;
            c.guardItemMerge = true;
            TpsGuard.reset(server);
            // One tick time over the threshold engages the first measure, item merging, at once.
            if (lagging) TpsGuard.update(server, c.guardThresholdMs * 2.0, System.currentTimeMillis());
            assertEquals(lagging, TpsGuard.itemMergeActive());
            // x 0.5 and 2.0, with the same y and z, are 1.5 blocks apart.
            for (double x : new double[] {0.5, 2.0}) {
                ItemEntity book = EntityTypes.ITEM.create(level);
                book.setPos(x, 64.0, 0.5);
                book.setItem(new ItemStack(Items.BOOK));
                level.addFreshEntity(book);
            }
            // Items look for neighbours every 40 ticks.
            for (int i = 0; i < 40; i++) level.getEntitiesOfClass(ItemEntity.class, e -> true).forEach(ItemEntity::tick);
            return level.getEntitiesOfClass(ItemEntity.class, e -> true).stream().map(e -> e.getItem().getCount()).toList();
        } finally {
            c.guardEnabled = enabled;
            c.guardItemMerge = items;
            // Resets again so that no later test finds item merging active.
            TpsGuard.reset(server);
        }
    }
}
