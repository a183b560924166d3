/*
 * Times the tickChunks call inside ServerChunkCache.tick with nanoTime and books it to SPAWNING.
 */
package com.torvatia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.torvatia.lag.LagMonitor;

import net.minecraft.server.level.ServerChunkCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Times the chunk ticking (mob spawning and random ticks) for the {@link LagMonitor}. It runs
 * inside the chunk source's tick, which {@link ServerLevelMixin} counts as chunks: its time moves
 * from there, so no nanosecond counts twice.
 */
@Mixin(ServerChunkCache.class)
abstract class ServerChunkCacheMixin {
	@WrapOperation(
			method = "tick",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerChunkCache;tickChunks()V"))
	private void torvatia$spawning(ServerChunkCache chunks, Operation<Void> original) {
		long start = System.nanoTime();
		original.call(chunks);
		long nanos = System.nanoTime() - start;
		LagMonitor.add(LagMonitor.Section.SPAWNING, nanos);
		// The same nanos come off CHUNKS, because ServerLevelMixin's outer timing of the chunk
		// source's tick includes them. For example, a 10 ms source tick with 4 ms of chunk ticking
		// ends as CHUNKS 6 ms and SPAWNING 4 ms.
		LagMonitor.add(LagMonitor.Section.CHUNKS, -nanos);
	}
}
