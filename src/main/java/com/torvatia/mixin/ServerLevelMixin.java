/*
 * Wraps three kinds of call in ServerLevel.tick and books each call's nanoTime difference to a
 * LagMonitor section. LevelTicks.tick goes to BLOCK_TICKS, the chunk source's tick to CHUNKS, and
 * each guardEntityTick call to ENTITIES. The entity call also passes the entity and its time to
 * LagCapture. Each wrapper runs the original call with its arguments untouched, and a call that
 * throws records nothing.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.lag.LagCapture;
import com.torvatia.lag.LagMonitor;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.ticks.LevelTicks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Times the level tick's sections for the {@link LagMonitor}: the scheduled block and fluid ticks,
 * the chunk source's tick (less its chunk ticking, see {@link ServerChunkCacheMixin}), and each
 * entity, passengers included in their vehicle, also for a running {@link LagCapture}.
 */
@Mixin(ServerLevel.class)
abstract class ServerLevelMixin {
	@WrapOperation(
			method = "tick",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/ticks/LevelTicks;tick(JILjava/util/function/BiConsumer;)V"))
	private void torvatia$scheduledTicks(LevelTicks<?> ticks, long time, int max, BiConsumer<?, ?> ticker, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(ticks, time, max, ticker);
		LagMonitor.add(LagMonitor.Section.BLOCK_TICKS, System.nanoTime() - start);
	}

	@WrapOperation(
			method = "tick",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerChunkCache;tick(Ljava/util/function/BooleanSupplier;Z)V"))
	private void torvatia$chunks(ServerChunkCache chunks, BooleanSupplier hasTimeLeft, boolean tickChunks, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(chunks, hasTimeLeft, tickChunks);
		// ServerChunkCacheMixin's subtraction happens inside original.call, before this add. With
		// 4 ms of chunk ticking in a 10 ms call, -4 ms is booked first and then +10 ms, netting 6
		// ms.
		LagMonitor.add(LagMonitor.Section.CHUNKS, System.nanoTime() - start);
	}

	@WrapOperation(
			method = "tick",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;guardEntityTick(Ljava/util/function/Consumer;Lnet/minecraft/world/entity/Entity;)V"))
	private <T extends Entity> void torvatia$entity(ServerLevel level, Consumer<T> tick, T entity, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(level, tick, entity);
		long nanos = System.nanoTime() - start;
		LagMonitor.add(LagMonitor.Section.ENTITIES, nanos);
		// The same nanos feed ENTITIES and the capture, and the generic T keeps the Consumer and
		// the entity types matched for the original call.
		LagCapture.entity(entity, nanos);
	}
}
