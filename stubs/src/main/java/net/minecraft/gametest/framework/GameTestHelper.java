// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.gametest.framework;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * What a test body works with: its level, positions relative to the test's origin, checks, and
 * how it ends. The runner calls {@link #tickSucceedWhen} every tick until {@link #isDone}.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private volatile boolean succeeded;
    @Nullable
    private Runnable succeedCondition;
    @Nullable
    private GameTestAssertException lastFailure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        // Only adds the origin; the game's helper also turns the relative position by the test's
        // rotation, so both agree only for unrotated tests.
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(),
                origin.getZ() + relative.getZ());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void succeed() {
        this.succeeded = true;
    }

    /** The test succeeds on the first tick the check runs without failing. */
    public void succeedWhen(Runnable check) {
        this.succeedCondition = check;
    }

    /** Runs the pending {@link #succeedWhen} check once; a failing check is kept and retried next tick. */
    public void tickSucceedWhen() {
        Runnable check = succeedCondition;
        if (check == null || succeeded) return;
        try {
            check.run();
            succeeded = true;
        } catch (GameTestAssertException e) {
            lastFailure = e;
        }
    }

    public boolean isDone() {
        return succeeded;
    }

    /** The last failed check of a pending {@link #succeedWhen}, or null. */
    @Nullable
    public GameTestAssertException lastFailure() {
        return lastFailure;
    }

    public void setBlock(BlockPos pos, Block block) {
        level.setBlock(absolutePos(pos), block.defaultBlockState(), 3);
    }

    /** Makes an entity of this type at the block (relative to the test's origin) and adds it to the level. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        // A mob made here is not marked as needing persistence, which the game's helper does for
        // each mob it spawns.
        E entity = type.create(level);
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type);
        BlockPos at = absolutePos(pos);
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player on a connection with no client behind it, joined to the server and added to the test's level. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new NameAndId(UUID.randomUUID(), "test-mock-player"));
        player.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        level.getServer().getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player);
        level.addFreshEntity(player);
        return player;
    }
}
